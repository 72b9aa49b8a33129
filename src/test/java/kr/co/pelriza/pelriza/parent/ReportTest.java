/*
 * Robolectric tests for the parents' report screen (MainActivity), reached by logging in as the
 * email member and tapping report on the child home. data() seeds that member and video 900 with
 * 55 keywords, add() appends history and quizlog rows, and the tests wait on RecyclerView adapter
 * counts as each tab loads. The counts show pages of 50: 51 history or quiz rows, or 55 keywords,
 * first load 50 items, and loading more brings the rest. failThenAgain stops the server in the
 * middle of a list, expects the connection toast, restarts on the same port with the same data and
 * requires the next load-more to fetch the missing page. tab() taps again whenever a switch is
 * refused while a page is loading.
 */
package kr.co.pelriza.pelriza.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import kr.co.pelriza.pelriza.MainActivity;
import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.TestHost;

/** The parents' report: watched videos, learned keywords (paging per row), quizzes. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    private BackendServer server;

    @After
    public void stop() {
        TestHost.stop(server);
    }

    /**
     * kv must alternate key and value; an odd length throws ArrayIndexOutOfBoundsException. Number
     * values are stored as numbers and all others are cast to String, so ("idx", 1, "end", "")
     * gives {"idx":1,"end":""}. The array is created when the key is missing.
     */
    private static void add(JsonObject data, String key, Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] instanceof Number) o.addProperty((String) kv[i], (Number) kv[i + 1]);
            else o.addProperty((String) kv[i], (String) kv[i + 1]);
        if (!data.has(key)) data.add(key, new JsonArray());
        data.getAsJsonArray(key).add(o);
    }

    /**
     * Starts the server with the given data and returns the screen that the report button opens.
     */
    private Activity report(JsonObject data) throws Exception {
        server = TestHost.start(data);
        Activity home = Parents.login("mom@example.com", "password1");
        home.findViewById(R.id.imgReport).performClick();
        return TestHost.next(home);
    }

    /** Taps a tab until done; a tap while a list's next page is still loading is refused, and the user taps again. */
    private static void tab(Activity main, int id, String what, BooleanSupplier done) {
        // Clears toasts first so a busy toast from an earlier tap does not trigger an extra tap.
        ShadowToast.reset();
        main.findViewById(id).performClick();
        TestHost.idleUntil(what, () -> {
            // On the busy toast the test clears it and taps again, then checks the condition in
            // the same poll.
            if ("처리 중 입니다. 잠시만 기다려주세요.".equals(ShadowToast.getTextOfLatestToast())) {
                ShadowToast.reset();
                main.findViewById(id).performClick();
            }
            return done.getAsBoolean();
        });
    }

    /** The email member's data with video 900, whose 55 keywords fill more than one page of a row. */
    private static JsonObject data() {
        JsonObject data = BackendServer.seed();
        Parents.emailMember(data);
        JsonObject video = new JsonObject();
        video.addProperty("idx", 900);
        video.addProperty("url", "abcdefghijk");
        video.addProperty("title", "숫자 세기");
        video.addProperty("stitle", "수학 1편");
        video.addProperty("cate", "ma");
        JsonArray keywords = new JsonArray();
        // Keywords run from "수0" to "수54", which is more than one page of 50.
        for (int i = 0; i < 55; i++) keywords.add("수" + i);
        video.add("keywords", keywords);
        data.getAsJsonArray("videos").add(video);
        return data;
    }

    @Test
    public void reportShowsWatchedVideosKeywordRowsThatPageAndQuizzes() throws Exception {
        JsonObject data = data();
        // Child 11 has one finished viewing of video 900 and one unfinished viewing, plus one
        // correct and one wrong quiz answer.
        add(data, "history", "idx", 1, "cidx", 11, "vidx", 900, "start", "2024-03-01 10:00:00", "end", "2024-03-01 10:05:00", "viewst", 1);
        add(data, "history", "idx", 2, "cidx", 11, "vidx", 2, "start", "2024-03-02 10:00:00", "end", "", "viewst", 0);
        add(data, "quizlog", "idx", 1, "cidx", 11, "sidx", 1, "vidx", 1, "answer", 1, "correct", 1, "time", "2024-03-01 10:06:00");
        add(data, "quizlog", "idx", 2, "cidx", 11, "sidx", 2, "vidx", 1, "answer", 1, "correct", 0, "time", "2024-03-01 10:07:00");
        Activity main = report(data);
        assertTrue(main instanceof MainActivity);

        RecyclerView videos = main.findViewById(R.id.rcv_video);
        TestHost.idleUntil("video report", () -> videos.getAdapter() != null && videos.getAdapter().getItemCount() == 2);
        String shown = TestHost.text(videos);
        assertTrue(shown, shown.contains("숫자 세기") && shown.contains("시청완료") && shown.contains("2024-03-01"));

        RecyclerView row = main.findViewById(R.id.rcv_keyword0);
        // At least 50 items means the first page of the first keyword row has arrived.
        tab(main, R.id.btnKeyword, "keyword report", () -> row.getAdapter() != null && row.getAdapter().getItemCount() >= 50);
        assertEquals("하늘 어린이가 학습한 개념을 확인해보세요.", ((TextView) main.findViewById(R.id.txtKeywordTitle)).getText().toString());
        assertEquals("수학", ((TextView) main.findViewById(R.id.txtLabel0)).getText().toString());
        // Only one category has keywords, so the second row stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.layList1).getVisibility());
        View chip = row.getChildAt(0).findViewById(R.id.btnKeyword);
        assertEquals(0xff46cdac, ((GradientDrawable) chip.getBackground()).getColor().getDefaultColor());
        // Each poll scrolls to the last item to trigger a load-more, until all 55 keywords are in
        // the row.
        TestHost.idleUntil("second keyword page", () -> {
            row.scrollToPosition(row.getAdapter().getItemCount() - 1);
            return row.getAdapter().getItemCount() == 55;
        });

        RecyclerView quiz = main.findViewById(R.id.rcv_quiz);
        tab(main, R.id.btnQuiz, "quiz report", () -> quiz.getAdapter() != null && quiz.getAdapter().getItemCount() == 2);
        shown = TestHost.text(quiz);
        assertTrue(shown, shown.contains("정답") && shown.contains("오답") && shown.contains("'ㄱ'은 자음이에요."));
    }

    /** A list's next page fails at the network level; with the server back, the next load-more asks for that page. */
    private void failThenAgain(JsonObject data, RecyclerView list, Runnable loadMore, int all) {
        // The port is kept so the restarted server answers at the address the app already uses.
        int port = server.port();
        server.stop();
        ShadowToast.reset();
        // Scrolling to the end while the server is down triggers a load-more that fails at the
        // network level.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestHost.idleUntil("failed page", () -> "서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.".equals(ShadowToast.getTextOfLatestToast()));
        server = BackendServer.start(port, data);
        // The load-more is called directly to prove that the failed page is requested again and
        // not skipped.
        loadMore.run();
        TestHost.idleUntil("the page again", () -> list.getAdapter().getItemCount() == all);
    }

    @Test
    public void aNextPageThatFailedIsAskedForAgainInEachTab() throws Exception {
        JsonObject data = data();
        // 51 rows of each kind give a full first page of 50 and a second page of 1.
        for (int i = 1; i <= 51; i++) {
            add(data, "history", "idx", i, "cidx", 11, "vidx", 900, "start", "2024-03-01 10:00:00", "end", "2024-03-01 10:05:00", "viewst", 1);
            add(data, "quizlog", "idx", i, "cidx", 11, "sidx", 1, "vidx", 1, "answer", 1, "correct", 1, "time", "2024-03-01 10:06:00");
        }
        MainActivity main = (MainActivity) report(data);
        RecyclerView videos = main.findViewById(R.id.rcv_video);
        TestHost.idleUntil("video report", () -> videos.getAdapter() != null && videos.getAdapter().getItemCount() == 50);
        failThenAgain(data, videos, main::loadMore_video, 51);
        RecyclerView row = main.findViewById(R.id.rcv_keyword0);
        tab(main, R.id.btnKeyword, "keyword report", () -> row.getAdapter() != null && row.getAdapter().getItemCount() == 50);
        failThenAgain(data, row, () -> main.loadMore_keyword(0), 55);
        RecyclerView quiz = main.findViewById(R.id.rcv_quiz);
        tab(main, R.id.btnQuiz, "quiz report", () -> quiz.getAdapter() != null && quiz.getAdapter().getItemCount() == 50);
        failThenAgain(data, quiz, main::loadMore_quiz, 51);
    }

    @Test
    public void withNoChildEachTabSaysSo() throws Exception {
        JsonObject data = BackendServer.seed();
        // The member has no child, so every tab should show the no-child message.
        TestHost.member(data, 1, "mom@example.com", "password1");
        MainActivity main = (MainActivity) report(data);
        // The condition is always true, so this only runs pending work once before the text is
        // read.
        TestHost.idleUntil("settled", () -> true);
        assertEquals("등록된 아이가 없습니다.", ((TextView) main.findViewById(R.id.txtVideoEmpty)).getText().toString());
        // The message is expected as soon as the tab is tapped, without waiting for any load.
        main.findViewById(R.id.btnKeyword).performClick();
        assertEquals("등록된 아이가 없습니다.", ((TextView) main.findViewById(R.id.txtKeywordEmpty)).getText().toString());
        main.findViewById(R.id.btnQuiz).performClick();
        assertEquals("등록된 아이가 없습니다.", ((TextView) main.findViewById(R.id.txtQuizEmpty)).getText().toString());
    }
}
