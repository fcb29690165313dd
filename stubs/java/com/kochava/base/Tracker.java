/* Stand-in for the Kochava attribution tracker, not the service: it keeps the configuration and the events sent. */
package com.kochava.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
    public static Configuration configuration;
    public static final List<Event> events = new ArrayList<Event>();

    public static void configure(Configuration config) {
        configuration = config;
    }

    public static void sendEvent(Event event) {
        events.add(event);
    }

    public static class Configuration {
        public final Context context;
        public String appGuid;
        public int logLevel;

        public Configuration(Context context) {
            this.context = context;
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }

    public static class Event {
        public final String name;

        public Event(String name) {
            this.name = name;
        }
    }
}
