// Stand-in for the Google Mobile Ads SDK (no ad service is reachable here):
// com.google.android.gms.ads.nativead.NativeAd. No native ad ever loads here, so no instance is made.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
