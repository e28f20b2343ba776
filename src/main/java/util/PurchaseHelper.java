package util;

import app.utils.PremiumFacade;

/** The offerings the paywalls load besides their own, and the purchase state (PremiumFacade's). */
public final class PurchaseHelper {

    private static final String SECONDARY_OFFERING_ID = "secondary";

    private PurchaseHelper() {
    }

    public static String getSecondaryOfferingId() {
        return SECONDARY_OFFERING_ID;
    }

    public static boolean hasActivePurchase() {
        return PremiumFacade.isPremium();
    }
}
