package com.belnovik.billing.paywall.model;

import java.io.Serializable;

/** What a paywall ended with, passed back as its "PAYWALL_RESULT" extra. */
public abstract class PaywallResult implements Serializable {

    private PaywallResult() {
    }

    /** A purchase of the product was completed. */
    public static final class Purchased extends PaywallResult {
        public final String productId;

        public Purchased(String productId) {
            this.productId = productId;
        }
    }

    /** A rewarded ad was watched to the end, earning this many milliseconds. */
    public static final class RewardedPeriodEarned extends PaywallResult {
        public final long millis;

        public RewardedPeriodEarned(long millis) {
            this.millis = millis;
        }
    }
}
