/*
 * Covers the home screen's extras in one run. The event banner opens a click-report URL, and its
 * "today" button closes it and stores the day of month under "Day" in pref.pelriza. A second start
 * from a birthday push shows the message, with no banner that day. The label info opens its
 * dialog. Back must be pressed twice in quick succession to finish.
 */
package kr.co.pelriza.pelriza.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.*;
import android.os.*;
import android.widget.*;
import java.text.*;
import java.time.*;
import java.util.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import backend.*;
import kr.co.pelriza.pelriza.*;

@RunWith(RobolectricTestRunner.class)
public class HomeExtrasTest {
    private final BackendServer server = TestHost.start(Home.data(1));

    @After
    public void stop() {
        TestHost.stop(server);
    }

    @Test
    public void eventBannerOnceADayBirthdayLabelInfoAndBackTwiceToLeave() throws Exception {
        ChildMainActivity home = Home.start();
        TestHost.idleUntil("event banner", () -> Home.dialogWith(R.id.imgEvent) != null);
        Dialog banner = Home.dialogWith(R.id.imgEvent);
        banner.findViewById(R.id.imgEvent).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The click URL carries the member's id, 7, and the banner's idx, 1.
        assertEquals(server.baseUrl() + "kireapi/api_report/eventbanner_click/?user_id=7&idx=1", open.getDataString());
        banner.findViewById(R.id.txtToday).performClick();
        assertFalse(banner.isShowing());
        // Only the two-digit day of month is stored, for example "05" on the fifth.
        assertEquals(new SimpleDateFormat("dd").format(new Date()),
                home.getSharedPreferences("pref.pelriza", 0).getString("Day", ""));

        // A new ChildMainActivity started with fcm_action "Birth" and an fcm_message behaves like
        // a start opened from a push.
        ChildMainActivity birthday = Robolectric.buildActivity(ChildMainActivity.class,
                new Intent().putExtra("fcm_action", "Birth").putExtra("fcm_message", "하늘이의 생일을 축하해요!")).setup().get();
        TestHost.idleUntil("rows of the second start", () -> Home.label(birthday, 0).length() > 0);
        Dialog happy = Home.dialogWith(R.id.txtBirth);
        assertEquals("하늘이의 생일을 축하해요!", ((TextView) happy.findViewById(R.id.txtBirth)).getText().toString());
        assertNull("no banner again today", Home.dialogWith(R.id.imgEvent));

        home.findViewById(R.id.layLabelInfo).performClick();
        assertNotNull(Home.shownDialog(home, "LabelInfo"));

        home.onBackPressed();
        assertEquals("뒤로 버튼을 한번 더 누르시면 종료됩니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        // Moving the clock on 3 seconds lets the first press lapse, so the next press only toasts
        // again and the third one finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
