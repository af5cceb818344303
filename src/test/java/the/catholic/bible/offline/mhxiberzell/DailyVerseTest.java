/*
 * Initializes the database, schedules the daily verse alarm at 7:30 through AppUtils, fires it and
 * checks that the ConfounAwzgf notification ends with the reference of the verse getDailyVerse
 * returns. The notification's content intent opens VersesActivity, which must clear the
 * notification and paint only that verse's row in the accent colour. The notification's first
 * action opens SinnerCertai, which must apply night mode from modType 2 and then start the
 * settings screen SyriansLearnin. The database and the night mode are reset around the test.
 */
package the.catholic.bible.offline.mhxiberzell;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Calendar;

import adapters.VerseAdapter;
import app.bible.database.BibleDatabaseHelper;
import the.catholic.bible.offline.R;
import the.catholic.bible.offline.TestSupport;
import the.catholic.bible.offline.activities.VersesActivity;
import the.catholic.bible.offline.intercalve.AppUtils;
import the.catholic.bible.offline.intercalve.SinnerCertai;
import the.catholic.bible.offline.intercalve.SyriansLearnin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The daily verse: its alarm, the notification it posts and where the notification leads. */
@RunWith(RobolectricTestRunner.class)
public class DailyVerseTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppUtils utils = AppUtils.INSTANCE;

    /**
     * Runs as both Before and After, so the test neither inherits nor leaves a database or night
     * mode.
     */
    @Before
    @After
    public void freshDatabaseHelper() throws Exception {
        TestSupport.dropDatabase();
        TestSupport.dayMode();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
    }

    @Test
    public void alarmPostsTheVerseWhichOpensTheReaderAndItsSettings() throws Exception {
        BibleDatabaseHelper.getInstance(app).initialize();
        TestSupport.settle();
        utils.scheduleAlarm(1, "7:30", app, "day", "mhxiberzell.ConfounAwzgf", 1, "verTime");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));

        // Firing the alarm delivers its pending intent. settle then runs the posted work, so the
        // notification exists when it is read.
        alarms().fireAlarm(alarm);
        TestSupport.settle();
        Notification posted = notifications().getNotification(ConfounAwzgf.NOTIFICATION_ID);
        assertNotNull(posted);
        // The text must end with the reference built from entries 3, 5 and 4 of the daily verse
        // list. The row check below compares entry 4 with each row's number text.
        ArrayList<String> verse = utils.getDailyVerse(app);
        String reference = verse.get(3) + " " + verse.get(5) + ":" + verse.get(4);
        assertTrue(posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(reference));

        // The intent saved in the pending intent is launched directly as the reader would be.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        ActivityController<VersesActivity> opened = Robolectric.buildActivity(VersesActivity.class, open).setup();
        VersesActivity reader = opened.get();
        TestSupport.settle();
        // Opening the reader from the notification removes the notification.
        assertNull(notifications().getNotification(ConfounAwzgf.NOTIFICATION_ID));
        ListView list = reader.findViewById(android.R.id.list);
        int painted = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only rows laid out as children are checked, and each row's background must be a
            // ColorDrawable. The row whose number matches is the only one with the accent colour,
            // so exactly one row is counted.
            boolean daily = ((VerseAdapter.VerseHolder) row.getTag()).numberText.getText().toString().equals(verse.get(4));
            boolean accent = ((ColorDrawable) row.getBackground()).getColor() == reader.getResources().getColor(R.color.accent);
            assertEquals(daily, accent);
            if (daily) painted++;
        }
        assertEquals(1, painted);
        // The reader is destroyed before the settings action is opened.
        opened.pause().stop().destroy();

        // modType is set before SinnerCertai runs, because its setup reads it to choose the night
        // mode.
        utils.getPreferences(app).edit().putInt("modType", 2).apply();
        Intent settings = shadowOf(posted.actions[0].actionIntent).getSavedIntent();
        assertEquals(SinnerCertai.class.getName(), settings.getComponent().getClassName());
        Robolectric.buildActivity(SinnerCertai.class, settings).setup();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(SyriansLearnin.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
