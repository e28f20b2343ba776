/*
 * Suspends while collecting the view model's event flow, handing every event to an ActionCollector
 * built on the host.
 */
package com.belnovik.billing.paywall.presentation

internal class ActionObserver(
    private val fragment: WebPaywallFragment,
    private val host: WebPaywallFragment
) {
    suspend fun observe() {
        fragment.viewModel.events().collect(ActionCollector(host))
    }
}
