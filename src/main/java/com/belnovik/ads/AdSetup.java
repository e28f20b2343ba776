/*
 * Starts the MoPub SDK with a configuration built from the given ad unit id, passing no completion
 * listener.
 */
package com.belnovik.ads;

import android.content.Context;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;

public class AdSetup {

    public static void initilaizeMopub(Context context, String mopubUnitId) {
        // initialize mopub
        MoPub.initializeSdk(context, new SdkConfiguration.Builder(mopubUnitId).build(), null);
    }
}
