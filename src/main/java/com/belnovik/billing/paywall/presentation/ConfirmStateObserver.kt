/*
 * Suspends while collecting the view model's event flow, passing every event to a
 * ConfirmStateCollector for the host.
 */
package com.belnovik.billing.paywall.presentation

internal class ConfirmStateObserver(
    private val fragment: WebPaywallFragment,
    private val host: WebPaywallFragment
) {
    suspend fun observe() {
        fragment.viewModel.events().collect(ConfirmStateCollector(host))
    }
}
