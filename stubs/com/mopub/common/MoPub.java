package com.mopub.common;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the MoPub SDK, an ad service (retired): initialising logs the ad unit id under
 * {@link #TAG}, loads no ads and reports finished to the listener, if one is given.
 */
public final class MoPub {

    public static final String TAG = "MoPubStandIn";

    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     SdkInitializationListener listener) {
        Log.i(TAG, "initializeSdk " + configuration.getAdUnitId());
        if (listener != null) {
            listener.onInitializationFinished();
        }
    }
}
