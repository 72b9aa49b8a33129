/*
 * Robolectric tests that drive the launcher's login form against a local BackendServer, seeded in
 * setUp with one email member who owns a child and three members linked to a sign-in provider, one
 * per provider. Each test launches the app through LaunchApp and types or clicks through TestHost.
 * It then checks which activity was started, compares the access key EtcUtility stored with the
 * one in the server's own members array, and checks the CurData session. Provider sign-in is
 * steered by system properties named stubs.<provider>.account, whose comma-separated value gives
 * the id, name and email the provider hands back. tearDown stops the server after every test.
 */
package kr.co.pelriza.pelriza.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;
import kr.co.pelriza.pelriza.ChildMainActivity;
import kr.co.pelriza.pelriza.JoinNameActivity;
import kr.co.pelriza.pelriza.LaunchApp;
import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.TestHost;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.util.EtcUtility;

/** Jobs 1-3 of issue 7: start, email login, SNS login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Parallel arrays: index i pairs a provider name with its login button, and setUp gives that
     * provider's member mid 2+i and sns_id "70"+i, so naver at index 1 is mid 3 with sns_id "701".
     */
    private static final String[] PROVIDERS = {"kakao", "naver", "facebook"};
    private static final int[] BUTTONS = {R.id.imgKakao, R.id.imgNaver, R.id.imgFacebook};
    private final Context ctx = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() {
        // Members and children are added to the seed before start, so the server begins with them
        // already present.
        JsonObject data = BackendServer.seed();
        // Mid 1 signs in by email and password, and child 11 belongs to mid 1, which is the child
        // the home screen is expected to show.
        TestHost.member(data, 1, "mom@pelriza.kr", "pass1234");
        TestHost.child(data, 11, 1, "하늘");
        for (int i = 0; i < 3; i++) {
            // Provider members get an empty password; they are found through sns and sns_id
            // instead.
            JsonObject m = TestHost.member(data, 2 + i, PROVIDERS[i] + "@pelriza.kr", "");
            m.addProperty("sns", PROVIDERS[i]);
            m.addProperty("sns_id", "70" + i);
        }
        server = TestHost.start(data);
    }

    @After
    public void tearDown() {
        TestHost.stop(server);
    }

    /**
     * Builds the key the app is expected to store, "mid,access_key", from the server's record, for
     * example "1,<key>" for mid 1, and returns null if no member has that mid. The read holds the
     * state object's lock so it does not interleave with the server updating that object.
     */
    private String accessKey(int mid) {
        synchronized (server.state()) {
            for (com.google.gson.JsonElement m : server.state().getAsJsonArray("members"))
                if (m.getAsJsonObject().get("mid").getAsInt() == mid) return mid + "," + m.getAsJsonObject().get("access_key").getAsString();
        }
        return null;
    }

    /**
     * Clears the stored key and both session fields, so the next loop iteration meets the login
     * form instead of a stored login.
     */
    private void logout() {
        EtcUtility.deleteUserInfo(ctx);
        CurData.setUser(null);
        CurData.curchild = null;
    }

    @Test
    public void storedLoginOpensTheDefaultChildsHome() throws Exception {
        // The app starts with a stored login for mid 1 and skips the form.
        Activity home = TestHost.launchLoggedIn(1, "mom@pelriza.kr");
        assertTrue(home instanceof ChildMainActivity);
        assertEquals("하늘", CurData.getCurchild().getChildname());
    }

    @Test
    public void emailLoginLandsOnTheChildHomeAndIsKeptForTheNextStart() throws Exception {
        Activity login = LaunchApp.launch();
        // The spaces around the address must not stop the login, so the form has to trim the email
        // before sending it.
        TestHost.type(login, R.id.edtEmail, " mom@pelriza.kr ");
        TestHost.type(login, R.id.edtPassword, "pass1234");
        TestHost.click(login, R.id.layLogin);
        assertTrue(TestHost.next(login) instanceof ChildMainActivity);
        assertEquals(accessKey(1), EtcUtility.getAccessKey(ctx));

        // Only curuser is cleared and the stored key stays, so the second launch has to log in
        // from that key and reach the child home without the form.
        CurData.curuser = null;
        Activity again = LaunchApp.launch();
        assertTrue(TestHost.next(again) instanceof ChildMainActivity);
        assertEquals("하늘", CurData.getCurchild().getChildname());
    }

    @Test
    public void emailLoginRefusalsShowTheirMessages() throws Exception {
        Activity login = LaunchApp.launch();
        // The refusals are checked in order (empty email, malformed email, missing password, wrong
        // password), and each step fixes one field so that the next check is the one that fails.
        assertEquals("이메일을 입력하세요.", TestHost.clickForDialog(login, R.id.layLogin));
        TestHost.type(login, R.id.edtEmail, "mom.pelriza.kr");
        assertEquals(login.getString(R.string.error_invalid_email), TestHost.clickForDialog(login, R.id.layLogin));
        TestHost.type(login, R.id.edtEmail, "mom@pelriza.kr");
        assertEquals(login.getString(R.string.error_invalid_password), TestHost.clickForDialog(login, R.id.layLogin));
        TestHost.type(login, R.id.edtPassword, "wrongpass");
        assertEquals("이메일 또는 비밀번호가 맞지 않습니다.", TestHost.clickForDialog(login, R.id.layLogin));
        // After every refusal, no key is stored and no screen is started.
        assertNull(EtcUtility.getAccessKey(ctx));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void knownSnsMembersLogInWithEachProvider() throws Exception {
        // Each iteration points the stub at that provider's seeded sns_id, so the server
        // recognises the member, and logs out at the end.
        for (int i = 0; i < 3; i++) {
            System.setProperty("stubs." + PROVIDERS[i] + ".account", "70" + i + ",SNS맘," + PROVIDERS[i] + "@pelriza.kr");
            Activity login = LaunchApp.launch();
            TestHost.click(login, BUTTONS[i]);
            assertTrue(PROVIDERS[i], TestHost.next(login) instanceof ChildMainActivity);
            assertEquals(accessKey(2 + i), EtcUtility.getAccessKey(ctx));
            assertEquals(PROVIDERS[i], CurData.getUser().getMsns());
            logout();
        }
    }

    @Test
    public void unknownSnsIdGoesToSignUpWithItsProfile() throws Exception {
        for (int i = 0; i < 3; i++) {
            // Ids "80"+i match no seeded member, whose ids are "70"+i, so the app must go to
            // sign-up and pass the provider's profile on as intent extras.
            System.setProperty("stubs." + PROVIDERS[i] + ".account", "80" + i + ",새맘" + i + ",new" + i + "@pelriza.kr");
            Activity login = LaunchApp.launch();
            TestHost.click(login, BUTTONS[i]);
            // The hand-off happens only after a round trip, so the test waits until some activity
            // has been started.
            TestHost.idleUntil("sign-up", () -> shadowOf(login).peekNextStartedActivity() != null);
            Intent join = shadowOf(login).getNextStartedActivity();
            assertEquals(JoinNameActivity.class.getName(), join.getComponent().getClassName());
            assertEquals(PROVIDERS[i], join.getStringExtra("sns"));
            assertEquals("80" + i, join.getStringExtra("sns_id"));
            assertEquals("새맘" + i, join.getStringExtra("name"));
            assertEquals("new" + i + "@pelriza.kr", join.getStringExtra("email"));
            assertTrue(join.getStringExtra("sns_token").length() > 0);
            // The login form finishes once it has handed off to sign-up.
            assertTrue(login.isFinishing());
        }
    }

    @Test
    public void providerWithoutAccountLeavesTheFormAndSendsNothing() throws Exception {
        // No account property is set here, and each provider is expected to fail without starting
        // a screen or storing a key.
        for (int i = 0; i < 3; i++) {
            Activity login = LaunchApp.launch();
            TestHost.click(login, BUTTONS[i]);
            // Idling, sleeping, then idling again gives a background callback time to post back to
            // the main looper before nothing is asserted.
            ShadowLooper.idleMainLooper();
            Thread.sleep(200);
            ShadowLooper.idleMainLooper();
            assertNull(PROVIDERS[i], shadowOf(login).getNextStartedActivity());
            assertNull(EtcUtility.getAccessKey(ctx));
        }
        // the code's failure branches write the SDK's failure to the log
        assertTrue(ShadowLog.getLogsForTag("KakaoSDK").get(0).msg.startsWith("no Kakao account"));
        assertTrue(ShadowLog.getLogsForTag("Callback :: ").get(0).msg.startsWith("onError : no Facebook account"));
    }
}
