// Stand-in for Firebase Cloud Messaging (no Google service is reachable here):
// com.google.firebase.messaging.RemoteMessage, a push message whose data payload is a map of strings, made from
// the extras of a delivery Intent (see FirebaseMessagingService).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    /** The data payload: the string extras of the delivery. */
    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        // Keeps all keys; Firebase drops reserved ones.
        for (String key : bundle.keySet()) {
            data.put(key, bundle.getString(key));
        }
        return data;
    }
}
