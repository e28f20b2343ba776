package billing;

import com.revenuecat.purchases.models.Period;
import com.revenuecat.purchases.models.PricingPhase;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.SubscriptionOption;

/** Store product details as the paywalls show them. */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** The product id without its base plan: "premium:monthly" gives "premium". */
    public static String toProductId(String storeProductId) {
        int colon = storeProductId.indexOf(':');
        return colon < 0 ? storeProductId : storeProductId.substring(0, colon);
    }

    /** The free trial of the product's default option, or null when it has none. */
    public static Period getTrialPeriod(StoreProduct product) {
        SubscriptionOption option = product.getDefaultOption();
        PricingPhase freePhase = option != null ? option.getFreePhase() : null;
        return freePhase != null ? freePhase.getBillingPeriod() : null;
    }
}
