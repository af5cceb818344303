/*
 * An enum singleton that loads interstitial ads and decides what to show. showInterstitial prefers
 * the app's own ad, and otherwise shows the loaded interstitial only when the shared ready flag is
 * set.
 */
package the.catholic.bible.offline.intercalve;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import the.catholic.bible.offline.ChaananThirt;

/**
 * Single-instance holder for the interstitial ad and whether the last call showed one.
 */
public enum InterstitialAdManager {
    INSTANCE;
    public InterstitialAd interstitial;
    final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppUtils settings = AppUtils.INSTANCE;
    private boolean interstitialShown;

    public void loadInterstitial(final Context context, final String unitId) {
        // A new LoadCallback carries the context and unit id so that failure handlers can retry
        // the same request.
        InterstitialAd.load(context, unitId, new AdRequest.Builder().build(), new LoadCallback(this, context, unitId));
    }

    public synchronized boolean showInterstitial(Context context, AppCompatActivity activity) {
        // Reset on every call so the return value reflects only this call; it stays false when
        // there is neither an own ad nor a ready interstitial.
        interstitialShown = false;
        if (settings.shouldShowOwnAd(context)) {
            settings.showOwnAd(context, "");
            interstitialShown = true;
        } else if((interstitial != null) && (ChaananThirt.interstitialReady)) {
            interstitialShown = true;
            interstitial.show(activity);
        }

        return interstitialShown;
    }
}
