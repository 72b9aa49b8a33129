/*
 * Drives the child's video flow against a local BackendServer seeded from `data`. Each test adds a
 * member and a child, optionally a purchase, starts the server, launches the app logged in, then
 * checks both the screens and the records the server keeps (history, quizlog, favorites,
 * errvideos). The server's state is read under its own lock and deep-copied, because the app's
 * requests write to it while the test reads. Time moves only through idleFor and idleUntil, so
 * every step of playback, such as a countdown, an end screen or an auto-next, is reached by
 * advancing the clock. QuizDialogsTest builds an instance of this class to reuse its setup, fields
 * and helpers.
 */
package kr.co.pelriza.pelriza.video;

import static kr.co.pelriza.pelriza.TestHost.idleFor;
import static kr.co.pelriza.pelriza.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.ServerSocket;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import kr.co.pelriza.pelriza.ChildMainActivity;
import kr.co.pelriza.pelriza.PaymentActivity;
import kr.co.pelriza.pelriza.ProtectingActivity;
import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.SearchActivity;
import kr.co.pelriza.pelriza.TestHost;
import kr.co.pelriza.pelriza.VideoActivity;
import kr.co.pelriza.pelriza.config.ConstValue;
import kr.co.pelriza.pelriza.fragment.SuddenNewQuizDlg;
import kr.co.pelriza.pelriza.fragment.VideoFragment;
import kr.co.pelriza.pelriza.model.ChildObj;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.util.APIClient;
import kr.co.pelriza.pelriza.util.SaveHistory;

