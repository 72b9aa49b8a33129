/*
 * Tests FirebaseMessagingService by feeding data messages and new-token intents to a service built
 * by Robolectric. Results are read from the shadow NotificationManager and from the records of a
 * seeded BackendServer. The first test runs one case per message type and checks the
 * notification's channel, text and tap target; the second checks that a token is registered only
 * once a login is stored.
 */
package kr.co.pelriza.pelriza.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import kr.co.pelriza.pelriza.ChildMainActivity;
import kr.co.pelriza.pelriza.MainActivity;
import kr.co.pelriza.pelriza.TestHost;
import kr.co.pelriza.pelriza.fcm.FirebaseMessagingService;

/** Push: a new token is sent for a logged-in member; each message type posts a notification in the app's channel that opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final JsonObject data = BackendServer.seed();
    private BackendServer server;

    @After
    public void stop() {
        TestHost.stop(server);
    }

    @Test
    public void eachTypeOpensItsScreen() {
        server = TestHost.start(data);
        // Each row holds a message type k, the activity the notification's tap must open, and the
        // fcm_action extra it must carry; type 10 carries none, so null is compared.
        Object[][] cases = {{10, ChildMainActivity.class, null}, {20, ChildMainActivity.class, "Birth"},
                {100, MainActivity.class, "Notice"}, {200, MainActivity.class, "QParent"}, {210, MainActivity.class, "Report"}};
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Object[] c : cases) {
            // Cleared per case so exactly one notification, the one for this type, is present.
            nm.cancelAll();
            // msg is a JSON string with k from the case and the same URL-encoded m in every case,
            // so only k varies; the content text check expects m in decoded form.
            service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("msg", "{\"k\":" + c[0] + ",\"m\":\"%EC%83%9D%EC%9D%BC+%EC%B6%95%ED%95%98%ED%95%B4%EC%9A%94\"}").build());
            assertEquals(1, shadowOf(nm).size());
            Notification n = shadowOf(nm).getAllNotifications().get(0);
            assertEquals("pelriza_channel_01", n.getChannelId());
            assertTrue(nm.getNotificationChannel("pelriza_channel_01") != null);
            assertEquals("생일 축하해요", shadowOf(n).getContentText().toString());
            // getSavedIntent returns the intent wrapped by the PendingIntent, so its component and
            // extras show where a tap leads.
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(((Class<?>) c[1]).getName(), tap.getComponent().getClassName());
            assertEquals(c[2], tap.getStringExtra("fcm_action"));
        }
    }

    /** The token firebase-messaging hands the service in its new-token intent, before and after a login. */
    @Test
    public void aNewTokenIsSentForALoggedInMemberOnly() {
        TestHost.member(data, 7, "mom@pelriza.kr", "pw1234");
        server = TestHost.start(data);
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        // The first token arrives before any login is stored; the second comes after storeLogin
        // for member 7.
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-0"));
        TestHost.storeLogin(7, "mom@pelriza.kr");
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "fcm-token-7"));
        // Waits for a device record, then requires exactly one, belonging to member 7 with the
        // second token, which shows the first token was not sent.
        TestHost.idleUntil("device", () -> TestHost.records(server, "devices").size() > 0);
        JsonArray devices = TestHost.records(server, "devices");
        assertEquals(1, devices.size());
        JsonObject d = devices.get(0).getAsJsonObject();
        assertEquals(7, d.get("mid").getAsInt());
        assertEquals("fcm-token-7", d.get("m_did").getAsString());
        assertEquals("G", d.get("m_os").getAsString());
    }
}
