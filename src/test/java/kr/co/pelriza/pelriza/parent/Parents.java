package kr.co.pelriza.pelriza.parent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;

import kr.co.pelriza.pelriza.LaunchApp;
import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.TestHost;

/** The parents' screens as a user reaches them: the login form, then the screens each one opens. */
final class Parents {
    private Parents() {}

    /** Logs in on the launcher's form; returns the screen the app opens next (the child home). */
    static Activity login(String email, String password) throws Exception {
        Activity form = LaunchApp.launch();
        ((EditText) form.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) form.findViewById(R.id.edtPassword)).setText(password);
        form.findViewById(R.id.layLogin).performClick();
        return next(form);
    }

    /** Waits for the activity that from starts and creates it with that intent. */
    static Activity next(Activity from) throws Exception {
        TestHost.idleUntil("next screen from " + from.getLocalClassName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The shown text under a view, joined by '|'. */
    static String text(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
    }
}
