// Stand-in for the Facebook Audience Network SDK (no ad service is reachable here): com.facebook.ads.NativeAd,
// a native ad with media. No ad ever loads here (see NativeAdBase).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    /** Nothing to register, since no ad ever loads here. */
    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
    }
}
