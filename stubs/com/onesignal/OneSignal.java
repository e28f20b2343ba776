package com.onesignal;

import android.util.Log;

/**
 * Stand-in for the OneSignal push SDK (a push service): a tag is written to the log under
 * {@link #TAG} and sent nowhere.
 */
public final class OneSignal {

    public static final String TAG = "OneSignalStandIn";

    private OneSignal() {
    }

    public static void sendTag(String key, String value) {
        Log.i(TAG, "tag " + key + "=" + value);
    }
}
