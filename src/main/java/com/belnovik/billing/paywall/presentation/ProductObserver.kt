/*
 * Suspends while collecting the view model's event flow, passing every event to a ProductCollector
 * for the host.
 */
package com.belnovik.billing.paywall.presentation

internal class ProductObserver(
    private val fragment: WebPaywallFragment,
    private val host: WebPaywallFragment
) {
    suspend fun observe() {
        fragment.viewModel.events().collect(ProductCollector(host))
    }
}
