package com.revenuecat.purchases.models;

import com.revenuecat.purchases.ProductType;

/**
 * Stand-in for RevenueCat's StoreProduct (billing, not served): a product of the store with its
 * id ("product:basePlan" for subscriptions), type, price, billing period and default option.
 */
public final class StoreProduct {

    private final String id;
    private final ProductType type;
    private final Price price;
    private final Period period;
    private final SubscriptionOption defaultOption;

    public StoreProduct(String id, ProductType type, Price price, Period period, SubscriptionOption defaultOption) {
        this.id = id;
        this.type = type;
        this.price = price;
        this.period = period;
        this.defaultOption = defaultOption;
    }

    public String getId() {
        return id;
    }

    public ProductType getType() {
        return type;
    }

    public Price getPrice() {
        return price;
    }

    public Period getPeriod() {
        return period;
    }

    public SubscriptionOption getDefaultOption() {
        return defaultOption;
    }
}
