/*
 * Tests AnalyticsTracker.INSTANCE by reading FirebaseAnalytics.LOGGED and AppEventsLogger.LOGGED,
 * lists of logged event names with their Bundles. One test checks the interstitial failures logged
 * during app start and the intro's screen_view. The other nulls the tracker's two logger fields by
 * reflection. It then shows nothing is logged before init, and that offline events are dropped
 * while screen views are not. setUp clears both lists, so each test sees only its own entries.
 */
package the.catholic.bible.offline.intercalve;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import the.catholic.bible.offline.TestSupport;
import the.catholic.bible.offline.intro.IntroActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Analytics: the app's events reach Firebase and Facebook once initialised and when connected. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {
    /**
     * A singleton shared by both tests; logger fields nulled by reflection stay null afterwards.
     */
    private final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FirebaseAnalytics.LOGGED.clear();
        AppEventsLogger.LOGGED.clear();
    }

    /**
     * Returns the first matching event's params, or null. A missing event therefore fails at the
     * caller's getString with NullPointerException.
     */
    private static Bundle firebase(String name) {
        for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.LOGGED) if (e.name.equals(name)) return e.params;
        return null;
    }

    private static Bundle facebook(String name) {
        for (AppEventsLogger.LoggedEvent e : AppEventsLogger.LOGGED) if (e.name.equals(name)) return e.params;
        return null;
    }

    /** App start initialises both; the failed interstitial loads and the intro's screen view arrive. */
    @Test
    public void appEventsReachBothStandIns() {
        TestSupport.settle();
        // Both interstitials fail at start-up. Firebase records them under "Admob" and
        // "Facebook_Ads" with Label prefixes "Failed: " and "Error: ". The Facebook logger uses
        // "Facebook Ads", with a space, and puts the message under the key "Interstitial".
        assertEquals("Interstitial", firebase("Admob").getString("Action"));
        assertTrue(firebase("Admob").getString("Label").startsWith("Failed: "));
        assertTrue(firebase("Facebook_Ads").getString("Label").startsWith("Error: "));
        assertTrue(facebook("Admob").getString("Interstitial").startsWith("Failed: "));
        assertTrue(facebook("Facebook Ads").getString("Interstitial").startsWith("Error: "));

        // Clearing first ensures the screen_view found comes from this IntroActivity setup; its
        // class is named relative to the app package.
        FirebaseAnalytics.LOGGED.clear();
        Robolectric.buildActivity(IntroActivity.class).setup();
        Bundle view = firebase("screen_view");
        assertEquals("Intro", view.getString("screen_name"));
        assertEquals("intro.IntroActivity", view.getString("screen_class"));
    }

    /** Before init nothing is logged; offline, events are dropped but screen views are not. */
    @Test
    public void eventsNeedInitAndConnection() throws Exception {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
        TestSupport.settle();
        Field firebase = AnalyticsTracker.class.getDeclaredField("firebaseAnalytics");
        Field facebook = AnalyticsTracker.class.getDeclaredField("facebookLogger");
        firebase.setAccessible(true);
        facebook.setAccessible(true);
        // firebaseAnalytics is set on the tracker instance, while facebookLogger is set with a
        // null target, so it is a static field.
        firebase.set(tracker, null);
        facebook.set(null, null);
        FirebaseAnalytics.LOGGED.clear();
        AppEventsLogger.LOGGED.clear();
        tracker.logEvent(app, "Share", "Verse", "Gen 1:1");
        tracker.logScreenView(activity, "Home");
        tracker.initFirebase(app);
        tracker.initFacebook(app);
        // A total of 0 shows that calls made before init were neither logged nor replayed by the
        // init calls, and that init logs nothing itself.
        assertEquals(0, FirebaseAnalytics.LOGGED.size() + AppEventsLogger.LOGGED.size());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tracker.logEvent(app, "Share", "Verse", "Gen 1:1");
        assertEquals(0, FirebaseAnalytics.LOGGED.size() + AppEventsLogger.LOGGED.size());
        tracker.logScreenView(activity, "Home");
        // Offline, the event is dropped but the screen view still reaches Firebase as exactly one
        // entry.
        assertEquals(1, FirebaseAnalytics.LOGGED.size());
    }
}
