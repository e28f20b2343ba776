/*
 * Forwards each view state's isLoading flag to the wrapped collector, one Boolean per state, in
 * order.
 */
package com.belnovik.billing.paywall.presentation

import kotlinx.coroutines.flow.FlowCollector

internal class WebPaywallFragmentProgressMapper(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<PaywallViewState> {
    override suspend fun emit(value: PaywallViewState) {
        collector.emit(value.isLoading)
    }
}
