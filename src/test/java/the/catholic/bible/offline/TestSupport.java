package the.catholic.bible.offline;

import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

import app.bible.database.BibleDatabaseHelper;
import appserver.AppServer;

import java.time.Duration;
import java.util.Collection;

import static org.robolectric.Shadows.shadowOf;

/** What the tests and the start command share: the app-server replacement and letting work finish. */
public final class TestSupport {
    /**
     * Static so that stopServer reaches the server from any test or command; it is null while none
     * runs.
     */
    public static AppServer server;

    private TestSupport() {
    }

    /** Starts the app-server replacement on this machine (pom.xml makes the test JVM trust its certificate). */
    public static AppServer startServer() {
        server = new AppServer().start();
        return server;
    }

    public static void stopServer() {
        // When nothing runs this does nothing; the field is cleared either way.
        if (server != null) server.stop();
        server = null;
    }

    /** The database as the launcher leaves it in this test's app: copied from the assets and marked ready. */
    public static BibleDatabaseHelper freshDatabase() throws Exception {
        dropDatabase();
        BibleDatabaseHelper db = BibleDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        db.initialize();
        // Waits at most 20 settles (about a minute of simulated time) for the ready flag, and
        // returns the helper even if the flag is still false.
        for (int i = 0; !ChaananThirt.databaseReady && i < 20; i++) settle();
        return db;
    }

    /** Drops the process-wide database helper (and its ready flag), so the next test starts afresh. */
    public static void dropDatabase() throws Exception {
        // The singleton is reached by reflection; renaming the field "instance" makes this throw
        // NoSuchFieldException in every test.
        Field instance = BibleDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) ((BibleDatabaseHelper) instance.get(null)).close();
        instance.set(null, null);
        // The flag is reset along with the helper; a leftover true would end freshDatabase's wait
        // at once.
        ChaananThirt.databaseReady = false;
    }

    /** Day mode, forgetting screens of earlier tests so a mode change recreates only this test's screens. */
    public static void dayMode() {
        ((Collection<?>) ReflectionHelpers.getStaticField(AppCompatDelegate.class, "sActivityDelegates")).clear();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** Lets three seconds pass on the main looper, so background work and what it posts are done. */
    public static void settle() {
        // 30 × 100 ms gives three simulated seconds; the 5 ms real sleeps (150 ms in all) let
        // background threads run between steps.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early without failing the test.
                return;
            }
        }
    }
}
