package the.catholic.bible.offline;

import android.os.Looper;

import appserver.AppServer;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** What the tests and the start command share: the app-server replacement and letting work finish. */
public final class TestSupport {
    public static AppServer server;

    private TestSupport() {
    }

    /** Starts the app-server replacement on this machine and trusts its certificate. */
    public static AppServer startServer() {
        AppServer.trustThisServer();
        server = new AppServer().start();
        return server;
    }

    public static void stopServer() {
        if (server != null) server.stop();
        server = null;
    }

    /** Lets three seconds pass on the main looper, so background work and what it posts are done. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
