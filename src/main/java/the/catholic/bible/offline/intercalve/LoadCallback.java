/*
 * Receives the result of an interstitial load for InterstitialAdManager. Success stores the ad,
 * raises the shared ready flag and attaches FullScreenCallback. Failure clears the ad and retries
 * through the manager, using the saved context and unit id.
 */
package the.catholic.bible.offline.intercalve;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import the.catholic.bible.offline.ChaananThirt;

/**
 * Ad load callback: onAdFailedToLoad handles a failed load and onAdLoaded a finished load.
 */
class LoadCallback extends InterstitialAdLoadCallback {
    final InterstitialAdManager outer;
    final Context context;
    final String adUnitId;
    LoadCallback(InterstitialAdManager outer, Context context, String adUnitId) {
        this.outer = outer;
        this.context = context;
        this.adUnitId = adUnitId;
    }
    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        outer.interstitial = null;
        // Retries loading at most three times in total
        ChaananThirt.interstitialRetries += 1;
        // The first failure raises the counter to 1 and retries; the fourth raises it to 4 and no
        // further load is requested. Show failures in FullScreenCallback add to the same counter.
        if (ChaananThirt.interstitialRetries <= 3) {
            outer.loadInterstitial(context, adUnitId);
        }
        outer.analytics.logEvent(context,"Admob", "Interstitial", "Failed: " + loadAdError);
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        ChaananThirt.interstitialReady = true;
        outer.interstitial = interstitialAd;
        // Passing this callback lets the display handler reach the manager and retry with the same
        // context and unit id.
        interstitialAd.setFullScreenContentCallback(new FullScreenCallback(LoadCallback.this));
    }
}
