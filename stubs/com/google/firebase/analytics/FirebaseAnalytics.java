package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics, an analytics service: each event is written to the log under
 * {@link #TAG} and sent nowhere.
 */
public final class FirebaseAnalytics {

    public static final String TAG = "AnalyticsStandIn";

    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, name + (params != null ? " " + params : ""));
    }
}
