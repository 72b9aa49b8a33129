package kr.co.pelriza.pelriza.parent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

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

    /** Signs in with Kakao (the stand-in's account set by the caller) on the launcher's form; returns the child home. */
    static Activity kakao() throws Exception {
        Activity form = LaunchApp.launch();
        form.findViewById(R.id.imgKakao).performClick();
        return next(form);
    }

    /** From the child home, opens the report from the child home and passes the settings gate; returns the settings screen. */
    static Activity settings(Activity home) throws Exception {
        home.findViewById(R.id.imgReport).performClick();
        FragmentActivity report = (FragmentActivity) next(home);
        report.findViewById(R.id.btnSetting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : report.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment) solve(((DialogFragment) f).getDialog().getWindow().getDecorView());
        return next(report);
    }

    /** Answers the multiplication gate shown under root with its two digit taps. */
    static void solve(View root) {
        int product = Integer.parseInt(((TextView) root.findViewById(R.id.txtNumber1)).getText().toString())
                * Integer.parseInt(((TextView) root.findViewById(R.id.txtNumber2)).getText().toString());
        int[] digits = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
        root.findViewById(digits[product / 10]).performClick();
        root.findViewById(digits[product % 10]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
