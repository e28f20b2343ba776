package com.zipoapps.ads;

/** Stand-in for the premium helper's interstitial callback (see com.zipoapps.premiumhelper.c_2). */
public class d_2 {
}
