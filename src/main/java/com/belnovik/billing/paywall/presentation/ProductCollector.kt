/*
 * Takes the product from an event and selects it on the shared view model only if the purchase
 * reports itself available; a missing product is skipped.
 */
package com.belnovik.billing.paywall.presentation

import kotlinx.coroutines.flow.FlowCollector
import purchase.AbstractPurchase

internal class ProductCollector(
    private val fragment: WebPaywallFragment
) : FlowCollector<UiEvent> {
    override suspend fun emit(value: UiEvent) {
        value.product()?.takeIf(AbstractPurchase::isAvailable)?.let(fragment.sharedViewModel::selectProduct)
    }
}
