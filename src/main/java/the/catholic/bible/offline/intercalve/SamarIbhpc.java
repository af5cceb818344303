package the.catholic.bible.offline.intercalve;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service that TreasurAnswere stops once the toolbar service is up. Nothing in the app
 * starts it; if the system does, it runs no work and is not restarted.
 */
public class SamarIbhpc extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs no work, and once stopped the system does not start it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding: null tells the system that clients cannot bind.
        return null;
    }
}
