/*
 * Static constants read elsewhere: one integer offset and two ad unit id strings.
 */
package com.evmeria.util;

public class Vars {

    public static final int NATIVE_ADS_OFFSET = 12;

    public static final String SPLASH_INTERSTITIAL_AD_UNIT_UD = "ca-app-pub-0000000000000000/0000000001";
    public static final String NATIVE_AD_UNIT_UD = "ca-app-pub-0000000000000000/0000000002";
}
