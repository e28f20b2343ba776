package com.evmeria.util;

import app.utils.PremiumFacade;

/** Whether the user has premium (PremiumFacade's state). */
public final class PremiumChecker {

    private PremiumChecker() {
    }

    public static boolean e() {
        return PremiumFacade.isPremium();
    }
}
