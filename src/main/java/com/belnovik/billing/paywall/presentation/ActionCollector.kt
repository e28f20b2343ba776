/*
 * For each UI event carrying a rewarded ad, marks the action handled on the view model, then shows
 * the ad over the host activity.
 */
package com.belnovik.billing.paywall.presentation

import kotlinx.coroutines.flow.FlowCollector

internal class ActionCollector(
    private val fragment: WebPaywallFragment
) : FlowCollector<UiEvent> {
    override suspend fun emit(value: UiEvent) {
        value.rewardedAd()?.let { ad ->
            fragment.viewModel.onActionHandled()
            ad.show(fragment.requireActivity())
        }
    }
}
