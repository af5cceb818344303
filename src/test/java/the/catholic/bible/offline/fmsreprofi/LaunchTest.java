/*
 * One long Robolectric test starts DeparteSearch with the package's launch intent and follows the
 * app through its first start and its later starts. The launch helper settles again and again
 * until an activity start appears, because the database copy runs in the background. The first
 * start copies bible.db, sets preferences and opens IntroActivity. Walking through the intro then
 * leads to KingdoAvenge, which counts a session in numRun. Later starts go to home directly, and
 * an "Action" extra is kept under ExtraData until home opens that screen and clears it.
 */
package the.catholic.bible.offline.fmsreprofi;

import android.app.Application;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import the.catholic.bible.offline.KingdoAvenge;
import the.catholic.bible.offline.R;
import the.catholic.bible.offline.TestSupport;
import the.catholic.bible.offline.intercalve.BibleContentProvider;
import the.catholic.bible.offline.intro.IntroActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: the launcher, started the way the system starts it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshDatabase() throws Exception {
        // The same method runs after each test, so calling it here gives a clean state even after
        // a failed run.
        resetDatabase();
        // The provider was made when this test's app started, with the helper a former test left.
        try (ContentProviderClient client = app.getContentResolver().acquireContentProviderClient("the.catholic.bible.offline")) {
            ((BibleContentProvider) client.getLocalContentProvider()).onCreate();
        }
    }

    @After
    public void resetDatabase() throws Exception {
        TestSupport.dropDatabase();
        // The default night mode is static in AppCompatDelegate and outlives the activity, so it
        // is reset here to keep it from reaching later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private Intent launch(String action) {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A toolbar action arrives as the "Action" extra on the launch intent.
        if (action != null) launch.putExtra("Action", action);
        Robolectric.buildActivity(DeparteSearch.class, launch).setup();
        // The copy runs in the background, behind whatever else the app queued there.
        Intent next = null;
        // The loop gives up after 20 settle rounds and returns null if no activity has started by
        // then.
        for (int i = 0; next == null && i < 20; i++) {
            TestSupport.settle();
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void firstStartCopiesTheDatabaseAndOpensTheIntro_laterStartsOpenHomeCountingSessionsAndTheToolbarAction() {
        SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
        // No database file exists before the first launch.
        assertFalse(app.getDatabasePath("bible.db").exists());

        Intent intro = launch(null);
        assertTrue(app.getDatabasePath("bible.db").exists());
        assertTrue(prefs.getBoolean("rcrumbsLappe", false));
        // The first start records six books.
        assertEquals(6, prefs.getInt("bookTotal", 0));
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

        // The user walks the intro to its end, which opens home and counts the first session.
        IntroActivity introScreen = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        Intent home = null;
        // The intro button is tapped at most eight times, stopping as soon as the intro finishes.
        for (int taps = 0; !introScreen.isFinishing() && taps < 8; taps++) {
            introScreen.findViewById(R.id.button).performClick();
            TestSupport.settle();
        }
        // Every started intent is drained, and the last one that has a component is kept as the
        // intent for home.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) home = next;
        }
        Robolectric.buildActivity(KingdoAvenge.class, home).setup();
        TestSupport.settle();
        assertEquals(1, prefs.getInt("numRun", 0));
        // Cleared so that the next launch loop sees only its own starts.
        shadowOf(app).clearNextStartedActivities();

        home = launch(null);
        assertEquals(KingdoAvenge.class.getName(), home.getComponent().getClassName());
        // Later starts open home directly and pass Ref "Splash".
        assertEquals("Splash", home.getStringExtra("Ref"));
        Robolectric.buildActivity(KingdoAvenge.class, home).setup();
        TestSupport.settle();
        // The second session raises numRun to 2.
        assertEquals(2, prefs.getInt("numRun", 0));
        shadowOf(app).clearNextStartedActivities();

        // A toolbar button hands its action to the launcher, which keeps it for home to open.
        home = launch("Notes");
        assertEquals("Notes", prefs.getString("ExtraData", ""));
        Robolectric.buildActivity(KingdoAvenge.class, home).setup();
        // Home reads "Notes" from ExtraData, opens JosephTestim and then empties ExtraData.
        assertEquals(JosephTestim.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs.getString("ExtraData", null));
    }
}
