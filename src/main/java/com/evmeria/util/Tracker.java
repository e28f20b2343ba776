/*
 * Logs named events, with optional parameters, to Firebase Analytics for the given context.
 */
package com.evmeria.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Tracker {
    public static void track(Context context, String event){
        // A null Bundle logs the event without parameters.
        Tracker.track(context, event, null);
    }

    public static void track(Context context, String event, Bundle bundle){
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
    }
}
