package kr.co.pelriza.pelriza.video;

import static kr.co.pelriza.pelriza.TestHost.idleFor;
import static kr.co.pelriza.pelriza.video.VideoTest.vis;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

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

    static final String URL = "http://127.0.0.1:1/quiz/clip.mp3";
    static final DataSource CLIP = DataSource.toDataSource(URL);

    /** The state of the player of the quiz's clip (CLIP) that was created last. */
    ShadowMediaPlayer.State clip() {
        return players.stream().map(p -> shadowOf(p)).filter(s -> CLIP.equals(s.getDataSource())).reduce((a, b) -> b).get().getState();
    }

    /** Shows an O/X quiz with a clip over the video screen, running no pending task of the main looper. */
    static DialogFragment show(VideoActivity video) {
        DialogFragment d = SuddenNewQuizDlg.newInstance(1, "Q1", 1, URL, 1, 1, 0);
        d.show(video.getSupportFragmentManager(), "quiz");
        video.getSupportFragmentManager().executePendingTransactions();
        return d;
    }

    /** The quiz's clip loads while the quiz shows and plays once ready; a clip that cannot be opened leaves the quiz shown. */
    @Test
    public void aQuizClipLoadsWhileTheQuizShowsAndOneThatCannotBeOpenedLeavesTheQuiz() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo(1000, CLIP.equals(s) ? 3000 : 0));
        VideoActivity video = v.watchFirst();
        DialogFragment d = show(video);
        assertEquals(ShadowMediaPlayer.State.PREPARING, clip());
        idleFor(3_100);
        assertTrue(clip() == ShadowMediaPlayer.State.STARTED || clip() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
        d.dismiss();

        ShadowMediaPlayer.addException(CLIP, new IOException("unreachable"));
        ShadowMediaPlayer.setCreateListener((p, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        d = show(video);
        assertEquals("Q1", TestHost.text(d.getView(), R.id.txtQuestion));
    }

    /** Closed with back after an answer, the quiz releases its sounds and plays no reward later. */
    @Test
    public void aQuizClosedWithBackReleasesItsSoundsAndPlaysNoLateReward() throws Exception {
        VideoActivity video = v.watchFirst();
        TestHost.idleUntil("playing", () -> v.history().size() == 1);
        players.clear();
        DialogFragment d = show(video);
        d.getView().findViewById(R.id.btnO).performClick();
        d.getDialog().onBackPressed();
        idleFor(3_000);
        assertEquals(0, played(R.raw.quiz_right) + played(R.raw.quiz_cornchip));
        assertTrue(players.stream().allMatch(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.END));
    }
}
