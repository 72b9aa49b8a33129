/*
 * Toggles a favourite from row 0, cell 2. The server records one favourite, row 1 appears with
 * that video alone, and both cells show the delete heart. Tapping the heart in row 1 removes the
 * record, hides row 1 and puts row 0's add heart back.
 */
package kr.co.pelriza.pelriza.home;

import static org.junit.Assert.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import backend.*;
import kr.co.pelriza.pelriza.*;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    private final BackendServer server = TestHost.start(Home.data(1));

    @After
    public void stop() {
        TestHost.stop(server);
    }

    @Test
    public void theHeartAddsToTheFavouritesRowAndTappingAgainThereRemovesItEverywhere() throws Exception {
        ChildMainActivity home = Home.start();
        String title = Home.title(home, 0, 2);
        assertEquals(R.drawable.add_favorite_ico, Home.heart(home, 0, 2));
        assertFalse(Home.shown(home, 1));

        // Waits on the server's records first and on the screen second, since the answer comes
        // back on another thread before the row updates.
        Home.click(home, 0, 2, R.id.layFavorites);
        TestHost.idleUntil("favourite recorded", () -> TestHost.records(server, "favorites").size() == 1);
        TestHost.idleUntil("favourites row", () -> Home.shown(home, 1));
        assertEquals(1, Home.count(home, 1));
        assertEquals(title, Home.title(home, 1, 0));
        assertEquals(R.drawable.del_favorite_ico, Home.heart(home, 0, 2));
        assertEquals(R.drawable.del_favorite_ico, Home.heart(home, 1, 0));

        // Removing from the favourites row must also reset the heart on the same video in row 0.
        Home.click(home, 1, 0, R.id.layFavorites);
        TestHost.idleUntil("favourite removed", () -> TestHost.records(server, "favorites").size() == 0);
        TestHost.idleUntil("favourites row hidden", () -> !Home.shown(home, 1));
        assertEquals(0, Home.count(home, 1));
        assertEquals(R.drawable.add_favorite_ico, Home.heart(home, 0, 2));
    }
}
