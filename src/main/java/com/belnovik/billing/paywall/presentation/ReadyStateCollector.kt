/*
 * When an event asks for the retry dialog, acknowledges the dialog on the view model first and
 * then shows it; events without that flag are ignored.
 */
package com.belnovik.billing.paywall.presentation

import kotlinx.coroutines.flow.FlowCollector

internal class ReadyStateCollector(
    private val fragment: WebPaywallFragment
) : FlowCollector<UiEvent> {
    override suspend fun emit(value: UiEvent) {
        if (value.showRetry()) {
            fragment.viewModel.acknowledgeDialog()
            fragment.showRetryDialog()
        }
    }
}
