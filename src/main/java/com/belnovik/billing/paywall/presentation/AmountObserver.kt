/*
 * Suspends while collecting the view model's event flow, routing every event into an
 * AmountCollector for the host.
 */
package com.belnovik.billing.paywall.presentation

internal class AmountObserver(
    private val fragment: WebPaywallFragment,
    private val host: WebPaywallFragment
) {
    suspend fun observe() {
        fragment.viewModel.events().collect(AmountCollector(host))
    }
}
