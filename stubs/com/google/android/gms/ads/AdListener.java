// Stand-in for the Google Mobile Ads SDK (no ad service is reachable here): com.google.android.gms.ads.AdListener,
// the callbacks of a banner or an AdLoader. Only onAdFailedToLoad is ever called here.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
