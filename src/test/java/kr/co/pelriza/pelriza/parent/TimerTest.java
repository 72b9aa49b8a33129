/*
 * Tests the usage timer set through the settings screen's timer dialog and the ProtectingActivity
 * lock started when it runs out. setTimer drives the dialog, minutes advances Robolectric's clock
 * through TestHost.idleFor, and each test checks that nothing has started shortly before the
 * deadline and that the lock has started shortly after it. The tests also cover leaving the lock
 * by solving its sum, which can set a new timer or stop it. Further cases are a second settings
 * screen replacing the running timer, and a timer that expires in the background, which locks the
 * child home on resume.
 */
package kr.co.pelriza.pelriza.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import kr.co.pelriza.pelriza.ChildMainActivity;
import kr.co.pelriza.pelriza.KireApplication;
import kr.co.pelriza.pelriza.LoginActivity;
import kr.co.pelriza.pelriza.ProtectingActivity;
import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.SettingActivity;
import kr.co.pelriza.pelriza.TestHost;

/** The usage timer set in settings and the lock it ends in. */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {
    /**
     * Started in settings() or in the test itself and stopped after every test.
     */
    private BackendServer server;

    @After
    public void stop() {
        TestHost.stop(server);
    }

    /**
     * Seeds an email member, starts the server and logs in up to the settings screen; it sets
     * server so stop() can shut it down.
     */
    private Activity settings() throws Exception {
        JsonObject data = BackendServer.seed();
        Parents.emailMember(data);
        server = TestHost.start(data);
        return Parents.settings(Parents.login("mom@example.com", "password1"));
    }

    /** Opens the timer dialog (or takes the one shown), moves the seek bar to minutes and confirms; returns the dialog's title. */
    private static String setTimer(Activity screen, int minutes) {
        // A null screen means the timer dialog is already showing, as after a solved sum on the
        // lock, so only the latest dialog is driven.
        if (screen != null) screen.findViewById(R.id.layTimer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String title = ((TextView) dialog.findViewById(R.id.title)).getText().toString();
        ((SeekBar) dialog.findViewById(R.id.seekbar)).setProgress(minutes);
        dialog.findViewById(R.id.bt_confirm).performClick();
        return title;
    }

    /**
     * Converts to whole seconds before milliseconds: 0.9 gives 54 s (54000 ms), 0.2 gives 12 s and
     * 1.1 gives 66 s; the cast drops any fraction of a second.
     */
    private static void minutes(double m) {
        TestHost.idleFor((long) (m * 60) * 1000);
    }

    @Test
    public void timerEndsInTheLockWhoseSumExtendsOrStopsIt() throws Exception {
        Activity settings = settings();
        assertEquals("타이머 설정", setTimer(settings, 1));
        assertEquals("타이머가 1분 설정되었습니다.", ShadowToast.getTextOfLatestToast());
        // 54 s and then 66 s straddle the one-minute deadline: nothing may start at 54 s, and the
        // lock must have started by 66 s.
        minutes(0.9);
        assertNull(shadowOf(settings).peekNextStartedActivity());
        minutes(0.2);
        Activity lock = TestHost.next(settings);
        assertTrue(lock instanceof ProtectingActivity);

        // The first sum dialog gets one press on btn1 and is closed with btnClose without solving;
        // the lock stays up, since imgSolve is clicked again right after.
        lock.findViewById(R.id.imgSolve).performClick();
        Dialog closed = ShadowDialog.getLatestDialog();
        closed.findViewById(R.id.btn1).performClick();
        closed.findViewById(R.id.btnClose).performClick();
        lock.findViewById(R.id.imgSolve).performClick();
        TestHost.answer(ShadowDialog.getLatestDialog().getWindow().getDecorView(), true);
        // After a solved sum, the next dialog is the timer dialog titled 시간 완료!; confirming it
        // with two minutes sets a new timer and finishes the lock.
        assertEquals("시간 완료!", setTimer(null, 2));
        assertTrue(lock.isFinishing());
        // The two-minute timer is checked the same way: nothing at 114 s after the confirm, a lock
        // by 126 s.
        minutes(1.9);
        assertNull(shadowOf(settings).peekNextStartedActivity());
        minutes(0.2);
        Activity again = TestHost.next(settings);
        assertTrue(again instanceof ProtectingActivity);

        again.findViewById(R.id.imgSolve).performClick();
        Dialog solved = ShadowDialog.getLatestDialog();
        TestHost.answer(solved.getWindow().getDecorView(), true);
        // Clicking layDialog on the timer dialog shown after the solved sum must dismiss both that
        // dialog and the sum dialog, while the lock stays open for another try.
        ShadowDialog.getLatestDialog().findViewById(R.id.layDialog).performClick();
        assertFalse("the solved sum closes with the timer dialog", solved.isShowing());
        again.findViewById(R.id.imgSolve).performClick();
        TestHost.answer(ShadowDialog.getLatestDialog().getWindow().getDecorView(), true);
        // Cancel on the timer dialog ends the lock without a new timer, so nothing starts in the
        // next 54 s.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel).performClick();
        assertTrue(again.isFinishing());
        minutes(0.9);
        assertNull(shadowOf(settings).peekNextStartedActivity());
    }

    @Test
    public void aTimerSetInANewSettingsScreenReplacesTheRunningOne() throws Exception {
        // A one-minute timer is set, then profile edit is opened and closed; its close starts a
        // fresh SettingActivity where a two-minute timer is set.
        Activity first = settings();
        setTimer(first, 1);
        first.findViewById(R.id.layParents).performClick();
        Activity profile = TestHost.next(first);
        profile.findViewById(R.id.btnClose).performClick();
        Activity second = TestHost.next(profile);
        assertTrue(second instanceof SettingActivity);
        assertEquals("타이머 설정", setTimer(second, 2));

        // At 90 s the old one-minute timer would have fired, and nothing may start; by 126 s
        // exactly one lock must start, which the second getNextStartedActivity returning null
        // confirms.
        minutes(1.5);
        assertNull(shadowOf(second).peekNextStartedActivity());
        minutes(0.6);
        Intent lock = shadowOf(second).getNextStartedActivity();
        assertEquals(ProtectingActivity.class.getName(), lock.getComponent().getClassName());
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void aTimerEndingInTheBackgroundLocksTheChildHomeWhenItResumes() throws Exception {
        JsonObject data = BackendServer.seed();
        Parents.emailMember(data);
        server = TestHost.start(data);
        // Logs in by hand through controllers instead of the Parents helpers, so each activity's
        // lifecycle can be stepped to mirror switching between home, settings and back.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(R.id.edtEmail)).setText("mom@example.com");
        ((EditText) login.get().findViewById(R.id.edtPassword)).setText("password1");
        login.get().findViewById(R.id.layLogin).performClick();
        TestHost.idleUntil("login", () -> shadowOf(login.get()).peekNextStartedActivity() != null);
        ActivityController<ChildMainActivity> home = Robolectric.buildActivity(ChildMainActivity.class,
                shadowOf(login.get()).getNextStartedActivity());
        // Follows Android's hand-off order: the old screen pauses, the new one is set up, then the
        // old one stops; settings and the return to home use the same pattern.
        login.pause();
        home.setup();
        login.stop().destroy();
        home.pause();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        home.stop();
        setTimer(settings.get(), 1);
        settings.pause();
        home.restart().resume();
        settings.stop().destroy();
        // With home paused and stopped and settings destroyed, the application must report
        // BACKGROUND.
        home.pause().stop();
        KireApplication app = (KireApplication) home.get().getApplication();
        assertEquals(KireApplication.AppStatus.BACKGROUND, app.getAppStatus());
        while (shadowOf(home.get()).getNextStartedActivity() != null) ;

        // 66 s passes the deadline while in background: no lock may start, and TimerSetting holds
        // 1 until home resumes, when the lock starts and the preference reads 0.
        minutes(1.1);
        assertNull(shadowOf(settings.get()).getNextStartedActivity());
        assertNull(shadowOf(home.get()).getNextStartedActivity());
        assertEquals(1, app.getSharedPreferences("pref.pelriza", Context.MODE_PRIVATE).getInt("TimerSetting", 0));
        home.restart().resume();
        assertEquals(ProtectingActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, app.getSharedPreferences("pref.pelriza", Context.MODE_PRIVATE).getInt("TimerSetting", 0));
    }
}
