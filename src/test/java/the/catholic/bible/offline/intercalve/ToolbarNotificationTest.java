/*
 * Starts the TreasurAnswere foreground service as the settings switch does and turns its last
 * foreground notification's RemoteViews into real views. Clicking a button there sends a service
 * intent, which is handed to PossessSacrifi to learn which activity it opens. One test walks every
 * button and then removes the task; the other opens the launcher path when the app is marked as
 * not running. The database and the night mode are reset before and after each test.
 */
package the.catholic.bible.offline.intercalve;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.bible.database.BibleDatabaseHelper;
import the.catholic.bible.offline.KingdoAvenge;
import the.catholic.bible.offline.R;
import the.catholic.bible.offline.TestSupport;
import the.catholic.bible.offline.fmsreprofi.ConfinHimsel;
import the.catholic.bible.offline.fmsreprofi.DeparteSearch;
import the.catholic.bible.offline.fmsreprofi.JosephTestim;
import the.catholic.bible.offline.fmsreprofi.RegarChariot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The toolbar notification (TreasurAnswere) and its buttons (PossessSacrifi). */
@RunWith(RobolectricTestRunner.class)
public class ToolbarNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppUtils utils = AppUtils.INSTANCE;

    /**
     * Runs as both Before and After, so no test starts from a database or night mode left by
     * another.
     */
    @Before
    @After
    public void freshDatabaseHelper() throws Exception {
        TestSupport.dropDatabase();
        TestSupport.dayMode();
    }

    /** Starts the toolbar as the settings switch does and taps a button of its notification. */
    private Intent tap(ServiceController<TreasurAnswere> toolbar, int button) {
        Notification shown = shadowOf(toolbar.get()).getLastForegroundNotification();
        // Applying the RemoteViews into a parent gives clickable views. The test relies on a click
        // sending that button's intent, which is then read back as the next started service.
        View buttons = shown.contentView.apply(app, new FrameLayout(app));
        buttons.findViewById(button).performClick();
        return shadowOf(app).getNextStartedService();
    }

    /** What PossessSacrifi opens for a tap. */
    private Intent open(Intent tap) {
        // After create, onHandleIntent is called directly, so the tap is handled on the test
        // thread before the started activity is read.
        Robolectric.buildService(PossessSacrifi.class, tap).create().get().onHandleIntent(tap);
        return shadowOf(app).getNextStartedActivity();
    }

    private ServiceController<TreasurAnswere> startToolbar() {
        // The enabled flag is set first, as the switch does, and the intent that startToolbar
        // sends is replayed into the built service with start id 1.
        utils.setToolbarEnabled(app, true);
        utils.startToolbar(app);
        Intent start = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(TreasurAnswere.class, start).create().startCommand(0, 1);
    }

    @Test
    public void eachButtonOpensItsScreenAndRemovingTheTaskTurnsTheToolbarOff() {
        BibleDatabaseHelper.getInstance(app).initialize();
        TestSupport.settle();
        utils.initSession(app);
        ServiceController<TreasurAnswere> toolbar = startToolbar();
        assertEquals(1, shadowOf(toolbar.get()).getLastForegroundNotificationId());

        // The two arrays match by index. Buttons 3 and 4 both open RegarChariot, and only button 3
        // adds from="daily".
        int[] buttons = {R.id.pguiderSiynq, R.id.yhonourRestr, R.id.lconquerPropi, R.id.lignoranMadmen, R.id.tabiatAssem, R.id.ffainthDisgui};
        Class<?>[] screens = {KingdoAvenge.class, ConfinHimsel.class, JosephTestim.class, RegarChariot.class, RegarChariot.class, SyriansLearnin.class};
        for (int i = 0; i < buttons.length; i++) {
            Intent opened = open(tap(toolbar, buttons[i]));
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(i == 3 ? "daily" : null, opened.getStringExtra("from"));
        }

        // Removing the task turns the toolbar setting off.
        toolbar.get().onTaskRemoved(new Intent());
        assertFalse(utils.isToolbarEnabled(app));
    }

    @Test
    public void withoutSessionTheLauncherRunsFirstAndHomeOpensTheButtonsScreen() {
        // The database is not prepared yet (an update) and home has run before.
        utils.getPreferences(app).edit().putInt("numRun", 1).apply();
        // The toolbar starts before initSession, and numRun 1 marks home as having run before.
        ServiceController<TreasurAnswere> toolbar = startToolbar();
        utils.initSession(app);
        assertEquals(JosephTestim.class.getName(), open(tap(toolbar, R.id.lconquerPropi)).getComponent().getClassName());

        // When the app is marked as not running, the same button opens DeparteSearch. The test
        // expects DeparteSearch to open KingdoAvenge, and KingdoAvenge to go on to JosephTestim,
        // the screen the button leads to.
        utils.setAppRunning(app, false);
        Intent launcher = open(tap(toolbar, R.id.lconquerPropi));
        assertEquals(DeparteSearch.class.getName(), launcher.getComponent().getClassName());

        Robolectric.buildActivity(DeparteSearch.class, launcher).setup();
        TestSupport.settle();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(KingdoAvenge.class.getName(), home.getComponent().getClassName());
        Robolectric.buildActivity(KingdoAvenge.class, home).setup();
        TestSupport.settle();
        assertEquals(JosephTestim.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
