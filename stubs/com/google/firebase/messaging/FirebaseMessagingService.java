// Stand-in for Firebase Cloud Messaging (no Google service is reachable here):
// com.google.firebase.messaging.FirebaseMessagingService, a plain Service. Messages reach it the way the system
// delivers them: a start Intent with action "com.google.firebase.MESSAGING_EVENT" whose string extras are the
// message (handed to onMessageReceived). A test may also call onMessageReceived on the service directly.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            // Main thread here; Firebase calls this on a worker thread.
            onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
