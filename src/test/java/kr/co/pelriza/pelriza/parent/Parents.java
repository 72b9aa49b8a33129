package kr.co.pelriza.pelriza.parent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;

import kr.co.pelriza.pelriza.LaunchApp;
import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.TestHost;

/** The parents' screens as a user reaches them: the login form, then the screens each one opens. */
final class Parents {
    private Parents() {}

    /** Logs in on the launcher's form; returns the screen the app opens next (the child home). */
    static Activity login(String email, String password) throws Exception {
        Activity form = LaunchApp.launch();
        TestHost.type(form, R.id.edtEmail, email);
        TestHost.type(form, R.id.edtPassword, password);
        TestHost.click(form, R.id.layLogin);
        return TestHost.next(form);
    }

    /** Adds the email member (mid 1, mom@example.com / password1) and her child 하늘 (cidx 11) to the server's data; returns the member. */
    static JsonObject emailMember(JsonObject data) {
        JsonObject member = TestHost.member(data, 1, "mom@example.com", "password1");
        TestHost.child(data, 11, 1, "하늘");
        return member;
    }

    /** Adds the Kakao member (mid 2) and her child 바다 (cidx 21) to the server's data; returns the member. */
    static JsonObject kakaoMember(JsonObject data) {
        JsonObject member = TestHost.member(data, 2, "kakao@example.com", "4242");
        member.addProperty("sns", "kakao");
        member.addProperty("sns_id", "4242");
        TestHost.child(data, 21, 2, "바다");
        return member;
    }

    /** Signs in with Kakao as the Kakao member on the launcher's form; returns the child home. */
    static Activity kakao() throws Exception {
        System.setProperty("stubs.kakao.account", "4242,바다맘,kakao@example.com");
        Activity form = LaunchApp.launch();
        TestHost.click(form, R.id.imgKakao);
        return TestHost.next(form);
    }

    /** From the child home, opens the report from the child home and passes the settings gate; returns the settings screen. */
    static Activity settings(Activity home) throws Exception {
        home.findViewById(R.id.imgReport).performClick();
        FragmentActivity report = (FragmentActivity) TestHost.next(home);
        report.findViewById(R.id.btnSetting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : report.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment) TestHost.answer(((DialogFragment) f).getDialog().getWindow().getDecorView(), true);
        return TestHost.next(report);
    }
}
