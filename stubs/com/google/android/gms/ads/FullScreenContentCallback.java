// Stand-in for the Google Mobile Ads SDK (no ad service is reachable here):
// com.google.android.gms.ads.FullScreenContentCallback, the callbacks of a shown interstitial. No interstitial ever
// loads here, so none of them is called.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
