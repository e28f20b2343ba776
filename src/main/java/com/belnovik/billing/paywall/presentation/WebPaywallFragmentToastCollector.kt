/*
 * Shows each received string as a long-duration Android toast, using the context passed in at
 * construction.
 */
package com.belnovik.billing.paywall.presentation

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

internal class WebPaywallFragmentToastCollector(
    private val context: Context
) : FlowCollector<String> {
    /**
     * Every emitted value shows a separate toast.
     */
    override suspend fun emit(value: String) {
        Toast.makeText(context, value, Toast.LENGTH_LONG).show()
    }
}
