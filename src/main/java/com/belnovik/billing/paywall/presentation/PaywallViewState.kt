package com.belnovik.billing.paywall.presentation

import com.belnovik.billing.intro.model.IntroSetup
import com.belnovik.billing.paywall.model.PaywallSetup
import purchase.AbstractPurchase

/**
 * The paywall's state, read by PaywallActivity and its paywall fragments. introSetup and
 * paywallUrl with paywallSetup are one-shot: set when that screen is due, cleared once shown.
 */
internal data class PaywallViewState(
    val isLoading: Boolean = true,
    val clearStack: Boolean = false,
    val introSetup: IntroSetup? = null,
    val paywallUrl: String? = null,
    val paywallSetup: PaywallSetup? = null,
    val shouldFinish: Boolean = false,
    val purchase: AbstractPurchase? = null,
    val rewardedPeriod: Long? = null,
    val isConfigApplied: Boolean = false,
    val message: String? = null,
    val isPurchaseInProgress: Boolean = false,
    val isRestoreInProgress: Boolean = false,
    val isVerifyingPurchase: Boolean = false,
    val isCheckingOut: Boolean = false,
    val toastMessage: String? = null,
    val selected: AbstractPurchase? = null,
) {
    fun selectedPurchase(): AbstractPurchase? = selected
}

/** The state as the paywall fragments' shared view model gives it. */
internal typealias PaywallState = PaywallViewState