/** Watching a video from the child's home: the checkhistory gate, history, the player's overlays. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Each test edits this seed (member, child, purchase, an empty quiz list) before home() starts
     * the server on it. Changes made after that go through server.state().
     */
    final JsonObject data = BackendServer.seed();
    /**
     * Set only by home(); a test that never calls it hands null to TestHost.stop.
     */
    BackendServer server;

    @Before
    public void member() {
        // Member 1 is the account whose login home() stores; the history checks expect child 11 of
        // this member as cidx.
        TestHost.member(data, 1, "mom1@example.com", "pass1234");
        TestHost.child(data, 11, 1, "하늘");
        // ShadowMediaPlayer.MediaInfo takes a duration and a preparation delay, so every media
        // source reports 1000 ms and is ready at once. QuizDialogsTest replaces this provider to
        // delay its clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Runs after every test, including those that never started the server.
     */
    @After
    public void stop() {
        TestHost.stop(server);
    }

    void paid() {
        // The window runs from three days before today to 27 days after, so the purchase is active
        // whatever day the test runs.
        TestHost.purchase(data, 1, 1, "pelriza_month", LocalDate.now().minusDays(3).toString(), LocalDate.now().plusDays(27).toString());
    }

    /** The stored login opens the child's home. */
    ChildMainActivity home() throws Exception {
        // The server starts here, which is why every edit to `data` must come before home() or
        // watchFirst().
        server = TestHost.start(data);
        // Logs in as member 1; the stored login lands on the child's home, hence the cast.
        return (ChildMainActivity) TestHost.launchLoggedIn(1, "mom1@example.com");
    }

    /** Tapping the first video of the home's first row opens the video screen. */
    VideoActivity watchFirst() throws Exception {
        ChildMainActivity home = home();
        RecyclerView row = home.findViewById(R.id.RCV00);
        // More than one item is required so that a next entry exists for the row-navigation
        // checks. The 100 ms idle lets the row lay out its children before getChildAt(0).
        TestHost.idleUntil("first row", () -> row.getAdapter() != null && row.getAdapter().getItemCount() > 1);
        idleFor(100);
        row.getChildAt(0).findViewById(R.id.fram_thumb).performClick();
        // The activity that home started in response to the tap.
        return (VideoActivity) TestHost.next(home);
    }

    /**
     * Copies under the lock so the returned list stays fixed while the app's requests keep adding
     * to it.
     */
    List<JsonObject> history() {
        List<JsonObject> l = new ArrayList<>();
        synchronized (server.state()) {
            for (JsonElement e : server.state().getAsJsonArray("history")) l.add(e.getAsJsonObject().deepCopy());
        }
        return l;
    }

    /**
     * Playback writes one history record at start, with viewst 0, and updates that same record to
     * 1 once the video ends.
     */
    @Test
    public void anEntitledMembersVideoPlaysCountsDownAndIsRecorded() throws Exception {
        paid();
        VideoActivity video = watchFirst();
        // The first history record appears when playback begins.
        TestHost.idleUntil("playing", () -> history().size() == 1);
        JsonObject h = history().get(0);
        assertEquals(11, h.get("cidx").getAsInt());
        assertEquals(0, h.get("viewst").getAsInt());
        // The time label counts down from 60 s. After 10 s it reads 00:50, and the regex also
        // accepts 00:49 for one tick of drift.
        idleFor(10_000);
        assertTrue(text(video, R.id.play_time).matches("00:(49|50)"));
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_box).getVisibility());
        // 10 s plus 51 s passes the 60 s end, so the record's viewst turns to 1 without a second
        // record being added.
        idleFor(51_000);
        TestHost.idleUntil("saved", () -> history().get(0).get("viewst").getAsInt() == 1);
        assertEquals(1, history().size());
    }

    /** With who 4 the player plays in a screen other than the video screen, and a video error is sent with child 0 while the child has no id. */
    @Test
    public void aPlayerHostedOutsideTheVideoScreenPlaysAndItsErrorIsReported() throws Exception {
        // Starts the server and the login; the home activity is reused below as the context for
        // SaveHistory.
        ChildMainActivity home = home();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoFragment player = new VideoFragment();
        player.setState(host, 4);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, player).commitNow();
        // Even outside VideoActivity, starting a video writes a history record, which the next
        // line waits for.
        player.setVideoId("8XmZ0hf-t1b", 1, 0, 1);
        TestHost.idleUntil("history", () -> history().size() == 1);
        idleFor(10_000);
        // The player's clock has moved at least as far as the 10 s of idling.
        assertTrue(player.getCurrentTimeMillis() >= 10_000);

        // An empty ChildObj has no id, so the error report below carries cidx 0.
        CurData.curchild = new ChildObj();
        new SaveHistory(home).putErrorVideo(1, "8XmZ0hf-t1b");
        TestHost.idleUntil("error reported", () -> TestHost.records(server, "errvideos").size() == 1);
        assertEquals(0, TestHost.records(server, "errvideos").get(0).getAsJsonObject().get("cidx").getAsInt());
    }

    @Test
    public void withoutAPurchaseThePayPromptLeadsToPayment() throws Exception {
        // No paid() call here, so member 1 has no purchase.
        VideoActivity video = watchFirst();
        TestHost.idleUntil("pay prompt", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.pbutton) != null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The prompt replaces playback: the video box stays hidden and no history record is
        // written.
        assertEquals(View.GONE, video.findViewById(R.id.video_box).getVisibility());
        assertTrue(history().isEmpty());
        prompt.findViewById(R.id.pbutton).performClick();
        assertEquals(PaymentActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
        // Opening payment also finishes the video screen.
        assertTrue(video.isFinishing());
    }

    /**
     * Static so QuizDialogsTest can import it.
     */
    static int vis(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    /**
     * The last history record belongs to the video started most recently; the navigation tests
     * compare these idx values.
     */
    int lastVidx() {
        List<JsonObject> h = history();
        return h.get(h.size() - 1).get("vidx").getAsInt();
    }

    /** The player's own pause control. */
    static void pause(VideoActivity video) {
        ((VideoFragment) video.getSupportFragmentManager().findFragmentById(R.id.video_frag)).pause();
        // Lets the overlay's view changes run before the caller's assertions.
        idleFor(100);
    }

    @Test
    public void pauseOverlaySkipsMovesInTheRowAndTheEndScreenPlaysTheNextAfterThreeSeconds() throws Exception {
        paid();
        // Replacing the seeded quizzes with an empty array means no quiz dialog covers the end
        // screen in this test.
        data.add("quizzes", new JsonArray());
        VideoActivity video = watchFirst();
        TestHost.idleUntil("playing", () -> history().size() == 1);
        int first = lastVidx();
        idleFor(10_000);
        pause(video);
        // The pause overlay shows skip, hides the auto-next text and hides prev, because the first
        // row item has nothing before it.
        assertEquals(View.VISIBLE, vis(video, R.id.viewend));
        assertEquals(View.VISIBLE, vis(video, R.id.btn_skipnext));
        assertEquals(View.INVISIBLE, vis(video, R.id.txtAutoNext));
        assertEquals(View.GONE, vis(video, R.id.btn_prev));
        assertEquals(View.VISIBLE, vis(video, R.id.btn_next));
        // From 10 s, skip next jumps 30 s ahead to 40 s, leaving 00:20 (or 00:19) and closing the
        // overlay.
        video.findViewById(R.id.btn_skipnext).performClick();
        idleFor(500);
        assertEquals(View.GONE, vis(video, R.id.viewend));
        assertTrue(text(video, R.id.play_time).matches("00:(19|20)"));
        // Skip back returns 30 s, from 40 s to 10 s, so the label shows 00:50 again.
        video.findViewById(R.id.btn_skipprev).performClick();
        idleFor(500);
        assertTrue(text(video, R.id.play_time).matches("00:(49|50)"));

        // Reload resumes from about 10 s rather than restarting. Five seconds later 45 s remain; a
        // restart would show 55.
        video.findViewById(R.id.btn_reload).performClick();
        idleFor(5_000);
        assertTrue(text(video, R.id.play_time).matches("00:(44|45)"));
        pause(video);
        // Next plays the row's following item and adds a second history record.
        video.findViewById(R.id.btn_next).performClick();
        TestHost.idleUntil("next in the row", () -> history().size() == 2);
        int second = lastVidx();
        assertTrue(second != first);
        pause(video);
        // From the second item there is an earlier one, so prev is shown.
        assertEquals(View.VISIBLE, vis(video, R.id.btn_prev));
        video.findViewById(R.id.btn_prev).performClick();
        // Going back writes a new, third record for the first video instead of reusing the old
        // one.
        TestHost.idleUntil("previous in the row", () -> history().size() == 3);
        assertEquals(first, lastVidx());

        // Idling 61 s passes the 60 s end of the third playback, marking its record watched.
        idleFor(61_000);
        TestHost.idleUntil("saved", () -> history().get(2).get("viewst").getAsInt() == 1);
        assertEquals(View.VISIBLE, vis(video, R.id.viewend));
        // The end screen, unlike the pause overlay, shows the auto-next text and hides skip.
        assertEquals(View.VISIBLE, vis(video, R.id.txtAutoNext));
        assertEquals(View.GONE, vis(video, R.id.btn_skipnext));
        RecyclerView related = video.findViewById(R.id.gridview_related);
        TestHost.idleUntil("related", () -> related.getAdapter() != null && related.getAdapter().getItemCount() > 3);
        // About 3 s after the related list loads, the next video starts on its own. It is
        // `second`, so auto-next follows the row, not the related list.
        idleFor(3_100);
        TestHost.idleUntil("auto next", () -> history().size() == 4);
        assertEquals(second, lastVidx());

        pause(video);
        // Closing from the paused overlay finishes the screen with RESULT_OK.
        video.findViewById(R.id.btn_close).performClick();
        assertTrue(video.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
    }

    /** A related video plays from the end screen; next then takes the following entry of the related list. */
    @Test
    public void aRelatedVideoPlaysAndNextContinuesInTheRelatedList() throws Exception {
        paid();
        data.add("quizzes", new JsonArray());
        VideoActivity video = watchFirst();
        TestHost.idleUntil("playing", () -> history().size() == 1);
        // 61 s brings up the end screen with its related list.
        idleFor(61_000);
        RecyclerView related = video.findViewById(R.id.gridview_related);
        TestHost.idleUntil("related", () -> related.getAdapter() != null && related.getAdapter().getItemCount() > 3);
        idleFor(100);
        // Playing the related video at position 1 adds a second history record.
        related.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.fram_thumb).performClick();
        TestHost.idleUntil("related plays", () -> history().size() == 2);
        int rel = lastVidx();
        // Playing a related video loads a new related list; the change of adapter object is how
        // the test detects it.
        RecyclerView.Adapter<?> old = related.getAdapter();
        pause(video);
        TestHost.idleUntil("related of the related", () -> related.getAdapter() != old);
        // Position 2 of the new list is brought on screen so its title can be read before next is
        // pressed.
        related.scrollToPosition(2);
        idleFor(100);
        String title = ((TextView) related.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.textTitle)).getText().toString();
        video.findViewById(R.id.btn_next).performClick();
        TestHost.idleUntil("next related", () -> history().size() == 3);
        int next = lastVidx();
        assertTrue(next != rel);
        // Matches the title read at position 2 with the server's title for the video next actually
        // played.
        synchronized (server.state()) {
            for (JsonElement v : server.state().getAsJsonArray("videos"))
                if (v.getAsJsonObject().get("idx").getAsInt() == next) assertEquals(title, v.getAsJsonObject().get("title").getAsString());
        }
    }

    @Test
    public void theQuizAfterAVideoTakesTheAnswerAndReturnsToTheEndScreenWhoseCloseLeavesTheVideo() throws Exception {
        paid();
        VideoActivity video = watchFirst();
        TestHost.idleUntil("playing", () -> history().size() == 1);
        int vidx = lastVidx();
        idleFor(61_000);
        // The quiz is a fragment tagged "SuddenNewQuiz" that appears after the video's end.
        TestHost.idleUntil("quiz", () -> video.getSupportFragmentManager().findFragmentByTag("SuddenNewQuiz") != null);
        SuddenNewQuizDlg quiz = (SuddenNewQuizDlg) video.getSupportFragmentManager().findFragmentByTag("SuddenNewQuiz");
        JsonObject q = null;
        // Takes the seeded quiz whose vidx is the video just played; if several match, the last
        // one wins.
        synchronized (server.state()) {
            for (JsonElement e : server.state().getAsJsonArray("quizzes"))
                if (e.getAsJsonObject().get("vidx").getAsInt() == vidx) q = e.getAsJsonObject().deepCopy();
        }
        assertEquals(q.get("question").getAsString(), ((TextView) quiz.getView().findViewById(R.id.txtQuestion)).getText().toString());
        // The auto-next text stays hidden while the quiz is open.
        assertEquals(View.INVISIBLE, vis(video, R.id.txtAutoNext));
        // O is logged as answer 1, and correct equals the quiz's answer. An answer of 1 gives
        // correct 1 and an answer of 0 gives correct 0, so O counts as right only when the quiz's
        // answer is 1.
        quiz.getView().findViewById(R.id.btnO).performClick();
        TestHost.idleUntil("answer logged", () -> {
            synchronized (server.state()) {
                return server.state().getAsJsonArray("quizlog").size() == 1;
            }
        });
        synchronized (server.state()) {
            JsonObject log = server.state().getAsJsonArray("quizlog").get(0).getAsJsonObject();
            assertEquals(1, log.get("answer").getAsInt());
            assertEquals(q.get("answer").getAsInt(), log.get("correct").getAsInt());
        }
        // Within 8 s the quiz closes itself and the end screen's auto-next text returns.
        idleFor(8_000);
        assertTrue(video.getSupportFragmentManager().findFragmentByTag("SuddenNewQuiz") == null);
        assertEquals(View.VISIBLE, vis(video, R.id.txtAutoNext));
        // btn_x on the end screen leaves the video.
        video.findViewById(R.id.btn_x).performClick();
        assertTrue(video.isFinishing());
    }

    /** A double tap on a skip button moves 60 s only: the single tap's 30 s seek does not follow and pause the replay. */
    @Test
    public void aDoubleTapSkipMovesOnceAndThePlayKeepsGoing() throws Exception {
        paid();
        VideoActivity video = watchFirst();
        TestHost.idleUntil("playing", () -> history().size() == 1);
        // Pauses at 10 s so the skip buttons are on screen.
        idleFor(10_000);
        pause(video);
        // Two taps 100 ms apart count as a double tap, a 60 s step back.
        video.findViewById(R.id.btn_skipprev).performClick();
        idleFor(100);
        video.findViewById(R.id.btn_skipprev).performClick();
        idleFor(100);
        video.findViewById(R.id.btn_reload).performClick();
        // The overlay is gone and the label reads 00:55 or 00:54, matching about 5 s of play after
        // reload. The assertion message prints the label if the check fails.
        idleFor(5_000);
        assertEquals(View.GONE, vis(video, R.id.viewend));
        assertTrue(text(video, R.id.play_time), text(video, R.id.play_time).matches("00:(54|55)"));
    }

    /** A related page that fails (its loading row shown) leaves the related row as it was, and the list knows it. */
    @Test
    public void aFailedRelatedPageLeavesTheRelatedRowWhole() throws Exception {
        paid();
        VideoActivity video = watchFirst();
        TestHost.idleUntil("playing", () -> history().size() == 1);
        int vidx = lastVidx();
        // Ten copies of the playing video, with idx 300 to 309, are added so the related list
        // fills exactly one 10-item page and asks for another at its end.
        synchronized (server.state()) {
            JsonArray videos = server.state().getAsJsonArray("videos");
            JsonObject same = null;
            for (JsonElement v : videos) if (v.getAsJsonObject().get("idx").getAsInt() == vidx) same = v.getAsJsonObject();
            for (int i = 0; i < 10; i++) {
                JsonObject v = same.deepCopy();
                v.addProperty("idx", 300 + i);
                videos.add(v);
            }
        }
        pause(video);
        RecyclerView related = video.findViewById(R.id.gridview_related);
        TestHost.idleUntil("related", () -> related.getAdapter() != null && related.getAdapter().getItemCount() == 10);
        // Port 0 yields a free port that accepts connections but never answers. The page request
        // for the loading row hangs until the socket closes at the end of the try block.
        try (ServerSocket silent = new ServerSocket(0)) {
            ConstValue.BASE_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            // Showing item 9 and then the loading row at index 10 triggers the request for the
            // next page.
            TestHost.cell(related, 9);
            TestHost.cell(related, 10);
        }
        // The test waits until the HTTP client's dispatcher has no running or queued calls,
        // meaning the page request has ended.
        okhttp3.Dispatcher d = ((okhttp3.OkHttpClient) APIClient.getApiClient().callFactory()).dispatcher();
        TestHost.idleUntil("failed page", () -> d.runningCallsCount() + d.queuedCallsCount() == 0);
        idleFor(1_000);
        // After the failure, the loading row at index 10 is gone.
        assertNull(related.findViewHolderForAdapterPosition(10));
        // Scrolling back over the list still finds the same 10 items.
        TestHost.cell(related, 0);
        TestHost.cell(related, 9);
        assertEquals(10, related.getAdapter().getItemCount());
    }

    /** A results page that fails (an HTTP error, then a failed call) keeps every result shown. */
    @Test
    public void aFailedResultsPageKeepsTheResultsShown() throws Exception {
        ChildMainActivity home = home();
        home.findViewById(R.id.imgSearch).performClick();
        SearchActivity search = (SearchActivity) TestHost.next(home);
        RecyclerView results = search.findViewById(R.id.gridview);
        // The first base URL gets an HTTP error from the real server on an unknown path. The
        // second points at port 1, where the call itself fails.
        for (String broken : new String[] {server.baseUrl() + "x/", "http://127.0.0.1:1/"}) {
            RecyclerView.Adapter<?> old = results.getAdapter();
            ((EditText) search.findViewById(R.id.edtSearch)).setText("펠리자");
            search.findViewById(R.id.btnSearch).performClick();
            // Each round waits for a fresh adapter with a first page of 10, so rounds do not see
            // each other's results.
            TestHost.idleUntil("page 1", () -> results.getAdapter() != old && results.getAdapter().getItemCount() == 10);
            ConstValue.BASE_URL = broken;
            // The toast is cleared so the wait below sees only the toast of this round's failed
            // page.
            ShadowToast.reset();
            // Showing item 9 asks for page 2 through the broken URL.
            String last = text(TestHost.cell(results, 9), R.id.textTitle);
            TestHost.idleUntil("failed page", () -> ShadowToast.getTextOfLatestToast() != null);
            // The URL is restored before the checks and the next round's search.
            ConstValue.BASE_URL = server.baseUrl();
            assertEquals(10, results.getAdapter().getItemCount());
            assertEquals(last, text(TestHost.cell(results, 9), R.id.textTitle));
        }
    }

    @Test
    public void searchSuggestsPagesKeepsFavouritesPlaysAndRefusesAShortKeyword() throws Exception {
        ChildMainActivity home = home();
        home.findViewById(R.id.imgSearch).performClick();
        SearchActivity search = (SearchActivity) TestHost.next(home);
        TextView suggest = search.findViewById(R.id.txtSuggestKeyword);
        // Suggested keywords load from the server when the screen opens.
        TestHost.idleUntil("suggestions", () -> suggest.getText().toString().contains("한글"));
        EditText field = search.findViewById(R.id.edtSearch);
        RecyclerView results = search.findViewById(R.id.gridview);
        // The raw text is three characters but is refused, so the surrounding spaces do not count
        // toward the two-character minimum, and no results are shown.
        field.setText(" 가 ");
        search.findViewById(R.id.btnSearch).performClick();
        assertEquals("검색어는 2글자 이상 입력하세요.", ShadowToast.getTextOfLatestToast());
        assertTrue(results.getAdapter() == null || results.getAdapter().getItemCount() == 0);

        Spanned spans = (Spanned) suggest.getText();
        // Clicking the first suggestion fills the field and runs a search for it.
        spans.getSpans(0, spans.length(), ClickableSpan.class)[0].onClick(suggest);
        assertEquals("한글", field.getText().toString());
        TestHost.idleUntil("keyword results", () -> results.getAdapter() != null && results.getAdapter().getItemCount() > 0);

        field.setText("펠리자");
        search.findViewById(R.id.btnSearch).performClick();
        // Results come in pages of 10; reaching index 9 loads the second page, for 20 in all.
        TestHost.idleUntil("page 1", () -> results.getAdapter().getItemCount() == 10);
        results.scrollToPosition(9);
        idleFor(100);
        TestHost.idleUntil("page 2", () -> results.getAdapter().getItemCount() == 20);

        results.scrollToPosition(0);
        idleFor(100);
        View first = results.findViewHolderForAdapterPosition(0).itemView;
        // The heart on the first result adds one favourite on the server.
        first.findViewById(R.id.layFavorites).performClick();
        TestHost.idleUntil("favourite", () -> {
            synchronized (server.state()) {
                return server.state().getAsJsonArray("favorites").size() == 1;
            }
        });
        // Tapping the thumbnail opens VideoActivity with that video's vidx and the whole 20-item
        // result list as "listOfvideo".
        first.findViewById(R.id.fram_thumb).performClick();
        Intent play = shadowOf(search).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        synchronized (server.state()) {
            assertEquals(server.state().getAsJsonArray("favorites").get(0).getAsJsonObject().get("vidx").getAsInt(), play.getIntExtra("vidx", 0));
        }
        assertEquals(20, ((List<?>) play.getSerializableExtra("listOfvideo")).size());
    }

    /** An expired usage timer (TimerSetting 1) locks the video and search screens as it does the home. */
    @Test
    public void anExpiredTimerShowsTheLockOnTheVideoAndSearchScreens() throws Exception {
        ChildMainActivity home = home();
        // Setting TimerSetting to 1 in the app's "pref.pelriza" preferences marks the usage timer
        // as expired.
        home.getSharedPreferences("pref.pelriza", 0).edit().putInt("TimerSetting", 1).commit();
        home.findViewById(R.id.imgSearch).performClick();
        SearchActivity search = (SearchActivity) TestHost.next(home);
        // Opening search starts ProtectingActivity and resets TimerSetting to 0, so the next line
        // sets it again before the video check.
        assertEquals(ProtectingActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, home.getSharedPreferences("pref.pelriza", 0).getInt("TimerSetting", 1));
        home.getSharedPreferences("pref.pelriza", 0).edit().putInt("TimerSetting", 1).commit();
        // VideoActivity is built directly from these extras, without the home's row, to check its
        // own lock.
        Intent it = new Intent(home, VideoActivity.class).putExtra("videoId", "8XmZ0hf-t1b").putExtra("vidx", 1);
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, it).setup().get();
        assertEquals(ProtectingActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
    }
}
