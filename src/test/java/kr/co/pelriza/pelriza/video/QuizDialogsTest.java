package kr.co.pelriza.pelriza.video;

import static kr.co.pelriza.pelriza.TestHost.idleFor;
import static kr.co.pelriza.pelriza.video.VideoTest.vis;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.TestHost;
import kr.co.pelriza.pelriza.VideoActivity;
import kr.co.pelriza.pelriza.fragment.SuddenNewQuizDlg;
import kr.co.pelriza.pelriza.fragment.SuddenNewQuizEnDlg;
import kr.co.pelriza.pelriza.fragment.SuddenQuizDlg;

/** The quiz dialogs: the sound of an answer, the answer judged by the server, the way back to the end screen. */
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

    /** Nothing in the app shows these two: each is shown as VideoActivity.chkVideoEnd shows SuddenNewQuizDlg. */
    @Test
    public void theEnglishAndTheSpokenQuizRecordTheAnswerAndReturnToTheEndScreen() throws Exception {
        JsonArray others = new JsonArray();
        for (JsonElement e : v.data.getAsJsonArray("quizzes")) if (e.getAsJsonObject().get("vidx").getAsInt() != 1) others.add(e);
        v.data.add("quizzes", others);
        ShadowTextToSpeech.addLanguageAvailability(Locale.KOREAN);
        VideoActivity video = v.watchFirst();
        TestHost.idleUntil("playing", () -> v.history().size() == 1);
        assertEquals(1, v.lastVidx());
        idleFor(61_000);
        TestHost.idleUntil("end screen", () -> vis(video, R.id.viewend) == View.VISIBLE);

        JsonObject en = quiz(2);
        video.stopRunnable();
        video.bQuizCheck = 1;
        SuddenNewQuizEnDlg enDlg = SuddenNewQuizEnDlg.newInstance(2, en.get("question").getAsString(), en.get("answer").getAsInt(),
                v.server.baseUrl() + "userfolder/quiz_snd/quiz.wav", en.get("vidx").getAsInt(), en.get("difficulty").getAsInt());
        enDlg.show(video.getSupportFragmentManager(), "SuddenNewQuizEn");
        video.showVideoEnd(1, 0, 1);
        idleFor(100);
        assertEquals(en.get("question").getAsString(), ((TextView) enDlg.getView().findViewById(R.id.txtQuestion)).getText().toString());
        enDlg.getView().findViewById(R.id.btnRec).performClick();
        JsonObject log = lastLog(1);
        assertEquals(2, log.get("sidx").getAsInt());
        assertEquals(en.get("answer").getAsInt() == 0 ? 1 : 0, log.get("correct").getAsInt());
        idleFor(3_000);
        assertEquals(1, played(R.raw.quiz_right));
        idleFor(8_000);
        assertNull(video.getSupportFragmentManager().findFragmentByTag("SuddenNewQuizEn"));
        assertEquals(View.VISIBLE, vis(video, R.id.viewend));

        JsonObject ko = quiz(3);
        SuddenQuizDlg koDlg = SuddenQuizDlg.newInstance(3, ko.get("question").getAsString(), ko.get("answer").getAsInt());
        koDlg.show(video.getSupportFragmentManager(), "SuddenQuiz");
        video.showVideoEnd(1, 0, 1);
        idleFor(100);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idleFor(1_500);
        assertEquals(ko.get("question").getAsString(), shadowOf(tts).getLastSpokenText());
        koDlg.getView().findViewById(ko.get("answer").getAsInt() == 1 ? R.id.btnO : R.id.btnX).performClick();
        assertTrue(shadowOf(tts).isShutdown());
        log = lastLog(2);
        assertEquals(3, log.get("sidx").getAsInt());
        assertEquals(1, log.get("correct").getAsInt());
        assertEquals(2, played(R.raw.quiz_right));
        koDlg.getView().findViewById(R.id.btnClose).performClick();
        idleFor(100);
        assertNull(video.getSupportFragmentManager().findFragmentByTag("SuddenQuiz"));
        assertEquals(View.VISIBLE, vis(video, R.id.viewend));
        assertFalse(video.isFinishing());
    }
}
