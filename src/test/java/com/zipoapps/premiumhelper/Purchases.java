package com.zipoapps.premiumhelper;

/** Test-only access to the premium helper stand-in's purchase state. */
public final class Purchases {

    private Purchases() {
    }

    public static void setPremium(boolean premium) {
        c_2.P().premium.onNext(premium);
    }
}
