// Stand-in for the Google Mobile Ads SDK (no ad service is reachable here):
// com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback. Only onAdFailedToLoad is ever called here.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
