/*
 * Forwards each view state's isConfigApplied flag to the wrapped collector, one Boolean per state,
 * in the order the states arrive.
 */
package com.belnovik.billing.paywall.presentation

import kotlinx.coroutines.flow.FlowCollector

internal class WebPaywallFragmentLoadingMapper(
    private val collector: FlowCollector<Boolean>
) : FlowCollector<PaywallViewState> {
    override suspend fun emit(value: PaywallViewState) {
        collector.emit(value.isConfigApplied)
    }
}
