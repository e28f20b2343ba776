/*
 * Reads paywall state rather than events: whenever a state holds a selected purchase, passes it to
 * the view model's onPurchaseSelected.
 */
package com.belnovik.billing.paywall.presentation

import kotlinx.coroutines.flow.FlowCollector

internal class SelectedProductCollector(
    private val fragment: WebPaywallFragment
) : FlowCollector<PaywallState> {
    override suspend fun emit(value: PaywallState) {
        value.selectedPurchase()?.let(fragment.viewModel::onPurchaseSelected)
    }
}
