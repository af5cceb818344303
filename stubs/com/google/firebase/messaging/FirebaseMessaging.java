// Stand-in for Firebase Cloud Messaging (no Google service is reachable here):
// com.google.firebase.messaging.FirebaseMessaging. getToken() hands out a token the stand-in makes itself (a random
// UUID, the same for the whole process); its Task completes on the main looper.
package com.google.firebase.messaging;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        final TaskCompletionSource<String> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Never fails, unlike the real getToken, which can fail without network.
                source.setResult(token);
            }
        });
        return source.getTask();
    }
}
