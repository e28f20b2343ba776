package com.evmeria.util;

import com.evmeria.App;

/** Logs an analytics event of the app (through Tracker). */
public final class AnalyticsTracker {

    private AnalyticsTracker() {
    }

    public static void track(String event) {
        Tracker.track(App.getInstance(), event);
    }
}
