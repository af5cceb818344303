/*
 * Tests the home screen: the book grid and its three tabs, the options menu, the exit dialog,
 * night mode and the rate prompts. Each test starts from a database copied from the assets and
 * marked ready, and builds the activity through start. The test then checks either the views or
 * the intents the app started, taken from the shadow application. State that outlasts one activity
 * lives in the "BiblePreferences" file: lastTab, lastBook, numRun, modType and sessionActive.
 * Starts with the "Ref" extra "Splash" count as launcher starts.
 */
package the.catholic.bible.offline;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.bible.database.BibleDatabaseHelper;
import the.catholic.bible.offline.fmsreprofi.CaptivSongs;
import the.catholic.bible.offline.fmsreprofi.ConfinHimsel;
import the.catholic.bible.offline.fmsreprofi.GreecCoven;
import the.catholic.bible.offline.fmsreprofi.JosephTestim;
import the.catholic.bible.offline.fmsreprofi.RegarChariot;
import the.catholic.bible.offline.fmsreprofi.RejoiChrist;
import the.catholic.bible.offline.fmsreprofi.ThitherLatche;
import the.catholic.bible.offline.intercalve.BibleContentProvider;
import the.catholic.bible.offline.intercalve.SyriansLearnin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: the home screen (KingdoAvenge), and the rules its tabs, menu and rate prompts rest on. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * lastTab, lastBook, numRun, modType and sessionActive are read from and written to this file.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

    /** The database as the launcher leaves it: copied from the assets and marked ready. */
    @Before
    public void prepareDatabase() throws Exception {
        // Drops whatever a former test left before the copy is made again.
        resetDatabase();
        // The provider was made when this test's app started, with the helper a former test left.
        try (ContentProviderClient client = app.getContentResolver().acquireContentProviderClient("the.catholic.bible.offline")) {
            ((BibleContentProvider) client.getLocalContentProvider()).onCreate();
        }
        BibleDatabaseHelper.getInstance(app).initialize();
        // Settles the main looper up to 20 times while the copy finishes; if it never does, the
        // test goes on and fails on what it reads.
        for (int i = 0; !ChaananThirt.databaseReady && i < 20; i++) TestSupport.settle();
    }

    /**
     * The default night mode is process-wide static state, so it is reset here or it would carry
     * over into the next test.
     */
    @After
    public void resetDatabase() throws Exception {
        TestSupport.dropDatabase();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private <T extends KingdoAvenge> ActivityController<T> start(Class<T> type, String ref) {
        Intent intent = new Intent(app, type);
        // Only "Splash" marks a launcher start; null leaves the extra out, as for a home opened
        // from another screen.
        if (ref != null) intent.putExtra("Ref", ref);
        ActivityController<T> home = Robolectric.buildActivity(type, intent).setup();
        TestSupport.settle();
        return home;
    }

    private static GridView grid(Activity home) {
        return home.findViewById(R.id.aturniUnjus);
    }

    /**
     * Column 1 of each cursor row is the book name; names are joined by single spaces.
     */
    private static String names(GridView grid) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < grid.getCount(); i++) names.append(' ').append(((Cursor) grid.getItemAtPosition(i)).getString(1));
        return names.toString().trim();
    }

    private static void click(Activity home, int tab) {
        home.findViewById(tab).performClick();
        TestSupport.settle();
    }

    /**
     * A synthetic down, move and up at y 100, all sharing one down time; 400 to 50 moves left and
     * 50 to 400 moves right.
     */
    private static void swipe(GridView grid, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
        TestSupport.settle();
    }

    private static Menu menu(Activity home) {
        return ((Toolbar) home.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    /**
     * Returns the activity the item started, or null if it started none.
     */
    private Intent pick(int item, Activity home) {
        shadowOf(home).clickMenuItem(item);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void showsTheBooks_tabsAndSwipesLoadTheirBooks_aBookOpensItsChapters_tabAndBookAreRemembered() {
        KingdoAvenge home = start(KingdoAvenge.class, "Splash").get();
        GridView grid = grid(home);
        // The fixture holds six books; kprayedAppoint shows the first three, and bsesacPreord
        // shows all six.
        assertEquals("Genesis Exodus Ruth Matthew Mark John", names(grid));
        click(home, R.id.kprayedAppoint);
        assertEquals("Genesis Exodus Ruth", names(grid));
        click(home, R.id.bsesacPreord);
        assertEquals(6, grid.getCount());

        // Tab order is all books, then kprayedAppoint, then the tab with Matthew, Mark and John.
        swipe(grid, 400, 50);   // to the left: the next tab
        assertEquals("Genesis Exodus Ruth", names(grid));
        swipe(grid, 400, 50);
        assertEquals("Matthew Mark John", names(grid));
        swipe(grid, 50, 400);   // to the right: the previous tab
        swipe(grid, 50, 400);
        assertEquals(6, grid.getCount());
        // A right swipe from the all-books tab wraps around to the last tab.
        swipe(grid, 50, 400);
        assertEquals("Matthew Mark John", names(grid));

        // Position 1 on the last tab is Mark, book 5.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, grid.getItemIdAtPosition(1));
        Intent chapters = shadowOf(app).getNextStartedActivity();
        assertEquals(GreecCoven.class.getName(), chapters.getComponent().getClassName());
        assertEquals(5, chapters.getIntExtra("Book", 0));
        assertEquals("Mark", chapters.getStringExtra("BookName"));

        // The next start opens the same tab with that book selected.
        GridView again = grid(start(KingdoAvenge.class, null).get());
        assertEquals("Matthew Mark John", names(again));
        assertEquals(1, again.getSelectedItemPosition());
    }

    @Test
    public void eachMenuItemOpensItsScreenOrDoesItsAction() {
        KingdoAvenge home = start(KingdoAvenge.class, "Splash").get();
        assertTrue(menu(home).findItem(R.id.menu_store).isVisible());
        assertTrue(menu(home).findItem(R.id.menu_video).isVisible());
        // The two arrays run in parallel: item i must open screen i.
        int[] items = {R.id.menu_fav, R.id.menu_notes, R.id.menu_high, R.id.menu_random, R.id.menu_settings, R.id.menu_ads};
        Class<?>[] screens = {ConfinHimsel.class, JosephTestim.class, CaptivSongs.class, RegarChariot.class, SyriansLearnin.class, ThitherLatche.class};
        for (int i = 0; i < items.length; i++) {
            assertEquals(screens[i].getName(), pick(items[i], home).getComponent().getClassName());
        }
        // The daily item opens RegarChariot with from "daily" and a non-empty verse text.
        Intent daily = pick(R.id.menu_daily, home);
        assertEquals(RegarChariot.class.getName(), daily.getComponent().getClassName());
        assertEquals("daily", daily.getStringExtra("from"));
        assertFalse(daily.getStringExtra("v_text").isEmpty());
        assertEquals("str", pick(R.id.menu_store, home).getStringExtra("whoUrl"));
        Intent video = pick(R.id.menu_video, home);
        assertEquals(RejoiChrist.class.getName(), video.getComponent().getClassName());
        assertEquals("vid", video.getStringExtra("whoUrl"));
        // Rating opens the store page for this package.
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), pick(R.id.menu_rateus, home).getData());
        assertEquals(Uri.parse(home.getString(R.string.sclosedFaithf)), pick(R.id.menu_more, home).getData());
        // Feedback and share go through a chooser, so the real intent sits in its EXTRA_INTENT.
        Intent feedback = pick(R.id.menu_feedback, home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", feedback.getType());
        assertEquals(home.getString(R.string.dinstrucHandm), feedback.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent share = pick(R.id.menu_share, home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
    }

    @Test
    public void backShowsTheExitDialog_yesLeaves_moreOpensMoreApps_noAndCloseStay() {
        KingdoAvenge home = start(KingdoAvenge.class, "Splash").get();
        // Both buttons only close the dialog; home stays open.
        for (int button : new int[]{R.id.no, R.id.pzouhdVauem}) {
            home.onBackPressed();
            Dialog exit = ShadowDialog.getLatestDialog();
            assertTrue(exit.isShowing());
            exit.findViewById(button).performClick();
            assertFalse(exit.isShowing());
            assertFalse(home.isFinishing());
        }
        home.onBackPressed();
        // More opens the more-apps link and also finishes home.
        ShadowDialog.getLatestDialog().findViewById(R.id.more).performClick();
        assertEquals(Uri.parse(home.getString(R.string.sclosedFaithf)), shadowOf(app).getNextStartedActivity().getData());
        assertTrue(home.isFinishing());

        KingdoAvenge again = start(KingdoAvenge.class, "Splash").get();
        again.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(again.isFinishing());
        // The default of true means a false result proves that yes wrote the flag.
        assertFalse(prefs.getBoolean("sessionActive", true));
    }

    @Test
    public void aTabScrollsToTheLastBookOnlyWhenTheBookIsOnIt() {
        // Book 5 is Mark (New Testament), book 3 Ruth, the last before the split at 3.
        String[] tabs = {"bsesacPreord", "kprayedAppoint", "uholocauOutside", "kprayedAppoint", "uholocauOutside"};
        // Read row by row: lastTab, lastBook and the selected grid position. On the all-books tab,
        // Mark sits at row 4; on the tab that holds Mark, Mark sits at row 1; on the tab without
        // Mark, the selection falls to row 0. The same applies to Ruth, at rows 2 and 0.
        int[] books = {5, 5, 5, 3, 3};
        int[] rows = {4, 0, 1, 2, 0};
        for (int i = 0; i < tabs.length; i++) {
            prefs.edit().putString("lastTab", tabs[i]).putInt("lastBook", books[i]).apply();
            assertEquals(tabs[i] + " " + books[i], rows[i], grid(start(KingdoAvenge.class, null).get()).getSelectedItemPosition());
        }
    }

    @Test
    public void nightModeSwitchesBetweenNightAndLightAndRecreatesHome() {
        ActivityController<KingdoAvenge> home = start(KingdoAvenge.class, null);
        KingdoAvenge light = home.get();
        shadowOf(light).clickMenuItem(R.id.menu_night);
        TestSupport.settle();
        // modType 2 means night and 1 means light.
        assertEquals(2, prefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Switching recreates the activity, so the controller now holds a new instance.
        assertNotSame(light, home.get());
        assertEquals(home.get().getString(R.string.mwitheQoiuk), menu(home.get()).findItem(R.id.menu_night).getTitle().toString());
        shadowOf(home.get()).clickMenuItem(R.id.menu_night);
        assertEquals(1, prefs.getInt("modType", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        // Any value other than 2 counts as not night, so the switch turns night on and stores 2.
        prefs.edit().putInt("modType", 7).apply();   // neither: the switch turns light
        shadowOf(start(KingdoAvenge.class, null).get()).clickMenuItem(R.id.menu_night);
        assertEquals(1, prefs.getInt("modType", 0));
    }

    /** Home built without the billing strings and with the store and video sections off. */
    public static class HomeWithoutExtras extends KingdoAvenge {
        private Resources resources;

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            // Built once and cached, so every lookup goes through the same wrapper.
            if (resources == null) resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public String getString(int id) {
                    // These three ids resolve to an empty string; any other id resolves as usual.
                    return id == R.string.fiqckHigh || id == R.string.feature_store || id == R.string.feature_video ? "" : super.getString(id);
                }
            };
            return resources;
        }
    }

    @Test
    public void removeAdsOpensOnlyWithBothBillingStrings_storeAndVideoOnlyWhenSwitchedOn() {
        HomeWithoutExtras home = start(HomeWithoutExtras.class, "Splash").get();
        assertFalse(menu(home).findItem(R.id.menu_store).isVisible());
        assertFalse(menu(home).findItem(R.id.menu_video).isVisible());
        // With the strings empty, Remove ads starts nothing.
        assertNull(pick(R.id.menu_ads, home));
    }

    /** Among the given dialogs, the one with this message. */
    private AlertDialog withMessage(List<Dialog> dialogs, int message) {
        for (Dialog dialog : dialogs) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (text != null && text.getText().toString().equals(app.getString(message))) return (AlertDialog) dialog;
        }
        return null;
    }

    @Test
    public void theRateTooltipComesOnEvenSessionsAndTheRateDialogOnTheListedOnesUntilAnswered() {
        // A store app that takes the rating.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName())), store);
        for (int session = 1; session <= 7; session++) {
            int before = ShadowDialog.getShownDialogs().size();
            start(KingdoAvenge.class, "Splash");
            assertEquals(session, prefs.getInt("numRun", 0));
            // Only the dialogs shown during this session's start.
            List<Dialog> shown = ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size());
            AlertDialog tooltip = withMessage(shown, R.string.rate_tooltip);
            AlertDialog rate = withMessage(shown, R.string.rate_message);
            // Later on the tooltip in session 2 brings it back in session 4, and No, thanks ends
            // it there. Later on the rate dialog in session 3 brings it back in session 5, where
            // Rate now ends it. Sessions 6 and 7 show neither prompt.
            assertEquals("tooltip in session " + session, session == 2 || session == 4, tooltip != null);
            assertEquals("rate dialog in session " + session, session == 3 || session == 5, rate != null);
            // Later leaves a prompt on; No, thanks and Rate now end it.
            if (session == 2 || session == 3) (session == 2 ? tooltip : rate).getButton(Dialog.BUTTON_NEUTRAL).performClick();
            if (session == 4) tooltip.getButton(Dialog.BUTTON_NEGATIVE).performClick();
            if (session == 5) rate.getButton(Dialog.BUTTON_POSITIVE).performClick();
            TestSupport.settle();
            // Rate now opens the market link.
            if (session == 5) assertEquals("market", shadowOf(app).getNextStartedActivity().getScheme());
        }
        // Screens started from elsewhere count no session, nor does a recreated one.
        start(KingdoAvenge.class, null);
        // A start without "Splash" leaves numRun at 7.
        assertEquals(7, prefs.getInt("numRun", 0));
        start(KingdoAvenge.class, "Splash").recreate();
        // A "Splash" start counts once, and recreating that activity adds no second count.
        assertEquals(8, prefs.getInt("numRun", 0));
    }
}
