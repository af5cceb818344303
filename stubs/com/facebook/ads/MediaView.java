// Stand-in for the Facebook Audience Network SDK (no ad service is reachable here): com.facebook.ads.MediaView,
// the plain view an ad's image, video or icon would be shown in.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void destroy() {
        removeAllViews();
    }
}
