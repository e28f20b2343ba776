/*
 * For events carrying a link, consumes the URL on the view model, then opens it from the host
 * activity with the pair's first and second values.
 */
package com.belnovik.billing.paywall.presentation

import kotlinx.coroutines.flow.FlowCollector

internal class UrlCollector(
    private val fragment: WebPaywallFragment
) : FlowCollector<UiEvent> {
    override suspend fun emit(value: UiEvent) {
        value.link()?.let { payload ->
            fragment.viewModel.consumeUrl()
            fragment.viewModel.openLink(fragment.requireActivity(), payload.first, payload.second)
        }
    }
}
