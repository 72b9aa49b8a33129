/*
 * Robolectric tests for ProfileEditActivity, opened from settings while signed in as the email
 * member with mid 1. profile() seeds the data, starts the server, logs in, opens the screen and
 * waits until the name field has been filled from the server. saved() reads the member's fields
 * under the state lock, so the tests compare what the screen sent with what the server kept. A
 * phone change goes through a dialog tagged "PhoneAuth": with country code 82 the code comes from
 * the server via TestHost.lastCode, and with country code 1 it is read from the PhoneAuthStub log.
 * Other tests cover the form's rules, error dialogs from a failing or refusing endpoint, and
 * PhoneAuthActivity returning RESULT_OK.
 */
package kr.co.pelriza.pelriza.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.hbb20.CountryCodePicker;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import kr.co.pelriza.pelriza.PhoneAuthActivity;
import kr.co.pelriza.pelriza.ProfileEditActivity;
import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.TestHost;
import kr.co.pelriza.pelriza.config.ConstValue;

/** The profile screen opened from settings: name, password and a phone number confirmed by code. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private BackendServer server;
    private JsonObject member;

    @After
    public void stop() {
        TestHost.stop(server);
    }

    private FragmentActivity profile() throws Exception {
        JsonObject data = BackendServer.seed();
        member = Parents.emailMember(data);
        server = TestHost.start(data);
        Activity settings = Parents.settings(Parents.login("mom@example.com", "password1"));
        settings.findViewById(R.id.layParents).performClick();
        FragmentActivity profile = (FragmentActivity) TestHost.next(settings);
        assertTrue(profile instanceof ProfileEditActivity);
        TestHost.idleUntil("profile", () -> TestHost.text(profile, R.id.edtName).length() > 0);
        return profile;
    }

    /**
     * Reads member, which the tests expect to show the server's updates, taking the same lock the
     * server state is guarded by.
     */
    private String saved(String key) {
        synchronized (server.state()) {
            return member.get(key).getAsString();
        }
    }

    /** Types code into the shown PhoneAuthDlg and sends it. */
    private static View enterCode(FragmentActivity a, String code) {
        // Waits for the dialog fragment, enters the code and sends it, then idles for one second
        // so the check can finish; it returns the dialog's view so callers can read its fields.
        TestHost.idleUntil("code dialog", () -> a.getSupportFragmentManager().findFragmentByTag("PhoneAuth") != null);
        View dlg = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("PhoneAuth")).getView();
        ((EditText) dlg.findViewById(R.id.edtAuthNumber)).setText(code);
        dlg.findViewById(R.id.txtSend).performClick();
        TestHost.idleFor(1000);
        return dlg;
    }

    @Test
    public void showsTheProfileSavesNameAndPasswordAndANewPhoneByTheServersCode() throws Exception {
        FragmentActivity profile = profile();
        assertEquals("엄마1", TestHost.text(profile, R.id.edtName));
        assertEquals("mom@example.com", TestHost.text(profile, R.id.txtEmail));
        assertEquals("01012340001", TestHost.text(profile, R.id.edtPhone));
        // The stored phone and country code 82 are prefilled from the member's data.
        assertEquals("82", ((CountryCodePicker) profile.findViewById(R.id.ccp)).getSelectedCountryCode());

        TestHost.type(profile, R.id.edtName, "하늘엄마");
        TestHost.type(profile, R.id.edtPasswd, "newpass12");
        TestHost.type(profile, R.id.edtRePasswd, "newpass12");
        // Name and password are saved together, and the server's record must show both.
        assertEquals("회원정보가 수정되었습니다.", TestHost.clickForDialog(profile, R.id.btnSave));
        assertEquals("하늘엄마", saved("name"));
        assertEquals("newpass12", saved("password"));

        TestHost.type(profile, R.id.edtPhone, "01099998888");
        // Sending a changed number asks for a code and must bring up the PhoneAuth dialog.
        profile.findViewById(R.id.txtPhoneSend).performClick();
        TestHost.idleUntil("certify", () -> profile.getSupportFragmentManager().findFragmentByTag("PhoneAuth") != null);
        // lastCode gives the code the server issued; the dialog shows the number as "+82 " plus
        // the typed digits.
        assertEquals("+82 01099998888 님께 전송 완료", ((TextView) enterCode(profile, TestHost.lastCode(server)).findViewById(R.id.txtPhoneNumber)).getText().toString());
        TestHost.idleUntil("phone saved", () -> saved("phone").equals("01099998888"));
        assertEquals("82", saved("phonecode"));
        // Toasts are reset so the next read comes from this click; the number now equals the saved
        // one, so a toast says nothing changed.
        ShadowToast.reset();
        profile.findViewById(R.id.txtPhoneSend).performClick();
        assertEquals("변경된 핸드폰 번호가 없습니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhoneAbroadIsConfirmedByTheFirebaseCode() throws Exception {
        FragmentActivity profile = profile();
        ((CountryCodePicker) profile.findViewById(R.id.ccp)).setCountryForPhoneCode(1);
        TestHost.type(profile, R.id.edtPhone, "2025550123");
        profile.findViewById(R.id.txtPhoneSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String log = ShadowLog.getLogsForTag("PhoneAuthStub").get(0).msg;
        assertTrue(log, log.startsWith("phone=+12025550123 "));
        // Keeps only the digits after "code=", so "phone=+12025550123 code=123456" yields
        // "123456".
        String code = log.replaceAll(".*code=(\\d+).*", "$1");

        // The wrong code is chosen to differ from the real one; a mismatch shows a dialog and
        // leaves the saved phone unchanged.
        enterCode(profile, "000000".equals(code) ? "111111" : "000000");
        assertEquals("인증번호가 일치하지 않습니다.", TestHost.message(ShadowDialog.getLatestDialog()));
        assertEquals("01012340001", saved("phone"));
        enterCode(profile, code);
        TestHost.idleUntil("phone saved", () -> saved("phone").equals("2025550123"));
        assertEquals("1", saved("phonecode"));
    }

    @Test
    public void savingKeepsTheNamePasswordAndPhoneRules() throws Exception {
        FragmentActivity profile = profile();
        // Rules are checked in order: name of at least 2 characters, a changed phone that was not
        // confirmed, a missing password while the re-entry is filled, a password outside 8 to 20
        // characters, and a mismatch. Each step fixes the previous fault.
        TestHost.type(profile, R.id.edtName, "하");
        assertEquals("이름은 2자 이상입니다.", TestHost.clickForDialog(profile, R.id.btnSave));
        TestHost.type(profile, R.id.edtName, "하늘엄마");
        TestHost.type(profile, R.id.edtPhone, "01055556666");
        assertEquals("연락처를 변경하실 경우 휴대폰 인증을 해 주세요.", TestHost.clickForDialog(profile, R.id.btnSave));
        TestHost.type(profile, R.id.edtPhone, "01012340001");
        TestHost.type(profile, R.id.edtRePasswd, "newpass12");
        assertEquals("비밀번호를 입력하세요.", TestHost.clickForDialog(profile, R.id.btnSave));
        TestHost.type(profile, R.id.edtPasswd, "short");
        assertEquals("비밀번호는 8~20자로 입력하세요.", TestHost.clickForDialog(profile, R.id.btnSave));
        TestHost.type(profile, R.id.edtPasswd, "newpass13");
        assertEquals("비밀번호가 일치하지 않습니다.", TestHost.clickForDialog(profile, R.id.btnSave));
        // No refused save reached the server.
        assertEquals("엄마1", saved("name"));
        assertEquals("password1", saved("password"));
    }

    @Test
    public void aFailedSaveOrPhoneRequestShowsItsError() throws Exception {
        FragmentActivity profile = profile();
        // BASE_URL is static; pointing it at port 1 on loopback makes the save request fail, and
        // the generic error message must appear.
        ConstValue.BASE_URL = "http://127.0.0.1:1/";
        assertEquals(profile.getString(R.string.global_occur_error), TestHost.clickForDialog(profile, R.id.btnSave));

        // Port 0 binds a free port, and every path answers with rscode 0 and a message that the
        // app must show as it is.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", ex -> {
            byte[] body = "{\"rscode\":0,\"msg\":\"사용할 수 없는 번호입니다.\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        refusing.start();
        ConstValue.BASE_URL = "http://127.0.0.1:" + refusing.getAddress().getPort() + "/";
        TestHost.type(profile, R.id.edtPhone, "01099998888");
        assertEquals("사용할 수 없는 번호입니다.", TestHost.clickForDialog(profile, R.id.txtPhoneSend));
        refusing.stop(0);
    }

    @Test
    public void theCodeScreenForAProfileEditHandsBackItsResult() {
        server = TestHost.start(BackendServer.seed());
        // target 2 with an expected code of "123456"; entering that same code and tapping send
        // must finish the screen with RESULT_OK.
        Activity auth = TestHost.open(new Intent(RuntimeEnvironment.getApplication(), PhoneAuthActivity.class)
                .putExtra("target", 2).putExtra("phonenumber", "+82 01099998888").putExtra("code", "123456").putExtra("email", ""));
        TestHost.type(auth, R.id.edtAuthNumber, "123456");
        TestHost.click(auth, R.id.imgSend);
        TestHost.idleFor(1000);
        assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
        assertTrue(auth.isFinishing());
    }
}
