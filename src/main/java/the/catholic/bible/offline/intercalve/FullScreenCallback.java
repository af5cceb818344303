/*
 * Handles display events of a loaded interstitial, reaching the manager, the context and the ad
 * unit through the LoadCallback that attached it. Dismissal and show failure clear the manager's
 * ad, and a show failure also reloads within the shared retry budget.
 */
package the.catholic.bible.offline.intercalve;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import the.catholic.bible.offline.ChaananThirt;

class FullScreenCallback extends FullScreenContentCallback {
    final LoadCallback loadCallback;

    FullScreenCallback(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {

        // Clearing both the ad and the ready flag keeps showInterstitial from showing a used ad
        // again.
        loadCallback.outer.interstitial = null;
        loadCallback.outer.analytics.logEvent(loadCallback.context,"Admob", "Interstitial", "Closed");
        ChaananThirt.interstitialReady = false;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        loadCallback.outer.interstitial = null;
        // Shares the counter with load failures in LoadCallback: after two failed loads, a failed
        // show raises it to 3 and still reloads, and the next failure raises it to 4 and stops.
        ChaananThirt.interstitialRetries += 1;
        if (ChaananThirt.interstitialRetries <= 3) {
            loadCallback.outer.loadInterstitial(loadCallback.context, loadCallback.adUnitId);
        }
        loadCallback.outer.analytics.logEvent(loadCallback.context,"Admob", "Interstitial", "Failed: " + adError);
    }

    @Override
    public void onAdShowedFullScreenContent() {
    }

    @Override
    public void onAdClicked() {
        loadCallback.outer.analytics.logEvent(loadCallback.context,"Admob", "Interstitial", "Clicked");
        // Only the ready flag is cleared here, not the interstitial field; showInterstitial needs
        // both, so this ad is not shown again.
        ChaananThirt.interstitialReady = false;
    }
}
