/*
 * On every emitted value, passes the busy flag and the purchasing protector view to
 * ViewUtils.toggleVisibility.
 */
package com.belnovik.billing.paywall.presentation

import kotlinx.coroutines.flow.FlowCollector
import views.ViewUtils

internal class WebPaywallFragmentPurchasingCollector(
    private val fragment: WebPaywallFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        ViewUtils.toggleVisibility(fragment.binding.purchasingProtector, value)
    }
}
