/*
 * Maps paywall view states to a Boolean stream by wrapping the downstream collector in the
 * progress mapper, one value per state.
 */
package com.belnovik.billing.paywall.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class WebPaywallFragmentProgressFlow(
    private val upstream: Flow<PaywallViewState>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(WebPaywallFragmentProgressMapper(collector))
    }
}
