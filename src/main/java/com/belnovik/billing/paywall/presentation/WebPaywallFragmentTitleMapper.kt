/*
 * Emits a state's toastMessage only when it is not null, so states without one produce no value
 * downstream.
 */
package com.belnovik.billing.paywall.presentation

import kotlinx.coroutines.flow.FlowCollector

internal class WebPaywallFragmentTitleMapper(
    private val collector: FlowCollector<String>
) : FlowCollector<PaywallViewState> {
    override suspend fun emit(value: PaywallViewState) {
        value.toastMessage?.let { collector.emit(it) }
    }
}
