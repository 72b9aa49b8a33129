package kr.co.pelriza.pelriza.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import kr.co.pelriza.pelriza.ParentingActivity;
import kr.co.pelriza.pelriza.ParentingResultActivity;
import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.SurveyActivity;
import kr.co.pelriza.pelriza.TendencyActivity;
import kr.co.pelriza.pelriza.TestHost;
import kr.co.pelriza.pelriza.model.ChildObj;
import kr.co.pelriza.pelriza.model.CurData;

/** The three surveys, answered page by page and saved, and the parenting result screen. */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {
    private final JsonObject data = BackendServer.seed();
    private BackendServer server;

    @Before
    public void login() {
        TestHost.member(data, 5, "mom5@example.com", "password5");
        TestHost.child(data, 11, 5, "하늘");
        server = TestHost.start(data);
        TestHost.storeLogin(5, "mom5@example.com");
        CurData.setCurchild(new ChildObj(11, 5, "하늘", "mom5@example.com", "1", "1", "2019", "2019-05-05", "", "2024-01-01", 0, 0, 0, 0, 0, "", true));
    }

    @After
    public void stop() {
        TestHost.stop(server);
    }

    private Activity open(Class<? extends Activity> type, Intent intent) {
        Activity activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        TestHost.idleUntil("questions", () -> pager.getAdapter() != null);
        return activity;
    }

    /** Answers the current page with its button `id` (or the seek bar's right end) until the screen saves and closes. */
    private JsonObject answerAll(Activity activity, int id) {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        int pages = 0;
        while (!activity.isFinishing()) {
            View page = pager.getChildAt(pager.getCurrentItem());
            SeekBar bar = page.findViewById(R.id.seekBarScale);
            if (bar != null) bar.setProgress(4);
            else page.findViewById(id).performClick();
            pages++;
            TestHost.idleUntil("next page or save", () -> activity.isFinishing() || pager.getChildAt(pager.getCurrentItem()) != page);
        }
        assertEquals("검사 결과가 저장되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(100, shadowOf(activity).getResultCode());
        synchronized (server.state()) {
            JsonObject saved = server.state().getAsJsonArray("surveys").get(0).getAsJsonObject().deepCopy();
            saved.addProperty("pages", pages);
            return saved;
        }
    }

    @Test
    public void adaptiveSurveySavesAfter24Answers() {
        Activity activity = open(SurveyActivity.class, new Intent().putExtra("surveyst", 1));
        JsonObject saved = answerAll(activity, R.id.btn_3);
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
    public void tendencySavesEveryAnswerByCategory() {
        Activity activity = open(TendencyActivity.class, new Intent());
        JsonObject saved = answerAll(activity, R.id.toggle04);
        assertEquals(10, saved.get("pages").getAsInt());
        JsonObject judge = saved.getAsJsonObject("judgeobj");
        assertEquals(10, judge.get("totcnt").getAsInt());
        assertEquals(4, judge.getAsJsonObject("ad").get("1").getAsInt());
    }

    @Test
    public void parentingSavesTheCodesAndTheServerJudges() {
        Activity activity = open(ParentingActivity.class, new Intent());
        JsonObject saved = answerAll(activity, R.id.answer_3);
        JsonObject judge = saved.getAsJsonObject("judgeobj");
        assertEquals(6, judge.get("totcnt").getAsInt());
        assertEquals(6, judge.getAsJsonObject("cs").size());
        assertEquals("C", saved.get("result").getAsString());
    }

    @Test
    public void parentingResultShowsEachStyle() {
        String[][] styles = {{"A", "허용적 양육태도"}, {"B", "권위주의적 양육태도"}, {"C", "민주적/균형잡힌 양육태도"}};
        int[] images = {R.drawable.pps250, R.drawable.aps250, R.drawable.bps250};
        for (int i = 0; i < 3; i++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParentingResultActivity.class).putExtra("parenting_result", styles[i][0]);
            Activity activity = Robolectric.buildActivity(ParentingResultActivity.class, intent).setup().get();
            assertEquals(styles[i][1], ((TextView) activity.findViewById(R.id.txtKoParentingResult)).getText().toString());
            assertEquals(images[i], shadowOf(((ImageView) activity.findViewById(R.id.imgParentingResult)).getDrawable()).getCreatedFromResId());
            assertEquals(server.baseUrl() + "parentinginfo/?mc=" + styles[i][0], shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        }
    }
}
