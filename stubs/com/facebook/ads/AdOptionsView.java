// Stand-in for the Facebook Audience Network SDK (no ad service is reachable here): com.facebook.ads.AdOptionsView,
// the plain view the "AdChoices" icon of a native ad would be shown in; it keeps the icon settings it is given.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {
    private int iconColor;
    private boolean singleIcon;
    private int iconSizeDp;

    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }

    public void setIconColor(int iconColor) {
        this.iconColor = iconColor;
    }

    public void setSingleIcon(boolean singleIcon) {
        this.singleIcon = singleIcon;
    }

    public void setIconSizeDp(int iconSizeDp) {
        this.iconSizeDp = iconSizeDp;
    }
}
