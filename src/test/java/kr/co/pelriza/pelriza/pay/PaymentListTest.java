/*
 * Tests the purchase list and the purchase history screens against a seeded BackendServer, with
 * member 5 stored as logged in before each test. Purchases and coupons are added to the seed data
 * before the server starts. list() waits for the app's HTTP calls through PaymentTest.answered and
 * idles the main looper so rows are bound. Paging is driven by binding a row near the end with
 * TestHost.cell and then waiting for the next request's answer. The last test stops the server
 * mid-paging to check the failure toast and the retry through loadMore.
 */
package kr.co.pelriza.pelriza.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import kr.co.pelriza.pelriza.PaymentHistoryListActivity;
import kr.co.pelriza.pelriza.PaymentListActivity;
import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.TestHost;

/** The purchase list (paid and coupon rows, footer, empty view, paging) and one purchase's history. */
@RunWith(RobolectricTestRunner.class)
public class PaymentListTest {
    /**
     * A field initializer, so JUnit's fresh instance per test gives each test its own seed, and
     * added purchases and coupons never carry over.
     */
    private final JsonObject data = BackendServer.seed();
    private BackendServer server;

    @Before
    public void login() {
        // Member 5 and its stored login must exist before any activity is built; paid() ties every
        // purchase to the same mid 5.
        TestHost.member(data, 5, "mom5@example.com", "password5");
        TestHost.storeLogin(5, "mom5@example.com");
    }

    @After
    public void stop() {
        TestHost.stop(server);
    }

    /**
     * Adds a purchase for member 5 and returns its object, so a caller can add fields such as
     * order_id before the server starts.
     */
    private JsonObject paid(int idx, String sku) {
        return TestHost.purchase(data, idx, 5, sku, "2024-01-01", "2024-01-31");
    }

    /**
     * Waits for every request, then idles the main looper so adapter changes posted from the
     * answers are laid out before rows are read.
     */
    private RecyclerView list(Activity activity) {
        PaymentTest.answered();
        RecyclerView rv = activity.findViewById(R.id.paymentlist);
        shadowOf(Looper.getMainLooper()).idle();
        return rv;
    }

    @Test
    public void paidAndCouponRowsWithBadgesAndFooterLinks() {
        paid(1, "monthly1");
        JsonObject c = new JsonObject();
        c.addProperty("code", "WELCOME");
        c.addProperty("product_title", "펠리자 무료 이용권");
        c.addProperty("product", "30일 이용권");
        data.getAsJsonArray("coupons").add(c);
        // This purchase carries payment_type 2 and the coupon's code; the checks below expect it
        // as the coupon row at position 0, ahead of the paid row.
        JsonObject p = new JsonObject();
        p.addProperty("idx", 2);
        p.addProperty("mid", 5);
        p.addProperty("payment_type", 2);
        p.addProperty("code", "WELCOME");
        p.addProperty("start", "2024-02-01");
        p.addProperty("end", "2024-03-01");
        p.addProperty("date", "2024-02-01 09:00:00");
        data.getAsJsonArray("purchases").add(p);
        server = TestHost.start(data);

        Activity activity = Robolectric.buildActivity(PaymentListActivity.class).setup().get();
        RecyclerView rv = list(activity);
        // Two purchase rows plus the footer make three items.
        assertEquals(3, rv.getAdapter().getItemCount());
        View coupon = TestHost.cell(rv, 0), bought = TestHost.cell(rv, 1);
        assertEquals("펠리자 무료 이용권", TestHost.text(coupon, R.id.txtProductTitle));
        assertEquals("가입 상품 : 30일 이용권", TestHost.text(coupon, R.id.txtProduct));
        assertEquals(View.VISIBLE, coupon.findViewById(R.id.pay_free).getVisibility());
        assertEquals(View.GONE, coupon.findViewById(R.id.badge_icon).getVisibility());
        assertEquals(View.GONE, coupon.findViewById(R.id.txtPrice).getVisibility());
        assertEquals("서비스 기간 : 2024-01-01 ~ 2024-01-31", TestHost.text(bought, R.id.txtPeriod));
        assertEquals("구매 날짜 : 2024-01-01", TestHost.text(bought, R.id.txtDate));
        assertEquals("4,900원", TestHost.text(bought, R.id.txtPrice));
        assertEquals(View.GONE, bought.findViewById(R.id.pay_free).getVisibility());
        assertEquals(R.drawable.badge_google_play, shadowOf(((android.widget.ImageView) bought.findViewById(R.id.badge_icon)).getDrawable()).getCreatedFromResId());

        // The footer is the last adapter item: its provision link opens a dialog whose web view
        // loads page/provision from the server's base URL, and its manage link starts an intent
        // for the store's subscriptions page.
        View footer = TestHost.cell(rv, 2);
        footer.findViewById(R.id.txtProvision).performClick();
        android.app.Dialog doc = ShadowDialog.getLatestDialog();
        assertEquals("이용약관", TestHost.text(doc.findViewById(android.R.id.content), R.id.doc_title));
        assertEquals(server.baseUrl() + "page/provision", shadowOf((WebView) doc.findViewById(R.id.webview)).getLastLoadedUrl());
        footer.findViewById(R.id.txtManage).performClick();
        Intent manage = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://play.google.com/store/account/subscriptions", manage.getDataString());
    }

