package com.revenuecat.purchases;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.util.Consumer;

import com.revenuecat.purchases.models.Period;
import com.revenuecat.purchases.models.Price;
import com.revenuecat.purchases.models.PricingPhase;
import com.revenuecat.purchases.models.StoreProduct;
import com.revenuecat.purchases.models.SubscriptionOption;

/**
 * Stand-in for RevenueCat's Purchases, the billing service, which no registry serves. Every
 * offering, and the current one (a null id), offers a monthly subscription at USD 4.99 with a
 * three-day free trial, "&lt;offering&gt;:monthly". A purchase is written to the log under
 * {@link #TAG} and never completes: nothing is paid here.
 */
public final class Purchases {

    public static final String TAG = "BillingStandIn";

    private static final Purchases sharedInstance = new Purchases();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Purchases getSharedInstance() {
        return sharedInstance;
    }

    /** The product of an offering (null: the current one), delivered on the main thread. */
    public void getOfferingProduct(String offeringId, Consumer<StoreProduct> callback) {
        String offering = offeringId != null ? offeringId : "current";
        Log.i(TAG, "offering " + offering);
        StoreProduct product = new StoreProduct(offering + ":monthly", ProductType.SUBS,
                new Price(4990000L, "USD"), new Period("P1M"),
                new SubscriptionOption(new PricingPhase(new Period("P3D"))));
        mainHandler.post(() -> callback.accept(product));
    }

    /** Starts the purchase of a product; here it is logged and never completes. */
    public void purchaseProduct(Activity activity, StoreProduct product) {
        Log.i(TAG, "purchase " + product.getId() + ": not completed");
    }
}
