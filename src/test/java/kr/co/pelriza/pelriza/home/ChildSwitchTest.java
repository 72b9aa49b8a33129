/*
 * Tests the child selector on the home screen with two children. Child 71 is current at start,
 * with the default avatar and no favourites row. Tapping the second row of the "ChildSel" dialog
 * closes it, makes 72 current, changes the avatar and brings up row 1 from 72's favourite. The
 * selector's add row is shown and starts ChildEditActivity.
 */
package kr.co.pelriza.pelriza.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.*;
import com.google.gson.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import backend.*;
import kr.co.pelriza.pelriza.*;
import kr.co.pelriza.pelriza.model.CurData;

@RunWith(RobolectricTestRunner.class)
public class ChildSwitchTest {
    private BackendServer server;

    @After
    public void stop() {
        TestHost.stop(server);
    }

    /**
     * Opens the selector by tapping the avatar. It then waits until the list has an adapter and n
     * rows laid out, because the children arrive from the server off the main thread.
     */
    private static RecyclerView openList(ChildMainActivity home, int n) {
        home.findViewById(R.id.imgChild).performClick();
        RecyclerView list = Home.shownDialog(home, "ChildSel").getView().findViewById(R.id.list);
        TestHost.idleUntil("children", () -> list.getAdapter() != null && list.getChildCount() == n);
        return list;
    }

    /**
     * Sends a down and an up touch at the row's centre, 50 ms apart, so that selection goes
     * through the list's own touch dispatch.
     */
    private static void tap(RecyclerView list, int i) {
        View row = list.getChildAt(i);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void choosingAChildChangesAvatarAndRowsAndTheAddRowOpensChildManagement() throws Exception {
        JsonObject data = Home.data(2);
        // Only child 72 gets a photo and a favourite (vidx 3). The avatar and row 1 can therefore
        // change only after switching to it.
        data.getAsJsonArray("children").get(1).getAsJsonObject().addProperty("photo", "p72.jpg");
        data.add("favorites", JsonParser.parseString("[{\"cidx\": 72, \"vidx\": 3, \"time\": \"2024-01-02 10:00:00\"}]"));
        server = TestHost.start(data);
        ChildMainActivity home = Home.start();
        ImageView avatar = home.findViewById(R.id.imgChild);
        assertEquals(71, CurData.getCurchild().getCidx().intValue());
        assertEquals(R.drawable.profile_ico, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        assertFalse(Home.shown(home, 1));

        RecyclerView list = openList(home, 2);
        tap(list, 1);
        assertNull(Home.shownDialog(home, "ChildSel"));
        assertEquals(72, CurData.getCurchild().getCidx().intValue());
        // Either no drawable or one not made from profile_ico is accepted here.
        assertTrue(avatar.getDrawable() == null || shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.profile_ico);
        TestHost.idleUntil("child 72's favourites row", () -> Home.shown(home, 1));

        openList(home, 2);
        // With two children the add row is visible; ManageChildrenTest checks that it is hidden at
        // three.
        assertTrue(Home.shownDialog(home, "ChildSel").getView().findViewById(R.id.childadd).isShown());
        Home.shownDialog(home, "ChildSel").getView().findViewById(R.id.childadd).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ChildEditActivity.class.getName(), next.getComponent().getClassName());
    }
}
