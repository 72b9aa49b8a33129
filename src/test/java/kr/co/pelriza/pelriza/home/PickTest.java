/*
 * Drives the home screen through picking, unpicking and deleting PICK entries, then adding entries
 * by a shared link and by a typed link. After each step it checks both the on-screen PICK row (row
 * 20, labelled 부모의 PICK) and the server's picks and videos records. Each test gets its own backend
 * seeded by Home.data(1) and stops it afterwards. On the PICK row, index 0 opens the link dialog
 * and entries start at index 1, so in every check here its count is one more than the saved picks.
 */
package kr.co.pelriza.pelriza.home;

import static org.junit.Assert.*;
import android.content.*;
import android.widget.*;
import androidx.fragment.app.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import backend.*;
import kr.co.pelriza.pelriza.*;

@RunWith(RobolectricTestRunner.class)
public class PickTest {
    private final BackendServer server = TestHost.start(Home.data(1));

    @After
    public void stop() {
        TestHost.stop(server);
    }

    /**
     * Delivers a plain-text ACTION_SEND carrying the link to the running activity through
     * TestHost.ctl, then returns the dialog shown under the YoutubeInfo tag, which callers expect
     * to fill its title from the server.
     */
    private static Fragment share(ChildMainActivity home, String url) {
        TestHost.ctl.newIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url));
        return Home.shownDialog(home, "YoutubeInfo");
    }

    @Test
    public void pickUnpickDeleteAndSharedOrTypedYoutubeLinksFollowThePickRow() throws Exception {
        ChildMainActivity home = Home.start();
        Home.category(home, 12);
        // Choosing the category raises a Protect dialog; answering it yes lets the first row load,
        // which the next wait detects by its label.
        TestHost.answer(Home.shownDialog(home, "Protect").getView(), true);
        TestHost.idleUntil("PICK menu", () -> Home.label(home, 0).equals("한글"));
        String title = Home.title(home, 0, 0);

        // Tapping the heart on the first row's first item toggles its pick: the PICK row grows
        // from 1 to 2, one record lands on the server, the item shows the delete icon, and the new
        // entry sits at index 1.
        Home.click(home, 0, 0, R.id.layFavorites);
        TestHost.idleUntil("picked", () -> Home.count(home, 20) == 2);
        assertEquals(1, TestHost.records(server, "picks").size());
        assertEquals(title, Home.title(home, 20, 1));
        assertEquals(R.drawable.del_favorite_ico, Home.heart(home, 0, 0));

        Home.click(home, 0, 0, R.id.layFavorites);
        TestHost.idleUntil("unpicked", () -> Home.count(home, 20) == 1);
        assertEquals(0, TestHost.records(server, "picks").size());
        assertEquals(R.drawable.add_favorite_ico, Home.heart(home, 0, 0));

        Home.click(home, 0, 0, R.id.layFavorites);
        TestHost.idleUntil("picked again", () -> Home.count(home, 20) == 2);
        // Deleting from the PICK row asks for confirmation with the title in the message; after
        // confirming, the source item's heart also reverts to the add icon.
        Home.click(home, 20, 1, R.id.layPick);
        assertEquals("'" + title + "'을(를) 제거하시겠습니까?", Home.alert(DialogInterface.BUTTON_POSITIVE));
        TestHost.idleUntil("deleted", () -> Home.count(home, 20) == 1);
        assertEquals(0, TestHost.records(server, "picks").size());
        assertEquals(R.drawable.add_favorite_ico, Home.heart(home, 0, 0));

        Fragment dlg = share(home, "https://youtu.be/2UTYBBiHNqU");
        TestHost.idleUntil("title from the server", () -> TestHost.text(dlg.getView(), R.id.edtTitle).equals("불이 나면 어떻게 할까"));
        Home.tap(dlg, R.id.txtSend);
        TestHost.idleUntil("shared PICK", () -> Home.count(home, 20) == 2);
        assertEquals("불이 나면 어떻게 할까", Home.title(home, 20, 1));
        assertNull(Home.shownDialog(home, "YoutubeInfo"));

        // Index 0 of the PICK row opens an empty link dialog; a typed link must get a title before
        // it sends, and saving it adds one server video and a second pick, placed first at index
        // 1.
        int before = TestHost.records(server, "videos").size();
        Home.click(home, 20, 0, R.id.fram_thumb);
        Fragment typed = Home.shownDialog(home, "YoutubeInfo");
        ((TextView) typed.getView().findViewById(R.id.edtLink)).setText("https://youtu.be/Zz9Zz9Zz9Zz");
        Home.tap(typed, R.id.txtSend);
        assertEquals("영상 제목을 입력해 주세요.", Home.alert(DialogInterface.BUTTON_NEGATIVE));
        ((TextView) typed.getView().findViewById(R.id.edtTitle)).setText("우리 가족 여행");
        Home.tap(typed, R.id.txtSend);
        TestHost.idleUntil("typed PICK", () -> Home.count(home, 20) == 3);
        assertEquals("우리 가족 여행", Home.title(home, 20, 1));
        assertEquals(before + 1, TestHost.records(server, "videos").size());
        assertEquals(2, TestHost.records(server, "picks").size());

        Home.category(home, 1);
        TestHost.idleUntil("한글 rows", () -> Home.label(home, 0).equals("한글 전체"));
        // Sharing while a category screen is shown still saves the pick; the PICK row is checked
        // after going back to the recommended menu.
        Fragment inCategory = share(home, "https://youtu.be/dejJTFgtKvV");
        TestHost.idleUntil("title", () -> TestHost.text(inCategory.getView(), R.id.edtTitle).equals("곰 세 마리"));
        Home.tap(inCategory, R.id.txtSend);
        TestHost.idleUntil("saved from a category", () -> TestHost.records(server, "picks").size() == 3 && Home.shownDialog(home, "YoutubeInfo") == null);
        Home.category(home, 0);
        TestHost.idleUntil("PICK row on the recommended menu", () -> Home.count(home, 20) == 4);
        assertEquals("곰 세 마리", Home.title(home, 20, 1));
    }

    /** A shared link sent, then its dialog closed before the server answers: the PICK is saved and the home goes on. */
    @Test
    public void aPickSentThenClosedBeforeTheAnswerIsSavedAndTheHomeGoesOn() throws Exception {
        ChildMainActivity home = Home.start();
        Fragment dlg = share(home, "https://youtu.be/2UTYBBiHNqU");
        TestHost.idleUntil("title from the server", () -> TestHost.text(dlg.getView(), R.id.edtTitle).equals("불이 나면 어떻게 할까"));
        // Send and close are both clicked, and the looper run, while this thread holds the state
        // object's monitor, so anything synchronizing on that object waits until the dialog is
        // already gone.
        synchronized (server.state()) {
            dlg.getView().findViewById(R.id.txtSend).performClick();
            dlg.getView().findViewById(R.id.txtClose).performClick();
            TestHost.idle();
        }
        TestHost.idleUntil("saved", () -> TestHost.records(server, "picks").size() == 1);
        // Idles for about 500 ms of wall-clock time so the late answer reaches a closed dialog;
        // the home must then still show no dialog and its PICK row.
        long end = System.currentTimeMillis() + 500;
        TestHost.idleUntil("the answer", () -> System.currentTimeMillis() > end);
        assertNull(Home.shownDialog(home, "YoutubeInfo"));
        assertEquals("부모의 PICK", Home.label(home, 20));
    }
}
