// Stand-in for the Facebook Audience Network SDK (no ad service is reachable here): com.facebook.ads.AdListener,
// the callbacks every ad listener has. Only onError is ever called here.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
