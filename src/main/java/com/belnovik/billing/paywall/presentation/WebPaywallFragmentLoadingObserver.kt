/*
 * Feeds the config-applied flag from the view model state to the loading collector, which
 * re-applies the config when the flag is false.
 */
package com.belnovik.billing.paywall.presentation

import kotlinx.coroutines.flow.distinctUntilChanged

internal class WebPaywallFragmentLoadingObserver(
    private val fragment: WebPaywallFragment
) {
    suspend fun observe() {
        // distinctUntilChanged drops repeats, so a run of states with the flag false calls
        // applyConfig only once.
        WebPaywallFragmentLoadingFlow(fragment.viewModel.state)
            .distinctUntilChanged()
            .collect(WebPaywallFragmentLoadingCollector(fragment))
    }
}
