/*
 * Maps paywall view states to a Boolean stream by wrapping the downstream collector in the loading
 * mapper, one value per state.
 */
package com.belnovik.billing.paywall.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class WebPaywallFragmentLoadingFlow(
    private val upstream: Flow<PaywallViewState>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(WebPaywallFragmentLoadingMapper(collector))
    }
}
