package com.belnovik.billing.paywall.presentation

import kotlinx.coroutines.flow.FlowCollector

internal class WebPaywallFragmentLoadingCollector(
    private val fragment: WebPaywallFragment
) : FlowCollector<Boolean> {
    /**
     * An initial false also triggers, because distinctUntilChanged always passes the first value.
     */
    override suspend fun emit(value: Boolean) {
        // Re-apply the paywall config whenever the flag turns false.
        if (!value) {
            fragment.applyConfig(fragment.paywallConfig)
        }
    }
}
