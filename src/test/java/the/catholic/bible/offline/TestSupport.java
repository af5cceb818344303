package the.catholic.bible.offline;

import android.os.Looper;

import appserver.AppServer;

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

    /** Runs the main looper until the loaders' background work and what it posts are done. */
    public static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
