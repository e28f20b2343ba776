package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdListener: ad events, all empty by default. As no ad
 * loads, none is ever called.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
