/*
 * Forwards app events to Firebase Analytics and the Facebook app events logger. Each backend is
 * used only after its init method has set it up, and until then it is silently skipped. Screen
 * views go only to Firebase.
 */
package the.catholic.bible.offline.intercalve;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public enum AnalyticsTracker {
    INSTANCE;

    private static AppEventsLogger facebookLogger;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Sends nothing when AppUtils reports no network. For ("Facebook Ads", "Interstitial",
     * "Closed"), Firebase gets event Facebook_Ads with Action and Label entries, while Facebook
     * gets the name unchanged with one parameter, Interstitial=Closed.
     */
    public void logEvent(Context context, String eventCategory, String eventAction, String eventLabel) {
        if (AppUtils.INSTANCE.isNetworkAvailable(context)) {
            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("Action", eventAction);
                bundle.putString("Label", eventLabel);
                firebaseAnalytics.logEvent(eventCategory.replaceAll(" ", "_"), bundle);
            }
            if (facebookLogger != null) {
                Bundle parameters = new Bundle();
                parameters.putString(eventAction, eventLabel);
                facebookLogger.logEvent(eventCategory, parameters);
            }
        }
    }

    public void initFacebook(Context context) {
        facebookLogger = AppEventsLogger.newLogger(context);
    }

    public void initFirebase(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * Unlike logEvent, this skips the network check. screen_class carries the activity's class
     * name relative to its package.
     */
    public void logScreenView(Activity activity, String screenName) {
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", screenName);
            bundle.putString("screen_class", activity.getLocalClassName());
            firebaseAnalytics.logEvent("screen_view", bundle);
        }
    }
}
