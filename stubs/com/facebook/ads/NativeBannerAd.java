// Stand-in for the Facebook Audience Network SDK (no ad service is reachable here): com.facebook.ads.NativeBannerAd,
// a native banner ad with an icon. No ad ever loads here (see NativeAdBase).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    /** Nothing to register, since no ad ever loads here. */
    public void registerViewForInteraction(View view, MediaView iconView, List<View> clickableViews) {
    }
}
