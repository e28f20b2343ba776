package com.revenuecat.purchases.models;

/** Stand-in for RevenueCat's PricingPhase (billing, not served): one phase of a subscription option. */
public final class PricingPhase {

    private final Period billingPeriod;

    public PricingPhase(Period billingPeriod) {
        this.billingPeriod = billingPeriod;
    }

    public Period getBillingPeriod() {
        return billingPeriod;
    }
}
