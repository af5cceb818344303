// Stand-in for the Google Mobile Ads SDK (no ad service is reachable here): com.google.android.gms.ads.LoadAdError,
// the error an ad load reports to its listener.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
