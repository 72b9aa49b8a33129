/*
 * Tests sign-up by email and by Kakao, each passing through name, phone, code and email steps,
 * plus the input checks on the name and password steps. Each test gets a backend seeded with one
 * existing member; the email sign-up tries that member's email first and expects it to be refused.
 * After sign-up, the server's members and children arrays are read under the state object's
 * monitor. They are compared with what was typed, down to how sex and birth date are stored.
 */
package kr.co.pelriza.pelriza.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import kr.co.pelriza.pelriza.ChildMainActivity;
import kr.co.pelriza.pelriza.JoinEmailActivity;
import kr.co.pelriza.pelriza.JoinNameActivity;
import kr.co.pelriza.pelriza.JoinPasswordActivity;
import kr.co.pelriza.pelriza.JoinPhoneActivity;
import kr.co.pelriza.pelriza.LaunchApp;
import kr.co.pelriza.pelriza.PhoneAuthActivity;
import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.TestHost;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.util.EtcUtility;

/** Jobs 4-5 of issue 7: sign-up by email and by SNS, four steps each. */
@RunWith(RobolectricTestRunner.class)
public class JoinTest {
    /**
     * Holds one row per child slot on the name step: the name field, the gender group and the
     * birth-date view, so ROW[1][2] is the second child's birth date.
     */
    private static final int[][] ROW = {{R.id.edtChildName1, R.id.radioGender1, R.id.txtBirth1},
            {R.id.edtChildName2, R.id.radioGender2, R.id.txtBirth2}, {R.id.edtChildName3, R.id.radioGender3, R.id.txtBirth3}};
    private BackendServer server;

    @Before
    public void setUp() {
        JsonObject data = BackendServer.seed();
        TestHost.member(data, 1, "mom@pelriza.kr", "pass1234");
        server = TestHost.start(data);
    }

    @After
    public void tearDown() {
        TestHost.stop(server);
    }

    /**
     * Fills slot row: a boy clicks the group's first button and a girl its second, and the birth
     * date is always month index 4, day 5, which the saved record shows as year-05-05.
     */
    private static void child(Activity a, int row, String name, boolean boy, int year) {
        TestHost.type(a, ROW[row][0], name);
        RadioGroup g = a.findViewById(ROW[row][1]);
        g.getChildAt(boy ? 0 : 1).performClick();
        TestHost.birth(a.findViewById(ROW[row][2]), year, 4, 5);
    }

    /** JoinNameActivity with two children → JoinPhoneActivity → PhoneAuthActivity → JoinEmailActivity. */
    private Activity nameAndPhone(Activity name) {
        TestHost.type(name, R.id.edtName, "김엄마");
        child(name, 0, "하늘", true, 2019);
        TestHost.click(name, R.id.txtAdd);
        child(name, 1, "바다", false, 2021);
        // The name step passes the children on to the phone step, which sends a code and opens
        // PhoneAuthActivity showing the +82 number.
        TestHost.click(name, R.id.imgSend);
        Activity phone = TestHost.next(name);
        assertTrue(phone instanceof JoinPhoneActivity);
        TestHost.type(phone, R.id.edtPhone, "01055556666");
        TestHost.click(phone, R.id.imgSend);
        Activity auth = TestHost.next(phone);
        assertTrue(auth instanceof PhoneAuthActivity);
        assertEquals("+82 01055556666 님께 전송 완료", TestHost.text(auth, R.id.txtPhoneNumber));
        // A code containing a letter is refused with a dialog; the server's last code then passes,
        // and the code screen finishes after its delayed success step.
        TestHost.type(auth, R.id.edtAuthNumber, "12345x");
        assertEquals(auth.getString(R.string.error_dont_match_verifycode), TestHost.clickForDialog(auth, R.id.imgSend));
        TestHost.type(auth, R.id.edtAuthNumber, TestHost.lastCode(server));
        TestHost.click(auth, R.id.imgSend);
        TestHost.idleFor(1000);
        assertTrue(auth.isFinishing());
        // The code screen's result is handed back to the phone step by hand; only then does the
        // phone step start JoinEmailActivity.
        shadowOf(phone).receiveResult(auth.getIntent(), shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
        Activity email = TestHost.next(phone);
        assertTrue(email instanceof JoinEmailActivity);
        return email;
    }

    /**
     * Returns the first member whose email matches, read while holding the state object's monitor,
     * or null when none does.
     */
    private JsonObject member(String email) {
        synchronized (server.state()) {
            for (JsonElement m : server.state().getAsJsonArray("members"))
                if (m.getAsJsonObject().get("email").getAsString().equals(email)) return m.getAsJsonObject();
        }
        return null;
    }

    /**
     * Joins each child of member mid as name, sex and birth date run together and separated by
     * spaces; for example 하늘, a boy born on 2019-05-05, gives 하늘12019-05-05, and no children give
     * an empty string.
     */
    private String children(int mid) {
        StringBuilder names = new StringBuilder();
        synchronized (server.state()) {
            for (JsonElement c : server.state().getAsJsonArray("children"))
                if (c.getAsJsonObject().get("mid").getAsInt() == mid)
                    names.append(c.getAsJsonObject().get("childname").getAsString()).append(c.getAsJsonObject().get("sex").getAsString())
                            .append(c.getAsJsonObject().get("birthdate").getAsString()).append(' ');
        }
        return names.toString().trim();
    }

    /** Clicks the agree text's n-th link and returns the page the document dialog loads. */
    private static String termsPage(Activity a, int n) {
        TextView agree = a.findViewById(R.id.txtJoinAgree);
        Spanned text = (Spanned) agree.getText();
        // Links are taken in the order getSpans returns them. Clicking one opens a dialog with a
        // WebView, whose last loaded URL is read before accepting closes the dialog, so the next
        // call finds a fresh one.
        text.getSpans(0, text.length(), ClickableSpan.class)[n].onClick(agree);
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_accept).performClick();
        return url;
    }

