package com.belnovik.billing.paywall.model

/**
 * The paywall screens a PaywallSetup.type can name; str is the value as written in the setup.
 */
enum class PaywallType(val str: String) {
    Web("web"),
    Pager("pager")
}
