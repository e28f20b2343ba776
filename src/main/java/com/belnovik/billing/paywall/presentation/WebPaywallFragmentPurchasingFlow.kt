/*
 * Maps paywall view states to a Boolean stream by wrapping the downstream collector in the
 * purchasing mapper, one value per state.
 */
package com.belnovik.billing.paywall.presentation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class WebPaywallFragmentPurchasingFlow(
    private val upstream: Flow<PaywallViewState>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(WebPaywallFragmentPurchasingMapper(collector))
    }
}
