/*
 * Feeds the loading flag from the view model state to the progress collector, skipping consecutive
 * equal values so the views are only touched on a change.
 */
package com.belnovik.billing.paywall.presentation

import kotlinx.coroutines.flow.distinctUntilChanged

internal class WebPaywallFragmentProgressObserver(
    private val fragment: WebPaywallFragment
) {
    suspend fun observe() {
        WebPaywallFragmentProgressFlow(fragment.viewModel.state)
            .distinctUntilChanged()
            .collect(WebPaywallFragmentProgressCollector(fragment))
    }
}
