package com.revenuecat.purchases.models;

/**
 * Stand-in for RevenueCat's SubscriptionOption (billing, not served): a base plan or offer; only
 * its free phase, null when it has no free trial.
 */
public final class SubscriptionOption {

    private final PricingPhase freePhase;

    public SubscriptionOption(PricingPhase freePhase) {
        this.freePhase = freePhase;
    }

    public PricingPhase getFreePhase() {
        return freePhase;
    }
}
