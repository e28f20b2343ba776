/*
 * Forwards the reward amount from any UI event that has one to the shared view model, converted
 * with toLong; other events are ignored.
 */
package com.belnovik.billing.paywall.presentation

import kotlinx.coroutines.flow.FlowCollector

internal class AmountCollector(
    private val fragment: WebPaywallFragment
) : FlowCollector<UiEvent> {
    override suspend fun emit(value: UiEvent) {
        value.amount()?.let { reward -> fragment.sharedViewModel.updateAmount(reward.toLong()) }
    }
}
