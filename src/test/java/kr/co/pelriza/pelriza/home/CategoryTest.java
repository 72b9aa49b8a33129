/*
 * Exercises the home screen's category menu for one child, starting from the 한글 rows. Choosing
 * entry 12 (부모의 PICK) first opens the parents' gate, the "Protect" dialog. A wrong answer keeps
 * the gate and the 한글 rows, and closing the gate leaves the category unchanged. The right answer
 * switches to the PICK rows and shows row 20. After the gate has been passed, going to another
 * category and back to PICK skips it.
 */
package kr.co.pelriza.pelriza.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.widget.*;
import androidx.fragment.app.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import backend.*;
import kr.co.pelriza.pelriza.*;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
    private final BackendServer server = TestHost.start(Home.data(1));

    @After
    public void stop() {
        TestHost.stop(server);
    }

    @Test
    public void aCategorySwitchesTheRowsAndPickAsksTheGateFirst() throws Exception {
        ChildMainActivity home = Home.start();
        TextView category = home.findViewById(R.id.txtCategory);

        // Home.category returns the menu only while it is still shown, so null here means a plain
        // category pick closed it.
        assertNull(Home.category(home, 1));
        TestHost.idleUntil("한글 rows", () -> Home.label(home, 0).equals("한글 전체"));
        assertEquals("한글", category.getText().toString());
        assertFalse(Home.shown(home, 20));
        assertFalse(home.findViewById(R.id.layLabelInfo).isShown());

        Home.category(home, 12);
        Fragment gate = Home.shownDialog(home, "Protect");
        assertNotNull(gate);
        // With false, answer types "00" on the keypad instead of the product.
        TestHost.answer(gate.getView(), false);
        assertEquals("정답 입력이 잘못되었습니다.\n다시 한번 입력해 주세요.", ShadowToast.getTextOfLatestToast());
        assertNotNull(Home.shownDialog(home, "Protect"));
        assertEquals("한글 전체", Home.label(home, 0));

        gate.getView().findViewById(R.id.btnClose).performClick();
        assertNull(Home.shownDialog(home, "Protect"));
        // A cancelled result from the search screen, followed by settle, must still leave the 한글
        // category in place after the gate was closed.
        home.findViewById(R.id.imgSearch).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), android.app.Activity.RESULT_CANCELED, null);
        Home.settle(home);
        assertEquals("a closed gate leaves the category", "한글 전체", Home.label(home, 0));
        assertEquals("한글", category.getText().toString());
        // Closing the gate does not count as passing it, so choosing PICK again asks again.
        Home.category(home, 12);
        gate = Home.shownDialog(home, "Protect");
        assertNotNull(gate);

        // With true, answer types the product of txtNumber1 and txtNumber2 as two digits, tens
        // first.
        TestHost.answer(gate.getView(), true);
        assertNull(Home.shownDialog(home, "Protect"));
        TestHost.idleUntil("PICK rows", () -> Home.label(home, 0).equals("한글"));
        assertEquals("부모의 PICK", category.getText().toString());
        assertTrue(Home.shown(home, 20));
        assertEquals("유튜브에서 영상 불러오기", Home.title(home, 20, 0));
        assertEquals(R.drawable.add_favorite_ico, Home.heart(home, 0, 0));

        Home.category(home, 0);
        TestHost.idleUntil("recommended rows", () -> Home.label(home, 0).equals("펠리자 추천 콘텐츠"));
        // This time no gate is expected, because it was already passed on this screen.
        Home.category(home, 12);
        assertNull(Home.shownDialog(home, "Protect"));
        TestHost.idleUntil("PICK again without the gate", () -> Home.label(home, 0).equals("한글"));
    }
}
