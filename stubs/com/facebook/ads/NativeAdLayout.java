// Stand-in for the Facebook Audience Network SDK (no ad service is reachable here): com.facebook.ads.NativeAdLayout,
// the plain container a native ad layout is inflated into.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
