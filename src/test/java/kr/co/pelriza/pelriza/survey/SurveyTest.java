/*
 * Tests the survey screens reached from the report screen of member 5's child 11. openReport logs
 * in, opens the report and keeps it in the report field. open() picks an entry from the report's
 * survey list dialog and waits for the questions. answerAll gives the same answer on every page
 * until the screen finishes, then returns the server's last saved survey record with a pages count
 * added. The tests check what judgeobj holds for each survey kind, the parenting result screen,
 * and the screens' behavior when loading questions fails.
 */
package kr.co.pelriza.pelriza.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import kr.co.pelriza.pelriza.ParentingActivity;
import kr.co.pelriza.pelriza.ParentingResultActivity;
import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.SurveyActivity;
import kr.co.pelriza.pelriza.TendencyActivity;
import kr.co.pelriza.pelriza.TestHost;
import kr.co.pelriza.pelriza.config.ConstValue;

/** The five surveys, opened from the report's survey list, answered page by page and saved; the parenting result screen. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
    private final JsonObject data = BackendServer.seed();
    private BackendServer server;
    /**
     * The report activity that open() starts surveys from and that answerAll hands results back
     * to.
     */
    private Activity report;

    @Before
    public void openReport() throws Exception {
        TestHost.member(data, 5, "mom5@example.com", "password5");
        TestHost.child(data, 11, 5, "하늘");
        server = TestHost.start(data);
        Activity home = TestHost.launchLoggedIn(5, "mom5@example.com");
        home.findViewById(R.id.imgReport).performClick();
        report = TestHost.next(home);
    }

    @After
    public void stop() {
        TestHost.stop(server);
    }

    /** Picks `item` in the report's survey list; returns the survey it opens once its questions are shown. */
    private Activity open(int item, Class<? extends Activity> type) {
        report.findViewById(R.id.btnSurvey).performClick();
        // Idles so the survey list dialog is showing before its list view is used.
        TestHost.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        Activity activity = TestHost.next(report);
        assertEquals(type, activity.getClass());
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The pager gets its adapter once the questions arrive, so its presence means a page can
        // be answered.
        TestHost.idleUntil("questions", () -> pager.getAdapter() != null);
        return activity;
    }

    /**
     * Answers the current page with its button `id` (or the seek bar's right end) until the screen saves and closes, hands its
     * result back to the report (which stays open), and returns the last record the server saved with the pages answered.
     */
    private JsonObject answerAll(Activity activity, int id) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        int pages = 0;
        while (!activity.isFinishing()) {
            // The child view at the current item's index is taken as the page on screen.
            View page = pager.getChildAt(pager.getCurrentItem());
            SeekBar bar = page.findViewById(R.id.seekBarScale);
            // Pages with a scale are answered by setting the seek bar to 4; other pages get a
            // click on the button id the caller passed.
            if (bar != null) bar.setProgress(4);
            else page.findViewById(id).performClick();
            pages++;
            // Each answer either brings a different page view or, on the last page, saves and
            // finishes; waiting for either makes pages equal the number of answers given.
            TestHost.idleUntil("next page or save", () -> activity.isFinishing() || pager.getChildAt(pager.getCurrentItem()) != page);
        }
        assertEquals("검사 결과가 저장되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(100, shadowOf(activity).getResultCode());
        // Delivers result code 100 to the report as if the survey returned; the report must stay
        // open.
        shadowOf(report).receiveResult(activity.getIntent(), 100, null);
        assertFalse(report.isFinishing());
        JsonArray surveys = TestHost.records(server, "surveys");
        JsonObject saved = surveys.get(surveys.size() - 1).getAsJsonObject();
        // The count is stored on the record object itself, so callers read it as pages.
        saved.addProperty("pages", pages);
        return saved;
    }

    @Test
    public void adaptiveSurveySavesAfter24Answers() {
        // Item 0 is the adaptive survey; answering btn_3 on every page saves after 24 answers, and
        // qans keeps one answer per page as a comma-separated list.
        JsonObject saved = answerAll(open(0, SurveyActivity.class), R.id.btn_3);
        assertEquals(24, saved.get("pages").getAsInt());
        assertEquals("survey", saved.get("kind").getAsString());
        assertEquals(1, saved.get("round").getAsInt());
        assertEquals(11, saved.get("cidx").getAsInt());
        JsonObject judge = saved.getAsJsonObject("judgeobj");
        assertEquals(24, judge.get("totcnt").getAsInt());
        assertEquals(24, judge.get("qans").getAsString().split(",").length);
        assertEquals(6, judge.getAsJsonObject("mi").get("ln").getAsInt());
        assertEquals(8, judge.getAsJsonObject("pt").get("EI").getAsInt());
        assertTrue(judge.get("totpk").getAsInt() > 0);
    }

    @Test
    public void intelligenceAndPersonalitySurveysSaveEveryPage() {
        String[] titles = {"하늘 다중지능 추가 검사", "하늘 성향 검사"};
        // Items 1 and 2 open SurveyActivity titled with the child's name; each save adds one
        // record, so the count equals item after each pass.
        for (int item = 1; item <= 2; item++) {
            Activity activity = open(item, SurveyActivity.class);
            assertEquals(titles[item - 1], ((AppCompatActivity) activity).getSupportActionBar().getTitle().toString());
            JsonObject saved = answerAll(activity, R.id.btn_3);
            assertEquals(item, TestHost.records(server, "surveys").size());
            assertEquals(saved.get("pages").getAsInt(), saved.getAsJsonObject("judgeobj").get("totcnt").getAsInt());
        }
    }

    @Test
    public void tendencySavesEveryAnswerByCategory() {
        // Item 3 opens TendencyActivity, answered with toggle04 on each of its 10 pages.
        JsonObject saved = answerAll(open(3, TendencyActivity.class), R.id.toggle04);
        assertEquals(10, saved.get("pages").getAsInt());
        JsonObject judge = saved.getAsJsonObject("judgeobj");
        assertEquals(10, judge.get("totcnt").getAsInt());
        assertEquals(4, judge.getAsJsonObject("ad").get("1").getAsInt());
    }

    @Test
    public void parentingSavesTheCodesAndShowsTheStyleTheServerJudged() {
        // Item 4 opens ParentingActivity; after saving, it starts the result screen for the style
        // the server judged, C here, whose web view loads parentinginfo with mc set to that code.
        Activity activity = open(4, ParentingActivity.class);
        JsonObject saved = answerAll(activity, R.id.answer_3);
        JsonObject judge = saved.getAsJsonObject("judgeobj");
        assertEquals(6, judge.get("totcnt").getAsInt());
        assertEquals(6, judge.getAsJsonObject("cs").size());
        assertEquals("C", saved.get("result").getAsString());
        Activity result = TestHost.next(activity);
        assertEquals("민주적/균형잡힌 양육태도", ((TextView) result.findViewById(R.id.txtKoParentingResult)).getText().toString());
        assertEquals(server.baseUrl() + "parentinginfo/?mc=C", shadowOf((WebView) result.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void aFailedQuestionLoadIsShownAndNextWaitsForQuestions() {
        // Pointing BASE_URL under x/ after the report is open makes the question requests fail.
        ConstValue.BASE_URL = server.baseUrl() + "x/";
        int[] items = {0, 3, 4};
        for (int item : items) {
            report.findViewById(R.id.btnSurvey).performClick();
            TestHost.idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
            Activity activity = TestHost.next(report);
            // A hidden progress bar marks the end of the failed load; next is clicked after the
            // failure toast and must not close the screen that has no questions.
            TestHost.idleUntil("load failed", () -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("서버연결에 실패하였습니다."));
            activity.findViewById(R.id.lyt_next).performClick();
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void parentingResultShowsTheOtherStyles() {
        // Each style pairs a code with the label the screen must show; images holds the expected
        // drawable for the same index.
        String[][] styles = {{"A", "허용적 양육태도"}, {"B", "권위주의적 양육태도"}};
        int[] images = {R.drawable.pps250, R.drawable.aps250};
        for (int i = 0; i < 2; i++) {
            // Started directly with the parenting_result extra, without a survey before it.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParentingResultActivity.class).putExtra("parenting_result", styles[i][0]);
            Activity activity = Robolectric.buildActivity(ParentingResultActivity.class, intent).setup().get();
            assertEquals(styles[i][1], ((TextView) activity.findViewById(R.id.txtKoParentingResult)).getText().toString());
            assertEquals(images[i], shadowOf(((ImageView) activity.findViewById(R.id.imgParentingResult)).getDrawable()).getCreatedFromResId());
            assertEquals(server.baseUrl() + "parentinginfo/?mc=" + styles[i][0], shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        }
    }
}
