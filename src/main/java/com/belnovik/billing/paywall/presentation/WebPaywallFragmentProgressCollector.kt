/*
 * Swaps the content and the progress bar according to the loading flag.
 */
package com.belnovik.billing.paywall.presentation

import android.view.View
import kotlinx.coroutines.flow.FlowCollector
import views.ViewUtils

internal class WebPaywallFragmentProgressCollector(
    private val fragment: WebPaywallFragment
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // INVISIBLE rather than GONE keeps the content's layout space, so the page does not shift
        // when loading ends.
        fragment.binding.content.visibility = if (value) View.INVISIBLE else View.VISIBLE
        ViewUtils.setVisible(fragment.binding.progressBar, value)
    }
}
