package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/**
 * Stand-in for the Google Mobile Ads SDK's NativeAd (not served by any registry): the members the
 * app reads. No ad is ever loaded in this build, so no instance exists outside tests.
 */
public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    /** May be null. */
    public abstract Image getIcon();

    /** May be null. */
    public abstract Double getStarRating();
}
