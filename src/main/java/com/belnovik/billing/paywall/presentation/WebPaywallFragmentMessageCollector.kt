/*
 * Passes each view state's message, when it is not null, to the shared view model; the same
 * message is passed again on every later state that still carries it.
 */
package com.belnovik.billing.paywall.presentation

import kotlinx.coroutines.flow.FlowCollector

internal class WebPaywallFragmentMessageCollector(
    private val fragment: WebPaywallFragment
) : FlowCollector<PaywallViewState> {
    override suspend fun emit(value: PaywallViewState) {
        handleMessage(value)
    }

    private fun handleMessage(value: PaywallViewState) {
        value.message?.let { fragment.sharedViewModel.onMessage(it) }
    }
}
