// Stand-in for the Facebook SDK's app events (no Facebook service is reachable here):
// com.facebook.appevents.AppEventsLogger. logEvent keeps each event in LOGGED, so a test can read it.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {
    /** One logged event: its name and a copy of its parameters. */
    public static final class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    /** Every event logged through any AppEventsLogger in this process, oldest first. */
    public static final List<LoggedEvent> LOGGED = new CopyOnWriteArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        LOGGED.add(new LoggedEvent(eventName, parameters == null ? null : new Bundle(parameters)));
    }
}
