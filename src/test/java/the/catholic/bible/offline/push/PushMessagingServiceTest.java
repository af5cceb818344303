/*
 * Tests drive PushMessagingService as the system would, by building it through Robolectric with a
 * messaging-event intent whose extras hold the message fields. Each test then reads what the
 * service left behind: the notification under id 877635, the next activity started on the
 * application, or the next alarm scheduled on the AlarmManager. The Title value decides the
 * outcome in these tests: plain titles notify, WEB and URI open their Link, and ALA reschedules
 * the daily-verse alarm. Work the service finishes later is waited for with repeated
 * TestSupport.settle calls.
 */
package the.catholic.bible.offline.push;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Calendar;

import javax.imageio.ImageIO;

import the.catholic.bible.offline.TestSupport;
import the.catholic.bible.offline.fmsreprofi.DeparteSearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: a message delivered to PushMessagingService as the system does, and what each type makes of it. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingServiceTest {
    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both fields are refreshed before every test, so a notification posted in one test never
        // leaks into another.
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a data message (key, value, ...) the way FCM starts the service. */
    private void deliver(String... data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        // Arguments are read in key-then-value pairs, so callers must pass an even count; an odd
        // count throws ArrayIndexOutOfBoundsException on data[i + 1].
        for (int i = 0; i < data.length; i += 2) intent.putExtra(data[i], data[i + 1]);
        // create() then startCommand(0, 1) runs onCreate and onStartCommand with no flags and
        // start id 1, the order the system uses.
        Robolectric.buildService(PushMessagingService.class, intent).create().startCommand(0, 1);
    }

    private Notification awaitNotification() {
        // Polls for up to ten settle rounds and stops as soon as the notification shows up, so a
        // test that expects none waits all ten rounds before asserting null.
        for (int i = 0; i < 10 && shadowOf(manager).getNotification(877635) == null; i++) TestSupport.settle();
        return shadowOf(manager).getNotification(877635);
    }

    @Test
    public void messagePostsNotificationWithPicture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x4 RGB image encoded as PNG gives the service a real, decodable picture for the
        // big-picture style.
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] bytes = png.toByteArray();
        // Port 0 lets the OS choose a free port, which the BigImg URL reads back through
        // getAddress().getPort().
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/big.png", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        images.start();
        try {
            deliver("Title", "News", "Description", "<b>Read</b> this", "Link", "https://example.org/n",
                    "BigImg", "http://127.0.0.1:" + images.getAddress().getPort() + "/big.png");
            Notification n = awaitNotification();
            assertEquals("bible_messages", n.getChannelId());
            assertNotNull(manager.getNotificationChannel("bible_messages"));
            assertEquals("News", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            // The description is HTML, and only its text reaches the notification: "<b>Read</b>
            // this" becomes "Read this".
            assertEquals("Read this", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("https://example.org/n", open.getDataString());
            assertEquals("News", open.getStringExtra("extranptificationmsg"));
            assertTrue(shadowOf(n.contentIntent).isImmutable());
        } finally {
            // Stopping in finally frees the port even when an assertion fails; stop(0) does not
            // wait for open exchanges.
            images.stop(0);
        }
    }

    /** A picture that fails to load still notifies, as text; no Link opens the launcher with the type. */
    @Test
    public void failedPictureNotifiesWithoutIt() {
        // Nothing listens on loopback port 1, so the image download fails and the notification
        // falls back to BigTextStyle.
        deliver("Title", "Offer", "Description", "Text", "BigImg", "http://127.0.0.1:1/none.png");
        Notification n = awaitNotification();
        assertEquals(Notification.BigTextStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(DeparteSearch.class.getName(), open.getComponent().getClassName());
        assertEquals("Offer", open.getStringExtra("extranptificationmsg"));
    }

    /** Once a daily-verse time is stored, only a message with Extra notifies. */
    @Test
    public void verseTimeHoldsBackMessagesWithoutExtra() {
        // apply() writes to the in-memory preferences at once, so the first delivery already sees
        // verTime.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("verTime", "8:00").apply();
        deliver("Title", "News", "Description", "Text");
        assertNull(awaitNotification());
        deliver("Title", "News", "Description", "Text", "Extra", "x");
        assertNotNull(awaitNotification());
    }

    @Test
    public void webAndUriOpenTheLinkOnlyWhenOnline() {
        for (String type : new String[]{"WEB", "URI"}) {
            deliver("Title", type, "Description", "d", "Link", "https://example.org/" + type);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals("https://example.org/" + type, started.getDataString());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A null active network makes the device look offline; neither WEB nor URI then starts an
        // activity or posts a notification.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        deliver("Title", "WEB", "Description", "d", "Link", "https://example.org/w");
        deliver("Title", "URI", "Description", "d", "Link", "https://example.org/u");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(awaitNotification());
    }

    @Test
    public void alaReschedulesTheDailyVerseAlarm() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("verTime", "7:30").putString("verFreq", "week").apply();
        deliver("Title", "ALA", "Description", "d");
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // A verFreq of "week" gives a repeat interval of 7 × INTERVAL_DAY.
        assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The alarm's PendingIntent targets this component class under the app's package name.
        assertEquals(app.getPackageName() + ".mhxiberzell.ConfounAwzgf",
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertNull(awaitNotification());
    }
}
