/*
 * Tests the subscription screen against a seeded BackendServer, with member 5 logged in before
 * each test. The billing library's purchaseFlow is a static hook that a test can set to return a
 * Purchase. stop() sets it back to return null, the state in which the unpaid test sees a
 * cancelled payment, so a paying hook cannot leak into the next test. answered() is shared with
 * PaymentListTest and waits on the OkHttp dispatcher behind APIClient until no call is running or
 * queued.
 */
package kr.co.pelriza.pelriza.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import kr.co.pelriza.pelriza.PaymentActivity;
import kr.co.pelriza.pelriza.PaymentListActivity;
import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.TestHost;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.util.APIClient;
import okhttp3.OkHttpClient;

/** Subscription: the server's check, the billing sheet (unpaid unless a test pays), the recorded purchase. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * Per-instance seed, so each test starts from fresh data.
     */
    private JsonObject data = BackendServer.seed();
    private BackendServer server;

    @Before
    public void login() {
        TestHost.member(data, 5, "mom5@example.com", "password5");
        TestHost.storeLogin(5, "mom5@example.com");
    }

    @After
    public void stop() {
        // Puts the non-paying hook back after every test.
        BillingClient.purchaseFlow = skuDetails -> null;
        TestHost.stop(server);
    }

    /** Idles until the app's requests have all been answered and handled. */
    static void answered() {
        // Reads the dispatcher of the OkHttpClient that APIClient's Retrofit instance uses as its
        // call factory; its running and queued counts cover every request the app makes through
        // it.
        okhttp3.Dispatcher d = ((OkHttpClient) APIClient.getApiClient().callFactory()).dispatcher();
        // The check passes at once if the app has not queued its call yet, so callers trigger the
        // request first and wait afterwards.
        TestHost.idleUntil("server answers", () -> d.runningCallsCount() + d.queuedCallsCount() == 0);
    }

    @Test
    public void unpaidSheetCancelsAndRecordsNothing() {
        server = TestHost.start(data);
        // The screen asks the server for a check on start, so answered() runs before a plan button
        // is pressed.
        Activity activity = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        answered();
        activity.findViewById(R.id.btnMonthly1left).performClick();
        // The billing result arrives asynchronously; the toast appearing signals it was handled.
        TestHost.idleUntil("billing answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("결제가 취소되었습니다.", ShadowToast.getTextOfLatestToast());
        answered();
        // After a cancel, nothing is stored on the server and no screen is started.
        assertEquals(0, TestHost.records(server, "purchases").size());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void paidPurchaseIsRecordedAndOpensTheList() throws Exception {
        server = TestHost.start(data);
        // Builds the Purchase from JSON holding the requested sku and a fixed token; the
        // constructor's checked JSONException is rethrown unchecked because the lambda cannot
        // throw it.
        BillingClient.purchaseFlow = sku -> {
            try {
                return new Purchase("{\"productId\":\"" + sku.getSku() + "\",\"purchaseToken\":\"tok-1\"}");
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        };
        Activity activity = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        answered();
        // btnMonthly12right buys monthly12, the product_id the server records below.
        activity.findViewById(R.id.btnMonthly12right).performClick();
        TestHost.idleUntil("payment dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestHost.message(dialog).startsWith("정기구독 결제가 완료되었습니다."));
        JsonObject p = TestHost.records(server, "purchases").get(0).getAsJsonObject();
        assertEquals("monthly12", p.get("product_id").getAsString());
        assertEquals("tok-1", p.get("purchase_token").getAsString());
        assertEquals(5, p.get("mid").getAsInt());
        assertEquals(1, CurData.getUser().getPayed_st());

        // The negative button opens the purchase list and finishes the payment screen.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Now a subscriber: the plan buttons show the server's message and open no sheet.
        Activity again = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        answered();
        again.findViewById(R.id.btnMonthly1left).performClick();
        AlertDialog told = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestHost.message(told).startsWith("이미 정기구독 중입니다."));
        // The coupon button starts nothing either, and the server still holds only the first
        // purchase.
        again.findViewById(R.id.btnCoupon).performClick();
        assertEquals(null, shadowOf(again).getNextStartedActivity());
        answered();
        assertEquals(1, TestHost.records(server, "purchases").size());
    }
}
