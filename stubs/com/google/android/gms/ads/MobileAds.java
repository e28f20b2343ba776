package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK's MobileAds (the old API that the com.soldelor screens
 * call): initialising does nothing, as no ad is ever loaded.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
