package the.catholic.bible.offline.intercalve;

import android.content.Context;

import b3.k_2;

import the.catholic.bible.offline.ChaananThirt;

/**
 * Ad load callback: a() handles a failed load and b() a finished load.
 */
class LoadCallback extends m3.b_2 {
    final InterstitialAdManager outer;
    final Context context;
    final String adUnitId;
    LoadCallback(InterstitialAdManager outer, Context context, String adUnitId) {
        this.outer = outer;
        this.context = context;
        this.adUnitId = adUnitId;
    }
    @Override
    public void a(k_2 loadAdError) {
        outer.interstitial = null;
        // Retries loading at most three times in total
        ChaananThirt.interstitialRetries += 1;
        // The counter is shared with FullScreenCallback, so display failures use up the same
        // retries.
        if (ChaananThirt.interstitialRetries <= 3) {
            outer.loadInterstitial(context, adUnitId);
        }
        outer.analytics.logEvent(context,"Admob", "Interstitial", "Failed: " + loadAdError);
    }

    @Override
    public void b(m3.a_2 interstitialAd) {
        ChaananThirt.interstitialReady = true;
        outer.interstitial = interstitialAd;
        // The show callbacks are attached as soon as the ad loads, before it is ever shown.
        interstitialAd.b(new FullScreenCallback(LoadCallback.this));
    }
}
