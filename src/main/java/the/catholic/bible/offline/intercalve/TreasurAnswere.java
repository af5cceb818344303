/*
 * A foreground service that keeps a toolbar notification showing. Its custom layout holds six
 * buttons, each a PendingIntent to PossessSacrifi with its own action, and tapping the
 * notification body opens KingdoAvenge. Setup runs from onCreate and again from every
 * onStartCommand, guarded by foregroundStarted so that it completes once. Shared settings record
 * whether the toolbar service runs: true after setup, and false on destroy or task removal, where
 * the toolbar is also switched off.
 */
package the.catholic.bible.offline.intercalve;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import the.catholic.bible.offline.KingdoAvenge;
import the.catholic.bible.offline.R;

public class TreasurAnswere extends Service {

    /**
     * Built from the package name in startForegroundNotification; createNotificationChannel reads
     * it, so it must be set first.
     */
    public String channelId;
    private final AppUtils settings = AppUtils.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;

    /**
     * Set only after startForeground succeeds, so a failed attempt is retried on the next
     * onStartCommand.
     */
    private boolean foregroundStarted = false;

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification(this);
    }

    private void startForegroundNotification(Context context) {
        if (foregroundStarted) return;

        channelId = getPackageName() + ".toolbarService";
        createNotificationChannel();

        Intent intermediateIntent = new Intent(context, KingdoAvenge.class);
        RemoteViews customLayout;

        // Android 12 and up, Lollipop through Android 11, and older releases each get their own
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            customLayout = new RemoteViews(context.getPackageName(), R.layout.nathi_neglec);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            customLayout = new RemoteViews(context.getPackageName(), R.layout.abdena_furni);
        } else {
            customLayout = new RemoteViews(context.getPackageName(), R.layout.priesth_uprigh);
        }

        Intent openBible = new Intent(this, PossessSacrifi.class);
        Intent openFavorites = new Intent(this, PossessSacrifi.class);
        Intent openNotes = new Intent(this, PossessSacrifi.class);
        Intent openDaily = new Intent(this, PossessSacrifi.class);
        Intent openRandom = new Intent(this, PossessSacrifi.class);
        Intent openSettings = new Intent(this, PossessSacrifi.class);

        openBible.setAction("Bible");
        openFavorites.setAction("Favorites");
        openNotes.setAction("Notes");
        openDaily.setAction("Daily");
        openRandom.setAction("Random");
        openSettings.setAction("Settings");

        PendingIntent pendingIntentService;
        // FLAG_IMMUTABLE is required from Android 12; FLAG_UPDATE_CURRENT refreshes the extras of
        // an existing matching PendingIntent.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;

        // Request codes 0 to 5 and the distinct actions keep the six PendingIntents separate, so
        // each button sends its own action.
        pendingIntentService = PendingIntent.getService(this, 0, openBible, flags);
        customLayout.setOnClickPendingIntent(R.id.pguiderSiynq, pendingIntentService);
        pendingIntentService = PendingIntent.getService(this, 1, openFavorites, flags);
        customLayout.setOnClickPendingIntent(R.id.yhonourRestr, pendingIntentService);
        pendingIntentService = PendingIntent.getService(this, 2, openNotes, flags);
        customLayout.setOnClickPendingIntent(R.id.lconquerPropi, pendingIntentService);
        pendingIntentService = PendingIntent.getService(this, 3, openDaily, flags);
        customLayout.setOnClickPendingIntent(R.id.lignoranMadmen, pendingIntentService);
        pendingIntentService = PendingIntent.getService(this, 4, openRandom, flags);
        customLayout.setOnClickPendingIntent(R.id.tabiatAssem, pendingIntentService);
        pendingIntentService = PendingIntent.getService(this, 5, openSettings, flags);
        customLayout.setOnClickPendingIntent(R.id.ffainthDisgui, pendingIntentService);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, 0, intermediateIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            // Before Android 12 no mutability flag is needed, so the flags are 0.
            pendingIntent = PendingIntent.getActivity(context, 0, intermediateIntent, 0);
        }

        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(getResources().getString(R.string.kfeebleTempes))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pendingIntent)
                .setSound(null)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContent(customLayout)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getResources().getString(R.string.kfeebleTempes)))
                .setContentIntent(pendingIntent)
                .build();

        // Reuses the same layout for the expanded notification.
        notification.bigContentView = customLayout;

        try {
            // Uses notification id 1; if this throws, the exception is logged and the service
            // continues without foreground status.
            startForeground(1, notification);
            foregroundStarted = true;
        } catch (Exception e) {
            analytics.logEvent(context, "Tool service", "User country", "Error: " + e);
        }

        settings.setToolbarServiceRunning(getApplicationContext(), true);
        // Stops SamarIbhpc once this service has set up its notification.
        stopService(new Intent(this, SamarIbhpc.class));
    }

    public void createNotificationChannel() {
        // Notification channels exist only from Android 8; low importance keeps the notification
        // silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(channelId, getPackageName() + ".service", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(serviceChannel);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification(this);
        // A null intent means the system restarted the service after killing it; NOT_STICKY then
        // keeps it from being restarted again, while any real start asks to be restarted.
        if (intent == null) return START_NOT_STICKY;
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Swiping the app away marks the service as stopped and turns the toolbar setting off.
        settings.setToolbarServiceRunning(getApplicationContext(), false);
        settings.setToolbarEnabled(getApplicationContext(), false);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        settings.setToolbarServiceRunning(getApplicationContext(), false);
    }
}
