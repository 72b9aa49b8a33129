/*
 * Tests the home rows with 10 extra copies of the seeded videos. Row 0 holds 50 cells, empty rows
 * are hidden, and PICK row 20 always shows one "load from YouTube" cell. Scrolling to row 0's end
 * loads a second page, bringing it to 54. The other test stops the server before that page load
 * and checks that the 50 shown videos stay, with a connection toast.
 */
package kr.co.pelriza.pelriza.home;

import static org.junit.Assert.*;
import com.google.gson.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import backend.*;
import kr.co.pelriza.pelriza.*;

@RunWith(RobolectricTestRunner.class)
public class HomeRowsTest {
    private BackendServer server;

    @After
    public void stop() {
        TestHost.stop(server);
    }

    /**
     * Copies the first 10 seeded videos under new idx 100 to 109, so the server holds more than
     * one page; the seed must have at least 10 videos.
     */
    private JsonObject moreVideos() {
        JsonObject data = Home.data(1);
        JsonArray videos = data.getAsJsonArray("videos");
        for (int i = 0; i < 10; i++) {
            JsonObject v = videos.get(i).getAsJsonObject().deepCopy();
            v.addProperty("idx", 100 + i);
            videos.add(v);
        }
        return data;
    }

    @Test
    public void aFailedPageLoadKeepsTheVideosTheRowShows() throws Exception {
        JsonObject data = moreVideos();
        server = TestHost.start(data);
        ChildMainActivity home = Home.start();
        Home.settle(home);
        String last = data.getAsJsonArray("videos").get(5).getAsJsonObject().get("title").getAsString();
        // The port is kept so the server can be restarted on it at the end, leaving @After a
        // running server to stop.
        int port = server.port();
        server.stop();
        Home.settle(home);
        // Scrolling to the last cell starts the next page's request, which now fails because the
        // server is down.
        Home.cell(home, 0, 49);
        Home.settle(home);
        assertEquals("서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(50, Home.count(home, 0));
        assertEquals(last, Home.title(home, 0, 49));
        server = BackendServer.start(port, data);
    }

    @Test
    public void homeShowsLabelledRowsHidesEmptyOnesKeepsPickRowAndPagesARowAtItsEnd() throws Exception {
        server = TestHost.start(moreVideos());
        ChildMainActivity home = Home.start();

        assertEquals("펠리자 추천 콘텐츠", Home.label(home, 0));
        assertTrue(Home.shown(home, 0));
        assertEquals(50, Home.count(home, 0));
        assertEquals("인기 TOP100", Home.label(home, 2));
        assertTrue(Home.shown(home, 2));
        assertFalse(Home.shown(home, 1));
        assertFalse(Home.shown(home, 4));
        assertFalse(Home.shown(home, 19));

        assertTrue(Home.shown(home, 20));
        assertEquals("부모의 PICK", Home.label(home, 20));
        assertEquals(1, Home.count(home, 20));
        assertEquals("유튜브에서 영상 불러오기", Home.title(home, 20, 0));

        Home.settle(home);
        Home.cell(home, 0, 49);
        // The second page adds 4, so row 0 grows from 50 to 54. Scrolling to cell 53 must not load
        // a third page.
        TestHost.idleUntil("page 2 of row 0", () -> Home.count(home, 0) == 54);
        Home.cell(home, 0, 53);
        assertEquals(54, Home.count(home, 0));
    }
}
