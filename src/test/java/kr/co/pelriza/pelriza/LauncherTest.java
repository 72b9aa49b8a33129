/*
 * Checks a cold start without a stored login. The launcher must land on LoginActivity with the
 * email field, password field and login layout all shown. Each test runs against a fresh backend
 * that is stopped afterwards.
 */
package kr.co.pelriza.pelriza;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * A field initializer runs once per test instance, so each test gets its own server, and the
     * in-memory user and child are cleared.
     */
    private final BackendServer server = TestHost.start(BackendServer.seed());

    @After
    public void stop() {
        TestHost.stop(server);
    }

    @Test
    public void withNoLoginTheLauncherShowsTheLoginForm() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof KireApplication);
        Activity activity = LaunchApp.launch();
        assertTrue(activity instanceof LoginActivity);
        assertTrue(activity.findViewById(R.id.edtEmail).isShown());
        assertTrue(activity.findViewById(R.id.edtPassword).isShown());
        assertTrue(activity.findViewById(R.id.layLogin).isShown());
    }
}
