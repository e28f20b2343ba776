/*
 * Collects every view state, with no filtering of repeats, into the message collector for this
 * fragment.
 */
package com.belnovik.billing.paywall.presentation

internal class WebPaywallFragmentMessageObserver(
    private val fragment: WebPaywallFragment
) {
    suspend fun observe() {
        fragment.viewModel.state.collect(
            WebPaywallFragmentMessageCollector(fragment)
        )
    }
}