    @Test
    public void emailSignUpRunsTheFourStepsAndLogsIn() throws Exception {
        Activity login = LaunchApp.launch();
        TestHost.click(login, R.id.laySignup);
        Activity email = nameAndPhone(TestHost.next(login));
        assertEquals(View.VISIBLE, email.findViewById(R.id.layGeneral).getVisibility());
        TestHost.type(email, R.id.edtEmail, "mom@pelriza.kr");
        // The seeded member's email is refused as already in use; a new one moves on to
        // JoinPasswordActivity, whose two links load page/provision and page/privacy from the
        // server.
        assertEquals("이미 사용 중인 이메일입니다.", TestHost.clickForDialog(email, R.id.imgSend));
        TestHost.type(email, R.id.edtEmail, "new.mom@pelriza.kr");
        TestHost.click(email, R.id.imgSend);
        Activity password = TestHost.next(email);
        assertTrue(password instanceof JoinPasswordActivity);
        assertEquals(server.baseUrl() + "page/provision", termsPage(password, 0));
        assertEquals(server.baseUrl() + "page/privacy", termsPage(password, 1));
        TestHost.type(password, R.id.edtPassword, "newpass12");
        TestHost.type(password, R.id.edtRePassword, "newpass12");
        // Saving signs up and lands on ChildMainActivity. The record then holds the typed name,
        // phone and password and both children, with boy stored as 1 and girl as 2. The access key
        // is stored locally as mid, a comma and the key, and the first child is current.
        TestHost.click(password, R.id.laySave);
        assertTrue(TestHost.next(password) instanceof ChildMainActivity);

        JsonObject m = member("new.mom@pelriza.kr");
        assertEquals("김엄마", m.get("name").getAsString());
        assertEquals("01055556666", m.get("phone").getAsString());
        assertEquals("newpass12", m.get("password").getAsString());
        int mid = m.get("mid").getAsInt();
        assertEquals("하늘12019-05-05 바다22021-05-05", children(mid));
        assertEquals(mid + "," + m.get("access_key").getAsString(), EtcUtility.getAccessKey(RuntimeEnvironment.getApplication()));
        assertEquals("하늘", CurData.getCurchild().getChildname());
    }

    @Test
    public void snsSignUpWithoutProviderEmailSendsTheTypedOne() throws Exception {
        // The stub Kakao account is given as id 9001 and name 카카오맘; the name step is prefilled
        // from it, and the saved member keeps 9001 as sns_id.
        System.setProperty("stubs.kakao.account", "9001,카카오맘");
        Activity login = LaunchApp.launch();
        TestHost.click(login, R.id.imgKakao);
        Activity name = TestHost.next(login);
        assertTrue(name instanceof JoinNameActivity);
        assertEquals("카카오맘", TestHost.text(name, R.id.edtName));
        Activity email = nameAndPhone(name);
        // For an SNS member the email step shows the SNS layout with a terms link and no general
        // fields; saving with no email is refused until one is typed.
        assertEquals(View.VISIBLE, email.findViewById(R.id.laySns).getVisibility());
        assertEquals(View.GONE, email.findViewById(R.id.layGeneral).getVisibility());
        assertEquals(server.baseUrl() + "page/provision", termsPage(email, 0));
        assertEquals("이메일 주소를 입력하세요.", TestHost.clickForDialog(email, R.id.laySave));
        TestHost.type(email, R.id.edtEmail, "kakao.mom@pelriza.kr");
        TestHost.click(email, R.id.laySave);
        assertTrue(TestHost.next(email) instanceof ChildMainActivity);

        JsonObject m = member("kakao.mom@pelriza.kr");
        assertNotNull(m);
        assertEquals("kakao", m.get("sns").getAsString());
        assertEquals("9001", m.get("sns_id").getAsString());
        assertEquals("하늘12019-05-05 바다22021-05-05", children(m.get("mid").getAsInt()));
        assertEquals("kakao", CurData.getUser().getMsns());
    }

