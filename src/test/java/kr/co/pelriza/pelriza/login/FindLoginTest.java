package kr.co.pelriza.pelriza.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hbb20.CountryCodePicker;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import backend.BackendServer;
import kr.co.pelriza.pelriza.ChildMainActivity;
import kr.co.pelriza.pelriza.FindIdActivity;
import kr.co.pelriza.pelriza.FindPasswordActivity;
import kr.co.pelriza.pelriza.LaunchApp;
import kr.co.pelriza.pelriza.PhoneAuthActivity;
import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.ResetPasswordActivity;
import kr.co.pelriza.pelriza.TestHost;
import kr.co.pelriza.pelriza.model.CurData;

/** Jobs 6-7 of issue 7: find ID by phone (+82 and overseas) and reset the password. */
@RunWith(RobolectricTestRunner.class)
public class FindLoginTest {
    private BackendServer server;

    @Before
    public void setUp() {
        CurData.curuser = null;
        CurData.curchild = null;
        JsonObject data = BackendServer.seed();
        TestHost.member(data, 1, "mom@pelriza.kr", "pass1234");
        JsonObject abroad = TestHost.member(data, 2, "abroad@pelriza.kr", "pass1234");
        abroad.addProperty("phone", "2025550100");
        abroad.addProperty("phonecode", "1");
        server = TestHost.start(data);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Activity findScreen(int item) throws Exception {
        Activity login = LaunchApp.launch();
        Ui.click(login, R.id.layFindLogin);
        Activity menu = Ui.next(login);
        Ui.click(menu, item);
        return Ui.next(menu);
    }

    private String lastCode() {
        synchronized (server.state()) {
            JsonElement[] certs = new JsonElement[1];
            server.state().getAsJsonArray("certs").forEach(c -> certs[0] = c);
            return certs[0].getAsJsonObject().get("code").getAsString();
        }
    }

    /** Types the code into PhoneAuthActivity and lets its 500 ms success step run. */
    private static void confirm(Activity auth, String code) {
        Ui.type(auth, R.id.edtAuthNumber, code);
        Ui.click(auth, R.id.imgSend);
        TestHost.idleUntil("code check", () -> true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void findIdShowsTheMembersEmail() throws Exception {
        Activity find = findScreen(R.id.layFindId);
        assertTrue(find instanceof FindIdActivity);
        Ui.type(find, R.id.edtPhone, "01012340001");
        Ui.click(find, R.id.imgSend);
        Activity auth = Ui.next(find);
        assertEquals(3, auth.getIntent().getIntExtra("target", 0));
        confirm(auth, lastCode());
        assertTrue(Ui.text(auth, R.id.txtSuccessMsg).contains("mom@pelriza.kr"));
    }

    @Test
    public void findIdOverseasRunsThroughFirebasePhoneAuth() throws Exception {
        Activity find = findScreen(R.id.layFindId);
        ((CountryCodePicker) find.findViewById(R.id.ccp)).setCountryForNameCode("US");
        Ui.type(find, R.id.edtPhone, "2025550100");
        Ui.click(find, R.id.imgSend);
        Activity auth = Ui.next(find);
        assertTrue(auth instanceof PhoneAuthActivity);
        Matcher code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PhoneAuthStub")) code = Pattern.compile("phone=\\+12025550100 code=(\\d{6})").matcher(item.msg);
        assertTrue(code.find());
        Ui.type(auth, R.id.edtAuthNumber, "000000".equals(code.group(1)) ? "111111" : "000000");
        assertEquals(auth.getString(R.string.error_dont_match_verifycode), Ui.clickForDialog(auth, R.id.imgSend));
        confirm(auth, code.group(1));
        assertTrue(Ui.text(auth, R.id.txtSuccessMsg).contains("abroad@pelriza.kr"));
    }

    @Test
    public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
        Activity find = findScreen(R.id.layFindPassword);
        assertTrue(find instanceof FindPasswordActivity);
        Ui.type(find, R.id.edtEmail, "mom@pelriza.kr");
        Ui.type(find, R.id.edtPhone, "01012340001");
        Ui.click(find, R.id.imgSend);
        Activity auth = Ui.next(find);
        assertEquals(4, auth.getIntent().getIntExtra("target", 0));
        confirm(auth, lastCode());
        Activity reset = Ui.next(auth);
        assertTrue(reset instanceof ResetPasswordActivity);
        Ui.type(reset, R.id.edtPassword, "short");
        assertEquals(reset.getString(R.string.error_minimum_password), Ui.clickForDialog(reset, R.id.imgSend));
        Ui.type(reset, R.id.edtPassword, "newpass99");
        assertEquals(reset.getString(R.string.error_invalid_pwdconfirm), Ui.clickForDialog(reset, R.id.imgSend));
        Ui.type(reset, R.id.edtRePassword, "newpass98");
        assertEquals(reset.getString(R.string.error_dont_match_pw), Ui.clickForDialog(reset, R.id.imgSend));
        Ui.type(reset, R.id.edtRePassword, "newpass99");
        assertEquals("비밀번호가 변경되었습니다. 새 비밀번호로 로그인해 주세요.", Ui.clickForDialog(reset, R.id.imgSend));

        Activity login = LaunchApp.launch();
        Ui.type(login, R.id.edtEmail, "mom@pelriza.kr");
        Ui.type(login, R.id.edtPassword, "pass1234");
        assertEquals("이메일 또는 비밀번호가 맞지 않습니다.", Ui.clickForDialog(login, R.id.layLogin));
        Ui.type(login, R.id.edtPassword, "newpass99");
        Ui.click(login, R.id.layLogin);
        assertTrue(Ui.next(login) instanceof ChildMainActivity);
    }
}
