/*
 * Reduces each view state to one busy flag, which is true while a purchase, restore, verification
 * or checkout is in progress.
 */
package com.belnovik.billing.paywall.presentation

import kotlinx.coroutines.flow.FlowCollector

internal class WebPaywallFragmentPurchasingMapper(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<PaywallViewState> {
    override suspend fun emit(value: PaywallViewState) {
        // For example, isRestoreInProgress true with the other three false still emits true; only
        // all four false emits false.
        collector.emit(
            value.isPurchaseInProgress ||
                value.isRestoreInProgress ||
                value.isVerifyingPurchase ||
                value.isCheckingOut
        )
    }
}
