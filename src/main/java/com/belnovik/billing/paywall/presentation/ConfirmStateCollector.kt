/*
 * When an event asks for the support dialog, acknowledges the dialog on the view model first and
 * then shows it; events without that flag are ignored.
 */
package com.belnovik.billing.paywall.presentation

import kotlinx.coroutines.flow.FlowCollector

internal class ConfirmStateCollector(
    private val fragment: WebPaywallFragment
) : FlowCollector<UiEvent> {
    override suspend fun emit(value: UiEvent) {
        if (value.showSupport()) {
            fragment.viewModel.acknowledgeDialog()
            fragment.showSupportDialog()
        }
    }
}