    @Test
    public void nameAndPasswordStepsRefuseBadInput() {
        Activity name = TestHost.open(new Intent(RuntimeEnvironment.getApplication(), JoinNameActivity.class));
        // The name step reports errors in txtAlert rather than in dialogs, in this order: parent
        // name, child name, gender, birth date.
        TestHost.type(name, R.id.edtName, "김");
        TestHost.click(name, R.id.imgSend);
        assertEquals("부모 이름은 2자 이상입니다", TestHost.text(name, R.id.txtAlert));
        TestHost.type(name, R.id.edtName, "김엄마");
        TestHost.click(name, R.id.txtAdd);
        assertEquals("아이 이름은 2자 이상입니다", TestHost.text(name, R.id.txtAlert));
        TestHost.type(name, R.id.edtChildName1, "하늘");
        TestHost.click(name, R.id.imgSend);
        assertEquals("아이 성별을 입력해 주세요", TestHost.text(name, R.id.txtAlert));
        ((RadioGroup) name.findViewById(R.id.radioGender1)).check(R.id.genderM1);
        TestHost.click(name, R.id.imgSend);
        assertEquals("아이 생년월일을 입력해 주세요", TestHost.text(name, R.id.txtAlert));
        // Duplicate names are caught across slots: a second 하늘 is refused, and so is a third,
        // after an empty third slot is first refused for its short name.
        child(name, 0, "하늘", true, 2019);
        TestHost.click(name, R.id.txtAdd);
        TestHost.type(name, R.id.edtChildName2, "하늘");
        TestHost.click(name, R.id.imgSend);
        assertEquals("같은 이름의 자녀가 있습니다", TestHost.text(name, R.id.txtAlert));
        child(name, 1, "바다", false, 2020);
        TestHost.click(name, R.id.txtAdd);
        TestHost.click(name, R.id.imgSend);
        assertEquals("아이 이름은 2자 이상입니다", TestHost.text(name, R.id.txtAlert));
        child(name, 2, "하늘", true, 2021);
        TestHost.click(name, R.id.imgSend);
        assertEquals("같은 이름의 자녀가 있습니다", TestHost.text(name, R.id.txtAlert));
        TestHost.type(name, R.id.edtChildName3, "구름");
        TestHost.click(name, R.id.txtAdd);
        // A fourth child is refused, and no phone step has been started yet; the send then starts
        // it, with the third child's name under childname3 in the child map.
        assertEquals("아이는 3명 까지만 등록 가능합니다.", TestHost.text(name, R.id.txtAlert));
        assertEquals(null, shadowOf(name).getNextStartedActivity());
        TestHost.click(name, R.id.imgSend);
        Intent toPhone = shadowOf(name).getNextStartedActivity();
        assertEquals("구름", ((java.util.HashMap<?, ?>) toPhone.getSerializableExtra("child")).get("childname3"));

        // The password step is opened directly as an email sign-up with an empty child map to
        // check its own refusals: no password, seven characters, no confirmation, then a different
        // confirmation.
        Intent in = new Intent(name, JoinPasswordActivity.class).putExtra("sns", "").putExtra("email", "x@pelriza.kr")
                .putExtra("child", new java.util.HashMap<String, String>());
        Activity password = TestHost.open(in);
        assertEquals(password.getString(R.string.error_invalid_password), TestHost.clickForDialog(password, R.id.laySave));
        TestHost.type(password, R.id.edtPassword, "short12");
        assertEquals(password.getString(R.string.error_minimum_password), TestHost.clickForDialog(password, R.id.laySave));
        TestHost.type(password, R.id.edtPassword, "abcdefgh");
        assertEquals(password.getString(R.string.error_invalid_pwdconfirm), TestHost.clickForDialog(password, R.id.laySave));
        TestHost.type(password, R.id.edtRePassword, "abcdefgi");
        assertEquals(password.getString(R.string.error_dont_match_pw), TestHost.clickForDialog(password, R.id.laySave));
    }
}
