package kr.co.pelriza.pelriza.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import kr.co.pelriza.pelriza.TestHost;

/** Test helper for the login and join screens: typing, clicking, dialogs and the next screen. */
final class Ui {
    private Ui() {}

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks, then waits for a dialog newer than the one showing before and returns its message. */
    static String clickForDialog(Activity a, int id) {
        Dialog before = ShadowDialog.getLatestDialog();
        click(a, id);
        TestHost.idleUntil("a dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        String msg = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        d.dismiss();
        return msg;
    }

    /** Waits for the screen that a starts and creates it as the manifest joins them. */
    static Activity next(Activity a) {
        TestHost.idleUntil("next screen from " + a.getLocalClassName(), () -> shadowOf(a).peekNextStartedActivity() != null);
        return open(shadowOf(a).getNextStartedActivity());
    }

    static Activity open(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
