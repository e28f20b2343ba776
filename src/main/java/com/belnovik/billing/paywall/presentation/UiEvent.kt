package com.belnovik.billing.paywall.presentation

import common.RewardedAd
import purchase.AbstractPurchase

/**
 * The web paywall's pending one-shot events. Each handler acts on its own kind and the view model
 * clears that kind, so an event is handled once even though every handler sees every change.
 */
internal data class UiEvent(
    private val ad: RewardedAd? = null,
    private val reward: Long? = null,
    private val support: Boolean = false,
    private val dismissed: Boolean = false,
    private val retry: Boolean = false,
    private val selected: AbstractPurchase? = null,
    private val url: Pair<String, String>? = null,
) {
    fun rewardedAd(): RewardedAd? = ad

    fun amount(): Long? = reward

    fun showSupport(): Boolean = support

    fun dismiss(): Boolean = dismissed

    fun showRetry(): Boolean = retry

    fun product(): AbstractPurchase? = selected

    /** The address and the title to open it under. */
    fun link(): Pair<String, String>? = url
}
