package the.catholic.bible.offline.maintaalone;

import android.app.Activity;

import the.catholic.bible.offline.push.PushMessagingService;

/**
 * Post-purchase hook: registers the push token again, so the app server receives the stored
 * purchase ("purchaseInfo" goes out with the registration).
 */
public class ShouldBenjami {

    private static ShouldBenjami instance;

    /**
     * Synchronized, so two first calls at once still create only one instance.
     */
    public static synchronized ShouldBenjami getInstance() {
        if (instance == null) {
            instance = new ShouldBenjami();
        }
        return instance;
    }

    public void onPurchaseCompleted(Activity activity) {
        // The application context is used, so the registration holds no reference to the activity.
        PushMessagingService.getInstance().registerToken(activity.getApplicationContext());
    }
}
