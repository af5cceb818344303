// Stand-in for the Facebook Audience Network SDK (no ad service is reachable here): com.facebook.ads.Ad,
// the ad object every listener callback receives.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
