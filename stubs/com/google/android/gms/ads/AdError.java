// Stand-in for the Google Mobile Ads SDK (no ad service is reachable here): com.google.android.gms.ads.AdError,
// a failed ad operation; the app logs it as text, which is its message.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(int code, String message, String domain) {
        this.message = message;
    }

    @Override
    public String toString() {
        // The SDK returns JSON text instead.
        return message;
    }
}
