// Stand-in for the Facebook Audience Network SDK (no ad service is reachable here): com.facebook.ads.AdError,
// the error an ad load reports to its listener.
package com.facebook.ads;

public class AdError {
    public static final AdError NETWORK_ERROR = new AdError(1000, "Network Error: no ad service is reachable here");

    private final String errorMessage;

    /**
     * errorCode is dropped; the public class keeps it for getErrorCode().
     */
    public AdError(int errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
