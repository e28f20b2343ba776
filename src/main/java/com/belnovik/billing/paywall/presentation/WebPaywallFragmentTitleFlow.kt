/*
 * Maps paywall view states to a stream of toast message strings by wrapping the downstream
 * collector in the title mapper.
 */
package com.belnovik.billing.paywall.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class WebPaywallFragmentTitleFlow(
    private val upstream: Flow<PaywallViewState>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(WebPaywallFragmentTitleMapper(collector))
    }
}
