/*
 * Suspends while collecting the view model's event flow, passing every event to a
 * ReadyStateCollector for the host.
 */
package com.belnovik.billing.paywall.presentation

internal class ReadyStateObserver(
    private val fragment: WebPaywallFragment,
    private val host: WebPaywallFragment
) {
    suspend fun observe() {
        fragment.viewModel.events().collect(ReadyStateCollector(host))
    }
}
