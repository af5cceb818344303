/*
 * Turns a push payload into an action. WEB and URI open the link when online, FOR and ALA hand
 * work to AppUtils, and any other type is logged and posted as a notification. For that,
 * loadImageAndNotify fetches the optional big image with Volley and showNotification builds the
 * notification. handleMessage must run first, since it sets the preferences and the static
 * notification manager that showNotification reads.
 */
package the.catholic.bible.offline.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import the.catholic.bible.offline.ChaananThirt;
import the.catholic.bible.offline.R;
import the.catholic.bible.offline.fmsreprofi.DeparteSearch;
import the.catholic.bible.offline.intercalve.AnalyticsTracker;
import the.catholic.bible.offline.intercalve.AppUtils;

public enum NotificationHandler {
    INSTANCE;

    private final AppUtils settings = AppUtils.INSTANCE;
    /**
     * Set by handleMessage and read by showNotification.
     */
    private SharedPreferences preferences;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private static NotificationManager notificationManager;

    /**
     * b_img must not be null, because it is compared with equals. An empty value skips the
     * download and notifies at once; otherwise Volley's callback, on the main thread, posts the
     * notification.
     */
    private void loadImageAndNotify(final Context context, final String link,
            final String type, final String title,
            final String extra, final String b_img) {

        if (!b_img.equals("")) {
            // Width and height 0 keep the decoded size. On a load error the notification still
            // goes out without a picture. The queue is stopped once its one request is answered.
            final RequestQueue imageQueue = Volley.newRequestQueue(context);
            Request<Bitmap> imageRequest = new ImageRequest(b_img,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            imageQueue.stop();
                            showNotification(context, link, type, title, extra, response);
                        }
                    }, 0, 0, ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565,
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            imageQueue.stop();
                            showNotification(context, link, type, title, extra, null);
                        }
                    });
            imageRequest.setTag(this);
            imageQueue.add(imageRequest);
        } else {
            showNotification(context, link, type, title, extra, null);
        }
    }

    /**
     * type becomes the title, and title, parsed as HTML, becomes both the collapsed and the
     * expanded text. bmp is the downloaded picture or null.
     */
    private void showNotification(Context context, String link, String type,
            String title, String extra, Bitmap bmp) {

        int iconId;

        // Before Lollipop the launcher icon is the small icon. The chosen drawable is also decoded
        // as the large icon.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            iconId = R.drawable.ic_launcher;
        } else {
            iconId = R.drawable.ic_notification;
        }

        Intent intent;
        // A non-empty link opens in whatever handles ACTION_VIEW for its URI; otherwise the tap
        // opens DeparteSearch. Both carry the type as an extra.
        if (link != null && !link.equals("")) {
            Uri uri = Uri.parse(link);
            intent = new Intent(Intent.ACTION_VIEW, uri);
        } else {
            intent = new Intent().setClass(context, DeparteSearch.class);
        }
        intent.putExtra("extranptificationmsg", type);

        int flags;
        // Android 12 requires PendingIntents to declare mutability.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // Request code 0 is reused, so with FLAG_UPDATE_CURRENT a later notification with an equal
        // intent updates the earlier PendingIntent's extras instead of making a new one.
        PendingIntent pendingIntent = PendingIntent
                .getActivity(context, 0, intent, flags);

        Uri soundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Bitmap bm;
        bm = BitmapFactory.decodeResource(context.getResources(), iconId);
        Spanned sp = Html.fromHtml(title);
        Notification.Builder builder = new Notification.Builder(context)
                .setContentIntent(pendingIntent).setSmallIcon(iconId)
                .setLargeIcon(bm).setAutoCancel(true).setSound(soundUri).setPriority(Notification.PRIORITY_MAX).setContentTitle(type)
                .setStyle(new Notification.BigTextStyle().bigText(sp))
                .setContentText(sp);
        // A picture replaces the BigTextStyle, since the builder keeps only one style.
        if (bmp != null) {
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(bmp));
        }
        // From Android O a notification needs a channel. Re-creating a channel with an existing id
        // is allowed, so this runs each time. The channel's visible name is the package name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = context.getResources().getString(R.string.notification_channel_id);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getPackageName(), NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            builder.setChannelId(CHANNEL_ID);
        }
        // Notify only when extra data is present or no verse time has been set
        String time = preferences.getString("verTime", "9:99");
        // A stored verse time suppresses notifications that lack extra data. For example, an empty
        // extra with verTime 8:30 posts nothing, while a non-empty extra always posts.
        if ((extra != null && !extra.equals("")) || time.equals("9:99")) {
            // The fixed id makes each new notification replace any that is still showing.
            notificationManager.notify(877635, builder.build());
        }
    }

    /**
     * Does nothing when type or title is null. The preferences are refreshed on every call and the
     * manager whenever a type is handled, so showNotification sees the current ones.
     */
    public void handleMessage(Context context, String type, String title, String link, String extra, String b_img) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (type != null && title != null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            switch (type) {
                case "WEB":
                    if (settings.isNetworkAvailable(context)) {
                        analytics.logEvent(context, "Notification", "Received", type + " : " + link);
                        Uri uri = Uri.parse(link);
                        // Starting an activity from a non-activity context, such as the messaging
                        // service, needs FLAG_ACTIVITY_NEW_TASK.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                    break;
                case "URI":
                    if (settings.isNetworkAvailable(context)) {
                        analytics.logEvent(context, "Notification", "Received", type + " : " + link);
                        settings.openUrl(context, link);
                    }
                    break;
                case "FOR":
                    settings.handleForceMessage(ChaananThirt.getAppContext());
                    break;
                case "ALA":
                    // Reschedules the verse alarm from the stored time, or AppUtils' default, and
                    // from the stored frequency, or day.
                    String time = preferences.getString("verTime", settings.getDefaultVerseTime());
                    String freq = preferences.getString("verFreq", "day");
                    settings.scheduleAlarm(1, time, context, freq, "mhxiberzell.ConfounAwzgf", 1, "verTime");
                    break;
                default:
                    analytics.logEvent(context, "Notification", "Received", type);
                    loadImageAndNotify(context, link, type, title, extra, b_img);
            }
        }
    }
}
