package com.revenuecat.purchases;

/** Stand-in for RevenueCat's ProductType (billing, not served): the kinds of store product. */
public enum ProductType {
    SUBS,
    INAPP,
    UNKNOWN
}
