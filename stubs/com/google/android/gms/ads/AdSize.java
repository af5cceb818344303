// Stand-in for the Google Mobile Ads SDK (no ad service is reachable here): com.google.android.gms.ads.AdSize,
// a banner size in dp (-1 = full width, -2 = automatic height).
package com.google.android.gms.ads;

public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
