/*
 * Shows full-screen interstitials, preferring the app's own ad when AppUtils asks for it and
 * otherwise falling back to a Facebook Audience Network ad. loadAd builds a fresh ad whose
 * listener keeps load state in the shared ChaananThirt.interstitialLoaded flag, logs clicks,
 * dismissals and errors, and reloads after errors. showAd then displays whatever has loaded.
 */
package the.catholic.bible.offline.intercalve;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import the.catholic.bible.offline.ChaananThirt;
import the.catholic.bible.offline.R;

public enum FacebookInterstitialAdManager {

    INSTANCE;

    /**
     * Replaced on every loadAd call and null until the first one.
     */
    public InterstitialAd interstitialAd;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppUtils settings = AppUtils.INSTANCE;

    /**
     * Returns true when the own ad was requested or the Facebook ad reported it was shown. show()
     * is reached only for a loaded ad, so a null or unloaded ad gives false.
     */
    public boolean showAd(Context context) {
        boolean adShown = true;
        if (settings.shouldShowOwnAd(context)) {
            settings.showOwnAd(context,"");
        } else {
            if (interstitialAd == null || !interstitialAd.isAdLoaded() || !interstitialAd.show()) {
                adShown = false;
            }
        }
        return adShown;
    }

    public void loadAd(final Context context) {
        interstitialAd = new InterstitialAd(context, context.getResources().getString(R.string.facebook_interstitial_id));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Closed");
                ChaananThirt.interstitialLoaded = false;
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Retry loading a limited number of times
                if (++ChaananThirt.interstitialRetryCount < 3) {
                    // The shared count is raised before the test, so from 0 the first two errors
                    // reload and the third does not, for three load attempts at most.
                    loadAd(context);
                }
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Error: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                ChaananThirt.interstitialLoaded = true;
            }

            @Override
            public void onAdClicked(Ad ad) {
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Clicked");
                ChaananThirt.interstitialLoaded = false;
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }
}
