/*
 * Posts the day's verse as a notification when the daily alarm broadcast arrives. onReceive reads
 * the verse list from AppUtils.getDailyVerse and builds two intents: one to VersesActivity
 * carrying book number, chapter, verse, chapter count and book name, and one to SinnerCertai for
 * the settings action. It makes sure the channel exists through createChannel before posting,
 * because on Android 8 and later a notification on a channel that does not exist is not shown. The
 * id is fixed, so each new post replaces the one still showing.
 */
package the.catholic.bible.offline.mhxiberzell;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

import the.catholic.bible.offline.R;
import the.catholic.bible.offline.activities.VersesActivity;
import the.catholic.bible.offline.intercalve.AppUtils;
import the.catholic.bible.offline.intercalve.SinnerCertai;

/**
 * The daily-verse alarm (AppUtils.scheduleAlarm, target "mhxiberzell.ConfounAwzgf"): posts the
 * day's verse as notification 3010. Tapping it opens the reader at the verse with "Daily" 1 (the
 * reader cancels the notification); its settings action opens SinnerCertai.
 */
public class ConfounAwzgf extends BroadcastReceiver {

    /**
     * Used as both the notification id and the request code of the tap intent; the settings action
     * uses 3011.
     */
    public static final int NOTIFICATION_ID = 3010;
    public static final String CHANNEL_ID = "daily_verse";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Index use below: 0 chapter count, 1 verse text, 2 book number, 3 book name, 4 verse
        // number, 5 chapter. A list shorter than 8 posts nothing, while a non-numeric entry makes
        // parseInt throw.
        ArrayList<String> verse = AppUtils.INSTANCE.getDailyVerse(context);
        if (verse.size() < 8) return;
        String bookName = verse.get(3);
        int chapter = Integer.parseInt(verse.get(5));
        int verseNumber = Integer.parseInt(verse.get(4));

        Intent open = new Intent(context, VersesActivity.class);
        open.putExtra("Book", Integer.parseInt(verse.get(2)));
        open.putExtra("Chap", chapter);
        open.putExtra("Ver", verseNumber);
        open.putExtra("ChapQuant", Integer.parseInt(verse.get(0)));
        open.putExtra("BookName", bookName);
        open.putExtra("Daily", 1);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent settings = new Intent(context, SinnerCertai.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so the tap always carries today's verse; Android 12 and later require a
        // mutability flag.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        createChannel(context);
        // For example, "Genesis", 1 and 2 give "Genesis 1:2", and the text reads the quoted verse
        // followed by that reference.
        String reference = bookName + " " + chapter + ":" + verseNumber;
        String text = "\"" + verse.get(1) + "\" " + reference;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.daily_verse_title))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, NOTIFICATION_ID, open, flags))
                .addAction(0, context.getString(R.string.daily_verse_settings),
                        PendingIntent.getActivity(context, NOTIFICATION_ID + 1, settings, flags));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    /** The daily-verse notification channel (Android 8 and later). */
    public static void createChannel(Context context) {
        // Channels exist only from API 26, so older versions skip this and the builder's channel
        // id is ignored there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.daily_verse_channel), NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }
}
