/*
 * Feeds the combined busy flag to the purchasing collector and drops repeats, so going from
 * purchase to verification, both true, does not toggle again.
 */
package com.belnovik.billing.paywall.presentation

import kotlinx.coroutines.flow.distinctUntilChanged

internal class WebPaywallFragmentPurchasingObserver(
    private val fragment: WebPaywallFragment
) {
    suspend fun observe() {
        WebPaywallFragmentPurchasingFlow(fragment.viewModel.state)
            .distinctUntilChanged()
            .collect(WebPaywallFragmentPurchasingCollector(fragment))
    }
}
