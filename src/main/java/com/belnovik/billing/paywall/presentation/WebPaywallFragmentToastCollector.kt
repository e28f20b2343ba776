package com.belnovik.billing.paywall.presentation

import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

internal class WebPaywallFragmentToastCollector(
    private val fragment: WebPaywallFragment
) : FlowCollector<String> {
    /**
     * requireContext throws when the fragment is detached. Every emitted value shows a separate
     * toast.
     */
    override suspend fun emit(value: String) {
        Toast.makeText(fragment.requireContext(), value, Toast.LENGTH_LONG).show()
    }
}
