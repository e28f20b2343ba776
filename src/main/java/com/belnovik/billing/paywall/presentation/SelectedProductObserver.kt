/*
 * Collects the shared view model's state flow instead of the event flow, feeding each state into a
 * SelectedProductCollector for the host.
 */
package com.belnovik.billing.paywall.presentation

internal class SelectedProductObserver(
    private val fragment: WebPaywallFragment,
    private val host: WebPaywallFragment
) {
    suspend fun observe() {
        fragment.sharedViewModel.state().collect(SelectedProductCollector(host))
    }
}
