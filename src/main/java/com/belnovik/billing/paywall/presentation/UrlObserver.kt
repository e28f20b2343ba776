/*
 * Suspends while collecting the view model's event flow, passing every event to a UrlCollector for
 * the host.
 */
package com.belnovik.billing.paywall.presentation

internal class UrlObserver(
    private val fragment: WebPaywallFragment,
    private val host: WebPaywallFragment
) {
    suspend fun observe() {
        fragment.viewModel.events().collect(UrlCollector(host))
    }
}
