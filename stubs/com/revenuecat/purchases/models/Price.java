package com.revenuecat.purchases.models;

/** Stand-in for RevenueCat's Price (billing, not served): an amount in micros and its currency. */
public final class Price {

    private final long amountMicros;
    private final String currencyCode;

    public Price(long amountMicros, String currencyCode) {
        this.amountMicros = amountMicros;
        this.currencyCode = currencyCode;
    }

    public long getAmountMicros() {
        return amountMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
