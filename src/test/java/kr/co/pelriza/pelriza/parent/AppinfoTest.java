/*
 * Robolectric tests for the app info screen reached from settings while signed in as the Kakao
 * member. appinfo() seeds that member, starts the server, signs in through Parents.kakao, taps
 * through settings and returns the AppinfoActivity. Each test must call it first, because it sets
 * the server and member fields that stop() and stored() use. The first test opens each document
 * dialog and fetches the page its WebView loaded, then cancels and confirms a withdrawal. The
 * second changes the member's access key so that the server refuses the withdrawal.
 */
package kr.co.pelriza.pelriza.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.kakao.auth.Session;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import kr.co.pelriza.pelriza.AppinfoActivity;
import kr.co.pelriza.pelriza.LoginActivity;
import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.TestHost;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.util.EtcUtility;

/** App info from settings: the documents and the withdrawal. */
@RunWith(RobolectricTestRunner.class)
public class AppinfoTest {
    private BackendServer server;
    private JsonObject member;

    @After
    public void stop() {
        TestHost.stop(server);
    }

    private Activity appinfo() throws Exception {
        JsonObject data = BackendServer.seed();
        member = Parents.kakaoMember(data);
        server = TestHost.start(data);
        Activity settings = Parents.settings(Parents.kakao());
        settings.findViewById(R.id.layApp).performClick();
        Activity appinfo = TestHost.next(settings);
        assertTrue(appinfo instanceof AppinfoActivity);
        return appinfo;
    }

    /**
     * True while the server's members array holds an element equal to member; Gson's
     * JsonArray.contains compares elements with equals.
     */
    private boolean stored() {
        synchronized (server.state()) {
            return server.state().getAsJsonArray("members").contains(member);
        }
    }

    /**
     * Opens the withdrawal confirmation and checks its title, returning the dialog so the caller
     * picks cancel or confirm.
     */
    private static Dialog confirmWithdrawal(Activity appinfo) {
        appinfo.findViewById(R.id.layWithdraw).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("예시앱 탈퇴", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
        return confirm;
    }

    private static AlertDialog answer() {
        // The withdrawal result arrives after a server round trip, so this waits until the newest
        // dialog is an AlertDialog.
        TestHost.idleUntil("withdraw answer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void documentsShowTheServersPagesAndWithdrawalRemovesTheAccount() throws Exception {
        Activity appinfo = appinfo();
        // Rows and titles are parallel, and each page must contain its title as an h2 heading.
        int[] rows = {R.id.layProvision, R.id.layPrivacy, R.id.layLicense};
        String[] titles = {"이용약관", "개인정보 취급방침", "오픈소스 라이선스"};
        for (int i = 0; i < rows.length; i++) {
            appinfo.findViewById(rows[i]).performClick();
            Dialog doc = ShadowDialog.getLatestDialog();
            assertEquals(titles[i], ((TextView) doc.findViewById(R.id.doc_title)).getText().toString());
            String url = shadowOf((WebView) doc.findViewById(R.id.webview)).getLastLoadedUrl();
            // Fetching the URL the WebView loaded shows that the dialog points at a page the
            // server actually serves with that heading.
            try (InputStream in = new URL(url).openStream()) {
                assertTrue(url, new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h2>" + titles[i] + "</h2>"));
            }
            // The first document closes through its accept button, the other two through close;
            // either way the dialog must be gone.
            doc.findViewById(i == 0 ? R.id.bt_accept : R.id.bt_close).performClick();
            assertFalse(doc.isShowing());
        }

        confirmWithdrawal(appinfo).findViewById(R.id.bt_cancel).performClick();
        // Runs any work the cancel posted before checking that the member is still stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stored());
        confirmWithdrawal(appinfo).findViewById(R.id.bt_confirm).performClick();
        AlertDialog done = answer();
        assertEquals("예시앱 회원을 탈퇴하셨습니다.", TestHost.message(done));
        assertFalse(stored());
        synchronized (server.state()) {
            // Withdrawal also empties the children array, which held only child 21.
            assertEquals(0, server.state().getAsJsonArray("children").size());
        }
        // The Kakao SDK session no longer has an account.
        assertNull(Session.getCurrentSession().getAccount());
        // Dismissing the result leads to the login form with no stored key and no session user.
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Activity login = TestHost.next(appinfo);
        assertTrue(login instanceof LoginActivity);
        assertTrue(login.findViewById(R.id.layLogin).isShown());
        assertNull(EtcUtility.getAccessKey(login));
        assertNull(CurData.getUser());
    }

    @Test
    public void aRefusedWithdrawalShowsTheServersMessageAndKeepsTheLogin() throws Exception {
        Activity appinfo = appinfo();
        synchronized (server.state()) {
            // Changing the key under the state lock makes the app's stored key stale, so the
            // server refuses the request.
            member.addProperty("access_key", "elsewhere");
        }
        confirmWithdrawal(appinfo).findViewById(R.id.bt_confirm).performClick();
        AlertDialog refused = answer();
        assertEquals("로그인 정보가 맞지 않습니다. 다시 로그인해 주세요.", TestHost.message(refused));
        refused.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(stored());
        assertNotNull(EtcUtility.getAccessKey(appinfo));
        assertNotNull(CurData.getUser());
        // The refusal leaves the login in place: nothing is started and the screen stays open.
        assertNull(shadowOf(appinfo).getNextStartedActivity());
        assertFalse(appinfo.isFinishing());
    }
}
