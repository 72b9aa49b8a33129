/*
 * Walks the login screen's find-login menu through finding an ID by a Korean phone number, finding
 * one by an overseas number, and resetting a password. Each test runs against a fresh backend
 * seeded with two members. Korean numbers are confirmed with the code the server last sent, while
 * the overseas number takes its code from the PhoneAuthStub log. The reset test ends by logging
 * in, where only the new password works.
 */
package kr.co.pelriza.pelriza.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.hbb20.CountryCodePicker;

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
import kr.co.pelriza.pelriza.config.ConstValue;

/** Jobs 6-7 of issue 7: find ID by phone (+82 and overseas) and reset the password. */
@RunWith(RobolectricTestRunner.class)
public class FindLoginTest {
    private BackendServer server;

    @Before
    public void setUp() {
        // Member 2 gets an overseas phone with country code 1, so it matches the US number used
        // below; the Korean tests find member 1 by 01012340001.
        JsonObject data = BackendServer.seed();
        TestHost.member(data, 1, "mom@pelriza.kr", "pass1234");
        JsonObject abroad = TestHost.member(data, 2, "abroad@pelriza.kr", "pass1234");
        abroad.addProperty("phone", "2025550100");
        abroad.addProperty("phonecode", "1");
        server = TestHost.start(data);
    }

    @After
    public void tearDown() {
        TestHost.stop(server);
    }

    /**
     * Opens the login screen, taps the find-login entry, then taps item on the menu that follows
     * and returns the activity that item starts.
     */
    private static Activity findScreen(int item) throws Exception {
        Activity login = LaunchApp.launch();
        TestHost.click(login, R.id.layFindLogin);
        Activity menu = TestHost.next(login);
        TestHost.click(menu, item);
        return TestHost.next(menu);
    }

    /** Types the code into PhoneAuthActivity and lets its 500 ms success step run. */
    private static void confirm(Activity auth, String code) {
        TestHost.type(auth, R.id.edtAuthNumber, code);
        TestHost.click(auth, R.id.imgSend);
        // The condition is true at once, so this only runs pending work; idleFor then covers the
        // 500 ms step with room to spare.
        TestHost.idleUntil("code check", () -> true);
        TestHost.idleFor(1000);
    }

    @Test
    public void findIdShowsTheMembersEmail() throws Exception {
        Activity find = findScreen(R.id.layFindId);
        assertTrue(find instanceof FindIdActivity);
        TestHost.type(find, R.id.edtPhone, "01012340001");
        TestHost.click(find, R.id.imgSend);
        Activity auth = TestHost.next(find);
        // The find-ID flow opens the code screen with target 3; the reset flow below uses 4.
        assertEquals(3, auth.getIntent().getIntExtra("target", 0));
        confirm(auth, TestHost.lastCode(server));
        assertTrue(TestHost.text(auth, R.id.txtSuccessMsg).contains("mom@pelriza.kr"));
        // A full minute later the success screen is still open, so it does not close itself on a
        // timer.
        TestHost.idleFor(60_000);
        assertFalse(auth.isFinishing());
    }

    @Test
    public void findIdOverseasRunsThroughFirebasePhoneAuth() throws Exception {
        Activity find = findScreen(R.id.layFindId);
        ((CountryCodePicker) find.findViewById(R.id.ccp)).setCountryForNameCode("US");
        TestHost.type(find, R.id.edtPhone, "2025550100");
        TestHost.click(find, R.id.imgSend);
        Activity auth = TestHost.next(find);
        assertTrue(auth instanceof PhoneAuthActivity);
        Matcher code = null;
        // Each log line under the tag is matched against +1 followed by the number, and the last
        // line's matcher is kept; group 1 is the six-digit code.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PhoneAuthStub")) code = Pattern.compile("phone=\\+12025550100 code=(\\d{6})").matcher(item.msg);
        assertTrue(code.find());
        // Types a code sure to differ from the real one: if the real code is 000000 it types
        // 111111, otherwise 000000.
        TestHost.type(auth, R.id.edtAuthNumber, "000000".equals(code.group(1)) ? "111111" : "000000");
        assertEquals(auth.getString(R.string.error_dont_match_verifycode), TestHost.clickForDialog(auth, R.id.imgSend));
        confirm(auth, code.group(1));
        assertTrue(TestHost.text(auth, R.id.txtSuccessMsg).contains("abroad@pelriza.kr"));
    }

    @Test
    public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
        Activity find = findScreen(R.id.layFindPassword);
        assertTrue(find instanceof FindPasswordActivity);
        TestHost.type(find, R.id.edtEmail, "mom@pelriza.kr");
        TestHost.type(find, R.id.edtPhone, "01012340001");
        TestHost.click(find, R.id.imgSend);
        Activity auth = TestHost.next(find);
        assertEquals(4, auth.getIntent().getIntExtra("target", 0));
        confirm(auth, TestHost.lastCode(server));
        Activity reset = TestHost.next(auth);
        assertTrue(reset instanceof ResetPasswordActivity);
        // The checks come in order: too short, confirmation empty, confirmation different.
        TestHost.type(reset, R.id.edtPassword, "short");
        assertEquals(reset.getString(R.string.error_minimum_password), TestHost.clickForDialog(reset, R.id.imgSend));
        TestHost.type(reset, R.id.edtPassword, "newpass99");
        assertEquals(reset.getString(R.string.error_invalid_pwdconfirm), TestHost.clickForDialog(reset, R.id.imgSend));
        TestHost.type(reset, R.id.edtRePassword, "newpass98");
        assertEquals(reset.getString(R.string.error_dont_match_pw), TestHost.clickForDialog(reset, R.id.imgSend));
        TestHost.type(reset, R.id.edtRePassword, "newpass99");
        // Pointing BASE_URL away from the test server makes the save request fail and shows the
        // generic error; restoring it lets the same filled form succeed on the next tap.
        ConstValue.BASE_URL = "http://127.0.0.1:1/";
        assertEquals(reset.getString(R.string.global_occur_error), TestHost.clickForDialog(reset, R.id.imgSend));
        ConstValue.BASE_URL = server.baseUrl();
        assertEquals("비밀번호가 변경되었습니다. 새 비밀번호로 로그인해 주세요.", TestHost.clickForDialog(reset, R.id.imgSend));

        // A fresh login screen refuses the old password and accepts the new one, which opens
        // ChildMainActivity.
        Activity login = LaunchApp.launch();
        TestHost.type(login, R.id.edtEmail, "mom@pelriza.kr");
        TestHost.type(login, R.id.edtPassword, "pass1234");
        assertEquals("이메일 또는 비밀번호가 맞지 않습니다.", TestHost.clickForDialog(login, R.id.layLogin));
        TestHost.type(login, R.id.edtPassword, "newpass99");
        TestHost.click(login, R.id.layLogin);
        assertTrue(TestHost.next(login) instanceof ChildMainActivity);
    }
}
