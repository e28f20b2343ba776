/*
 * Supplies the paywall view binding as a no-argument function, so each invocation inflates a fresh
 * binding from the stored inflater and container.
 */
package com.belnovik.billing.paywall.presentation

import android.view.LayoutInflater
import android.view.ViewGroup
import databinding.WebPaywallBinding

internal class BindingInflater(
    private val inflater: LayoutInflater,
    private val container: ViewGroup?
) : () -> WebPaywallBinding {
    override fun invoke(): WebPaywallBinding =
        WebPaywallBinding.inflate(inflater, container, false)
}