    @Test
    public void noPurchasesShowTheEmptyView() {
        server = TestHost.start(data);
        Activity activity = Robolectric.buildActivity(PaymentListActivity.class).setup().get();
        RecyclerView rv = list(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, rv.getVisibility());
    }

    @Test
    public void moreThanOnePageShowsEveryPurchase() {
        // 23 purchases plus the footer make 24 items once every page is loaded; each of the three
        // rounds binds the second-to-last item, the last purchase row so far, then waits for the
        // answer.
        for (int i = 1; i <= 23; i++) paid(i, "monthly1");
        server = TestHost.start(data);
        Activity activity = Robolectric.buildActivity(PaymentListActivity.class).setup().get();
        RecyclerView rv = list(activity);
        for (int i = 0; i < 3; i++) {
            TestHost.cell(rv, rv.getAdapter().getItemCount() - 2);
            PaymentTest.answered();
        }
        assertEquals(24, rv.getAdapter().getItemCount());
        // Index 22 is the last purchase row, just before the footer.
        assertEquals("구매 날짜 : 2024-01-01", TestHost.text(TestHost.cell(rv, 22), R.id.txtDate));
    }

    /** A purchase with 23 renewals of one order; its row opens that order's history. */
    private Activity history() {
        // Row 0 of the list is clicked; the history checks expect it to lead to order GPA.7 with
        // its 23 entries.
        paid(1, "monthly12");
        for (int i = 2; i <= 24; i++) paid(i, "monthly1").addProperty("order_id", "GPA.7");
        server = TestHost.start(data);
        Activity purchases = Robolectric.buildActivity(PaymentListActivity.class).setup().get();
        TestHost.cell(list(purchases), 0).performClick();
        return TestHost.next(purchases);
    }

    @Test
    public void aPaidRowOpensItsOrdersHistoryWhichPagesToEveryRenewal() {
        Activity activity = history();
        RecyclerView rv = list(activity);
        assertEquals("1개월 정기구독", TestHost.text(activity, R.id.txtProduct));
        assertEquals("GPA.7", TestHost.text(activity, R.id.txtOrderid));
        assertEquals("23개", TestHost.text(activity, R.id.txtTotalCnt));
        // The history's first page holds 20 entries; binding row 19 asks for the rest and brings
        // the count to 23.
        assertEquals(20, rv.getAdapter().getItemCount());
        TestHost.cell(rv, 19);
        PaymentTest.answered();
        assertEquals(23, rv.getAdapter().getItemCount());
        View last = TestHost.cell(rv, 22);
        assertEquals("정기구독 결제 (2024-01-01 ~ 2024-01-31)", TestHost.text(last, R.id.txtNoti));
        assertEquals("2024-01-01 10:00:00", TestHost.text(last, R.id.txtDate));
    }

    @Test
    public void aHistoryPageThatFailedIsAskedForAgain() {
        PaymentHistoryListActivity activity = (PaymentHistoryListActivity) history();
        RecyclerView rv = list(activity);
        // Keeps the port so a new server can be started at the same address the app already uses.
        int port = server.port();
        server.stop();
        TestHost.cell(rv, 19);
        PaymentTest.answered();
        assertEquals("서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.", ShadowToast.getTextOfLatestToast());
        server = BackendServer.start(port, data);
        // loadMore is called directly to retry; the count reaching 23 shows the failed page was
        // asked for again rather than skipped.
        activity.loadMore();
        PaymentTest.answered();
        assertEquals(23, rv.getAdapter().getItemCount());
    }
}
