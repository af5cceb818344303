package the.catholic.bible.offline.intercalve;

import android.content.Context;

import the.catholic.bible.offline.ChaananThirt;

/**
 * Single-instance holder for the interstitial ad and whether it has been shown.
 */
public enum InterstitialAdManager {
    oharanSiste;
    public m3.a_2 interstitial;
    final AnalyticsTracker analytics = AnalyticsTracker.oharanSiste;
    private final AppUtils settings = AppUtils.oharanSiste;
    private boolean interstitialShown;

    public void loadInterstitial(final Context context, final String unitId) {
        m3.a_2.a(context, unitId, new b3.e_2.a_2().c(), new LoadCallback(this, context, unitId));
    }

    public synchronized boolean showInterstitial(Context context, e.b_2 activity) {
        // A skipped interstitial returns the previous shown flag without showing anything.
        if (settings.shouldSkipInterstitial(context)) {
            settings.handleSkippedInterstitial(context, "");
        } else if((interstitial != null) && (ChaananThirt.interstitialReady)) {
            interstitialShown = true;
            interstitial.d(activity);
        }

        // Never reset to false in this class, so after one show this always returns true.
        return interstitialShown;
    }
}
