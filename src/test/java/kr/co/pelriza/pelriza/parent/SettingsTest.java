/*
 * Drives the settings screen against a local BackendServer. Each test seeds data, picks a member
 * record, starts the server, then logs in through the Parents helpers to reach SettingActivity.
 * The first test toggles the push switch and reads the member's push_noti1 field straight from the
 * server data to see what was saved, then clicks each settings row and checks which activity it
 * starts. The second logs a Kakao member out and checks that the login is gone on the device and
 * on the server. The member field is read by push(), so it must be set before that helper runs.
 */
package kr.co.pelriza.pelriza.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import kr.co.pelriza.pelriza.AppinfoActivity;
import kr.co.pelriza.pelriza.ChildEditActivity;
import kr.co.pelriza.pelriza.LoginActivity;
import kr.co.pelriza.pelriza.PaymentActivity;
import kr.co.pelriza.pelriza.ProfileEditActivity;
import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.SettingActivity;
import kr.co.pelriza.pelriza.TestHost;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.util.EtcUtility;

import com.kakao.auth.Session;

/** Settings behind the gate: push on/off, the rows it opens, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Started inside each test and handed to TestHost.stop after every test.
     */
    private BackendServer server;
    /**
     * The member's object inside the seeded data; the tests read its fields to see what the app
     * saved through the server.
     */
    private JsonObject member;

    @After
    public void stop() {
        TestHost.stop(server);
    }

    /**
     * Reads push_noti1 while holding the server.state() monitor, so the read is ordered with any
     * other code that locks that object; callers compare the result with Y and N.
     */
    private String push() {
        synchronized (server.state()) {
            return member.get("push_noti1").getAsString();
        }
    }

    @Test
    public void pushTurnsOffAfterAskingAndOnAgainAndRowsOpenTheirScreens() throws Exception {
        JsonObject data = BackendServer.seed();
        member = Parents.emailMember(data);
        server = TestHost.start(data);
        Activity settings = Parents.settings(Parents.login("mom@example.com", "password1"));
        assertTrue(settings instanceof SettingActivity);
        SwitchCompat push = settings.findViewById(R.id.switchPush);
        // The switch's first state arrives from the server, so the test waits until it shows on
        // before clicking; clicking earlier would toggle from the wrong state.
        TestHost.idleUntil("push setting", push::isChecked);

        // Clicking the checked switch saves N while the confirmation dialog is still open; the
        // wait for N happens before any dialog button is pressed.
        push.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        TestHost.idleUntil("push off saved", () -> push().equals("N"));
        // The negative button cancels the turn-off: the server flag returns to Y and the switch is
        // checked again.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestHost.idleUntil("cancel turns it back on", () -> push().equals("Y"));
        assertTrue(push.isChecked());
        // Second round: the positive button keeps N and leaves the switch off, and a click on the
        // unchecked switch then saves Y without any dialog button being pressed.
        push.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idleUntil("push off kept", () -> push().equals("N"));
        assertFalse(push.isChecked());
        push.performClick();
        TestHost.idleUntil("push on", () -> push().equals("Y"));

        // Parallel arrays: index i pairs a row view with the activity its click must start, so
        // both need the same order and length.
        int[] rows = {R.id.laySubscribe, R.id.layParents, R.id.layChild, R.id.layApp};
        Class<?>[] opens = {PaymentActivity.class, ProfileEditActivity.class, ChildEditActivity.class, AppinfoActivity.class};
        for (int i = 0; i < rows.length; i++) {
            settings.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start caused by its own click.
            assertEquals(opens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
        // Clears earlier toasts so the null check below concerns only the Kakao row's click.
        ShadowToast.reset();
        settings.findViewById(R.id.layKakao).performClick();
        // Runs queued main-looper work so any toast or finish the click posts has happened before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void logoutEndsTheLoginSignsOutOfKakaoAndShowsTheLoginForm() throws Exception {
        JsonObject data = BackendServer.seed();
        member = Parents.kakaoMember(data);
        server = TestHost.start(data);
        Activity settings = Parents.settings(Parents.kakao());
        assertEquals("로그아웃", ((TextView) settings.findViewById(R.id.txtLogout)).getText().toString());

        // The logout confirmation is a custom dialog with content and bt_confirm views rather than
        // an AlertDialog.
        settings.findViewById(R.id.layLogout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("로그아웃하시겠습니까?", ((TextView) confirm.findViewById(R.id.content)).getText().toString());
        confirm.findViewById(R.id.bt_confirm).performClick();
        // The checks after this cover each place the login lived: the clear-task flag on the login
        // intent, the stored access key, CurData's user, the Kakao session account, and the
        // member's access_key on the server, expected to be an empty string.
        Activity login = TestHost.next(settings);
        assertTrue(login instanceof LoginActivity);
        assertTrue(login.findViewById(R.id.layLogin).isShown());
        assertTrue((login.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(EtcUtility.getAccessKey(login));
        assertNull(CurData.getUser());
        assertNull(Session.getCurrentSession().getAccount());
        // Same monitor as push(), so the server's write of access_key is seen in order.
        synchronized (server.state()) {
            assertEquals("", member.get("access_key").getAsString());
        }
    }
}
