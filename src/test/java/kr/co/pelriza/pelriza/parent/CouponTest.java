/*
 * One test walks from email login through settings and the subscription screen to CouponActivity,
 * then sends the code field four times: empty, unknown, the seeded code, and the same code again.
 * The seeded coupon SPRING30 carries 30 days, empty validity dates and max_uses 0. The accepted
 * send must set the user's payed_st to 2 and add exactly one purchase on the server, and the
 * repeated send is refused with the already-registered message.
 */
package kr.co.pelriza.pelriza.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import kr.co.pelriza.pelriza.CouponActivity;
import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.TestHost;
import kr.co.pelriza.pelriza.fragment.DialogSuccessFragment;
import kr.co.pelriza.pelriza.model.CurData;

/** A coupon code entered from the subscription screen. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {
    private BackendServer server;

    @After
    public void stop() {
        TestHost.stop(server);
    }

    @Test
    public void emptyAndUnknownCodesAreRefusedAndAStoredCodeIsAcceptedOnce() throws Exception {
        JsonObject data = BackendServer.seed();
        Parents.emailMember(data);
        JsonObject coupon = new JsonObject();
        coupon.addProperty("code", "SPRING30");
        coupon.addProperty("days", 30);
        coupon.addProperty("valid_from", "");
        coupon.addProperty("valid_to", "");
        coupon.addProperty("max_uses", 0);
        coupon.addProperty("product_title", "쿠폰 30일");
        coupon.addProperty("product", "1개월");
        // The coupon goes into the seed's coupons array before start, so the server knows it from
        // the first request.
        data.getAsJsonArray("coupons").add(coupon);
        server = TestHost.start(data);
        Activity settings = Parents.settings(Parents.login("mom@example.com", "password1"));
        settings.findViewById(R.id.laySubscribe).performClick();
        Activity payment = TestHost.next(settings);
        // The condition is always true, so this only runs the pending main-looper work once,
        // letting the payment screen's subscription check settle before its coupon button is used.
        TestHost.idleUntil("subscription check", () -> true);
        payment.findViewById(R.id.btnCoupon).performClick();
        FragmentActivity screen = (FragmentActivity) TestHost.next(payment);
        assertTrue(screen instanceof CouponActivity);
        EditText code = screen.findViewById(R.id.edtCoupon);

        // Empty field first; clickForDialog returns the message of the dialog the click shows.
        assertEquals("코드를 입력해 주세요", TestHost.clickForDialog(screen, R.id.txtSend));

        code.setText("NOPE");
        assertEquals("유효하지 않은 쿠폰 번호입니다.", TestHost.clickForDialog(screen, R.id.txtSend));

        // The spaces around the code must not stop it from being accepted.
        code.setText(" SPRING30 ");
        screen.findViewById(R.id.txtSend).performClick();
        // Success is signalled by a DialogSuccessFragment being attached, which can only happen
        // after the server replies.
        TestHost.idleUntil("success panel", () -> screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DialogSuccessFragment));
        assertEquals(2, CurData.getUser().getPayed_st());
        synchronized (server.state()) {
            assertEquals(1, server.state().getAsJsonArray("purchases").size());
        }
        // The field still holds the code, so this second send repeats the same coupon.
        assertEquals("이미 등록한 쿠폰입니다.", TestHost.clickForDialog(screen, R.id.txtSend));
    }
}
