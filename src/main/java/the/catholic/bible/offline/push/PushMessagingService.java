/*
 * Receives Firebase Cloud Messaging data messages and passes their fields to NotificationHandler.
 * It also fetches the current FCM token, stores it with the app version, and sends it to the push
 * server through RegistrationClient.
 */
package the.catholic.bible.offline.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import the.catholic.bible.offline.intercalve.AnalyticsTracker;
import the.catholic.bible.offline.intercalve.AppUtils;

public class PushMessagingService extends FirebaseMessagingService {

    private final AppUtils settings = AppUtils.INSTANCE;

    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;

    /**
     * Shared instance made by getInstance with new, outside the system's service lifecycle.
     * registerToken works through the context it is given, not through this object's own.
     */
    private static PushMessagingService instance;

    public static PushMessagingService getInstance() {
        if (instance == null) {
            instance = new PushMessagingService();
        }
        return instance;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Each field defaults to empty so that no null reaches NotificationHandler, where b_img in
        // particular is compared with equals.
        String title = "";
        String description = "";
        String link = "";
        String extra = "";
        String b_img = "";

        if (remoteMessage.getData().get("Title") != null) {
            title = remoteMessage.getData().get("Title");
        }
        if (remoteMessage.getData().get("Description") != null) {
            description = remoteMessage.getData().get("Description");
        }
        if (remoteMessage.getData().get("Link") != null) {
            link = remoteMessage.getData().get("Link");
        }
        if (remoteMessage.getData().get("Extra") != null) {
            extra = remoteMessage.getData().get("Extra");
        }
        if (remoteMessage.getData().get("BigImg") != null) {
            b_img = remoteMessage.getData().get("BigImg");
        }
        // Arguments line up by position. The Title field becomes handleMessage's type, which picks
        // the switch branch, and Description becomes its title.
        NotificationHandler.INSTANCE.handleMessage(this, title, description, link, extra, b_img);
    }

    @Override
    public void onNewToken(String s) {
        // Only delegates to the superclass; the server learns of tokens through registerToken.
        super.onNewToken(s);
    }

    public void registerToken(final Context context) {
        final SharedPreferences preferences = settings.getPreferences(context);
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure the exception's text is logged, and nothing is stored or sent.
                if (!task.isSuccessful()) {
                    analytics.logEvent(context, "Register FCM", "Fail", task.getException().toString());
                    return;
                }
                String registrationId = task.getResult();
                int appVersion = settings.getVersionCode(context);
                // The token and version code are saved with apply, which writes asynchronously,
                // before the server call starts.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("registration_id", registrationId);
                editor.putInt("appVersion", appVersion);
                editor.apply();

                // The callback runs once the registration task has finished.
                RegistrationClient.INSTANCE.register(registrationId, new ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        analytics.logEvent(context, "Register FCM", "Ok", "Fine");
                    }
                });
            }
        });
    }
}
