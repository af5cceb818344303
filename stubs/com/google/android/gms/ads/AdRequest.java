// Stand-in for the Google Mobile Ads SDK (no ad service is reachable here): com.google.android.gms.ads.AdRequest
// and its Builder. A request carries nothing; every load made with it fails.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code the stand-in's loads report: the ad service can't be reached. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
