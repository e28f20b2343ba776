/*
 * Tells the shared view model the paywall was dismissed whenever an event's dismiss flag is set;
 * all other events do nothing here.
 */
package com.belnovik.billing.paywall.presentation

import kotlinx.coroutines.flow.FlowCollector

internal class DismissCollector(
    private val fragment: WebPaywallFragment
) : FlowCollector<UiEvent> {
    override suspend fun emit(value: UiEvent) {
        if (value.dismiss()) {
            fragment.sharedViewModel.onDismissed()
        }
    }
}
