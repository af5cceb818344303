package the.catholic.bible.offline.intercalve;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import the.catholic.bible.offline.ChaananThirt;
import the.catholic.bible.offline.R;
import the.catholic.bible.offline.TestSupport;
import the.catholic.bible.offline.activities.VersesActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Interstitials: loaded at app start with retries, shown on a chapter move in the reader. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {
    private Application app;

    /** An AdMob interstitial that loaded (the stand-in never makes one). */
    static class LoadedAd extends InterstitialAd {
        /**
         * Kept so a test can later fire a failed show, as the ad network would.
         */
        FullScreenContentCallback callback;
        Activity shownOn;

        @Override
        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        @Override
        public void show(Activity activity) {
            // Records the activity only, so a test can check which activity the show path passed
            // on.
            shownOn = activity;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Process-wide counters outlive the previous test's app; the app start's loads fail only when the looper runs.
        ChaananThirt.interstitialRetries = 0;
        ChaananThirt.interstitialRetryCount = 0;
        ChaananThirt.interstitialReady = false;
        // Cleared so that event counts cover this test alone.
        FirebaseAnalytics.LOGGED.clear();
    }

    /**
     * Counts logged analytics events whose name matches exactly; each repeat counts again.
     */
    private static int events(String name) {
        int n = 0;
        for (FirebaseAnalytics.LoggedEvent e : FirebaseAnalytics.LOGGED) if (e.name.equals(name)) n++;
        return n;
    }

    @Test
    public void appStartRetriesAndChapterMoveShowsNothing() throws Exception {
        // Running the looper lets the app start's loads fail and retry until their caps stop them.
        TestSupport.settle();
        assertEquals(4, ChaananThirt.interstitialRetries);      // first load and 3 retries
        // Each AdMob try logs one "Admob" event, so this count follows the try counter.
        assertEquals(4, events("Admob"));
        assertEquals(3, ChaananThirt.interstitialRetryCount);   // first load and 2 retries
        assertEquals(3, events("Facebook_Ads"));
        // No try succeeded, so nothing is held to show.
        assertNull(InterstitialAdManager.INSTANCE.interstitial);

        TestSupport.freshDatabase();
        Intent open = new Intent(app, VersesActivity.class).putExtra("Book", 1).putExtra("Chap", 1)
                .putExtra("ChapQuant", 3).putExtra("BookName", "Genesis");
        VersesActivity reader = Robolectric.buildActivity(VersesActivity.class, open).setup().get();
        TestSupport.settle();
        // Next starts the reader again for chapter 2 with Referer "Ver"; this chapter move is
        // where an interstitial would show.
        reader.findViewById(R.id.next).performClick();
        Intent moved = shadowOf(reader).getNextStartedActivity();
        assertEquals("Ver", moved.getStringExtra("Referer"));
        assertEquals(2, moved.getIntExtra("Chap", 0));
        VersesActivity next = Robolectric.buildActivity(VersesActivity.class, moved).setup().get();
        TestSupport.settle();
        // With no ad loaded, the move starts nothing further.
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    /** A loaded ad shows (Facebook is not asked), and only once; a failed show uses up the retries shared with failed loads. */
    @Test
    public void failedShowSharesTheLoadRetries() {
        TestSupport.settle();
        // The app start's failed tries are cleared so that only this test's tries are counted.
        FirebaseAnalytics.LOGGED.clear();
        ChaananThirt.interstitialRetries = 0;
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LoadedAd ad = new LoadedAd();
        // Handing the ad to the load callback, as the network does on success, stores it in the
        // manager.
        new LoadCallback(InterstitialAdManager.INSTANCE, app, "unit").onAdLoaded(ad);
        assertTrue(AppUtils.INSTANCE.showInterstitialAd(activity, activity));
        assertSame(activity, ad.shownOn);
        InterstitialAdManager.INSTANCE.interstitial = null;      // used up: the next move shows none
        assertFalse(AppUtils.INSTANCE.showInterstitialAd(activity, activity));

        ChaananThirt.interstitialRetries = 2;                    // two tries are used up
        // The show failure arrives through the callback the manager set on the ad when it loaded.
        ad.callback.onAdFailedToShowFullScreenContent(new AdError(1, "show", "test"));
        // Runs the reload tries that the failure starts.
        TestSupport.settle();
        // The failed show is the third try and one reload the fourth, which is the same cap of 4
        // that stops loading at app start.
        assertEquals(4, ChaananThirt.interstitialRetries);
        assertEquals(2, events("Admob"));                        // the failed show (3rd try) and one failed load
        assertNull(InterstitialAdManager.INSTANCE.interstitial);
    }

    /** With the own ad switched on, the show path opens the app's more-apps page instead of a network ad. */
    @Test
    public void ownAdReplacesTheInterstitial() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FirebaseAnalytics.LOGGED.clear();
        // These resources answer "1" for own_ad and pass every other string through, so only
        // lookups through this context see the own ad switched on.
        final Resources base = app.getResources();
        final Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.own_ad ? "1" : base.getString(id);
            }
        };
        Context context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return res;
            }
        };
        assertTrue(AppUtils.INSTANCE.showInterstitialAd(context, activity));
        // The page is started through the wrapped context, which passes to the application, so it
        // is read from the app's shadow.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(app.getString(R.string.more_apps_url), page.getDataString());
        // LOGGED was cleared above, so the first event is the one the own ad logged.
        assertEquals("Own_ad", FirebaseAnalytics.LOGGED.get(0).name);
    }
}
