package kr.co.pelriza.pelriza.video;

import static kr.co.pelriza.pelriza.TestHost.idleFor;
import static kr.co.pelriza.pelriza.video.VideoTest.vis;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.TestHost;
import kr.co.pelriza.pelriza.VideoActivity;
import kr.co.pelriza.pelriza.fragment.SuddenNewQuizDlg;

/** The O/X quiz that VideoActivity shows at a video's end: the sound of an answer, the answer judged by the server, the way back to the end screen. */
@RunWith(RobolectricTestRunner.class)
public class QuizDialogsTest {
    final VideoTest v = new VideoTest();
    final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        v.member();
        v.paid();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void stop() {
        v.stop();
    }

    /** How many players of the app's own clip (R.raw) have been started. */
    long played(int raw) {
        return players.stream().map(p -> shadowOf(p)).filter(s -> s.getSourceResId() == raw
                && (s.getState() == ShadowMediaPlayer.State.STARTED || s.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED)).count();
    }

    JsonObject quiz(int idx) {
        for (JsonElement e : v.data.getAsJsonArray("quizzes")) if (e.getAsJsonObject().get("idx").getAsInt() == idx) return e.getAsJsonObject();
        return null;
    }

    JsonObject lastLog(int n) throws Exception {
        TestHost.idleUntil("answer logged", () -> {
            synchronized (v.server.state()) {
                return v.server.state().getAsJsonArray("quizlog").size() == n;
            }
        });
        synchronized (v.server.state()) {
            return v.server.state().getAsJsonArray("quizlog").get(n - 1).getAsJsonObject().deepCopy();
        }
    }

    @Test
    public void theOXQuizPlaysTheWrongSoundForAWrongAnswer() throws Exception {
        VideoActivity video = v.watchFirst();
        TestHost.idleUntil("playing", () -> v.history().size() == 1);
        idleFor(61_000);
        TestHost.idleUntil("quiz", () -> video.getSupportFragmentManager().findFragmentByTag("SuddenNewQuiz") != null);
        SuddenNewQuizDlg dlg = (SuddenNewQuizDlg) video.getSupportFragmentManager().findFragmentByTag("SuddenNewQuiz");
        JsonObject q = quiz(v.lastVidx());
        dlg.getView().findViewById(q.get("answer").getAsInt() == 1 ? R.id.btnX : R.id.btnO).performClick();
        assertEquals(1, played(R.raw.quiz_wrong));
        assertEquals(0, played(R.raw.quiz_right));
        assertEquals(0, lastLog(1).get("correct").getAsInt());
        idleFor(8_000);
        assertNull(video.getSupportFragmentManager().findFragmentByTag("SuddenNewQuiz"));
        assertEquals(View.VISIBLE, vis(video, R.id.txtAutoNext));
    }
}
