package com.belnovik.billing.paywall.model

import java.io.Serializable

/**
 * What a paywall ended with, returned in its result intent.
 */
sealed class PaywallResult : Serializable {

    class Purchased(val productId: String) : PaywallResult()

    class RewardedPeriodEarned(val millis: Long) : PaywallResult()
}
