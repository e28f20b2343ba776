package com.revenuecat.purchases.models;

/** Stand-in for RevenueCat's Period (billing, not served): a length of time in ISO 8601, e.g. "P1M". */
public final class Period {

    private final String iso8601;

    public Period(String iso8601) {
        this.iso8601 = iso8601;
    }

    public String getIso8601() {
        return iso8601;
    }
}
