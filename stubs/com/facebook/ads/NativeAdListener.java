// Stand-in for the Facebook Audience Network SDK (no ad service is reachable here): com.facebook.ads.NativeAdListener.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
