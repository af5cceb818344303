/*
 * Tests token registration against an AppServer that is started before each test and stopped after
 * it, and that keeps the body of every registration POST. Starting ChaananThirt already posts one
 * body, so each test first waits for post 1 and counts any later posts from 2. Successful
 * registrations are counted from the Register_FCM events with Action "Ok" in
 * FirebaseAnalytics.LOGGED, which setUp clears.
 */
package the.catholic.bible.offline.push;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import appserver.AppServer;
import the.catholic.bible.offline.ChaananThirt;
import the.catholic.bible.offline.R;
import the.catholic.bible.offline.TestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Token registration: app start posts the token to the app server; the URL rules; a failed post. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private AppServer server;
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        FirebaseAnalytics.LOGGED.clear();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer();
    }

    /** Settles until the server has n bodies (the post runs on the AsyncTask thread), then delivers the result. */
    private JSONObject awaitPost(int n) throws Exception {
        // Runs up to twenty settle rounds while fewer than n bodies have arrived; the extra settle
        // afterwards lets the result reach the main thread before anything is asserted.
        for (int i = 0; i < 20 && server.received().size() < n; i++) TestSupport.settle();
        TestSupport.settle();
        // This fails if more than n posts arrived, so it checks for an exact count.
        assertEquals(n, server.received().size());
        return new JSONObject(server.received().get(n - 1));
    }

    private int registered() {
        int n = 0;
        for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.LOGGED)
            if (e.name.equals("Register_FCM") && "Ok".equals(e.params.getString("Action"))) n++;
        return n;
    }

    @Test
    public void appStartRegistersTheToken() throws Exception {
        JSONObject body = awaitPost(1);   // ChaananThirt.onCreate asked for the token
        String token = prefs.getString("registration_id", "");
        assertTrue(token.length() > 0);
        assertEquals(token, body.getString("gcm_regid"));
        // The stored appVersion matches the ver_code of 1 sent in the body.
        assertEquals(1, prefs.getInt("appVersion", 0));
        assertEquals(app.getPackageName(), body.getString("package"));
        assertEquals(1, body.getInt("ver_code"));
        assertEquals("", body.getString("billing"));
        assertEquals(1, registered());
    }

    /** http:// and a missing scheme both become https, and push/api-user/ is added. */
    @Test
    public void serverUrlIsMadeHttps() throws Exception {
        awaitPost(1);
        // appContext is a private static field; setting it to the wrapper makes registerToken read
        // server_url from the overriding Resources.
        Field field = ChaananThirt.class.getDeclaredField("appContext");
        field.setAccessible(true);
        try {
            String[] urls = {"http://localhost:8443/", "localhost:8443/"};
            for (int i = 0; i < urls.length; i++) {
                field.set(null, withServerUrl(urls[i]));
                PushMessagingService.getInstance().registerToken(app);
                awaitPost(2 + i);
            }
        } finally {
            // The real application is put back even on failure, so later tests do not use the
            // wrapper.
            field.set(null, app);
        }
    }

    @Test
    public void failedPostIsOnlyLogged() throws Exception {
        awaitPost(1);
        // With the server down, the POST below has nowhere to go and fails.
        TestSupport.stopServer();
        prefs.edit().remove("registration_id").apply();
        PushMessagingService.getInstance().registerToken(app);
        for (int i = 0; i < 5; i++) TestSupport.settle();
        // The token is stored again even though the POST failed.
        assertTrue(prefs.getString("registration_id", "").length() > 0);
        // The count of two, one from app start and one from this call, shows an Ok event is still
        // logged when the POST fails.
        assertEquals(2, registered());
    }

    private Context withServerUrl(final String url) {
        final Resources base = app.getResources();
        final Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                // Only server_url is replaced; every other id is answered by the real resources.
                return id == R.string.server_url ? url : base.getString(id);
            }
        };
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return res;
            }
        };
    }
}
