/*
 * Lists the view model's products as one button each, and forwards a purchase choice or a
 * dismissal to the activity's view model.
 */
package com.belnovik.billing.paywall.presentation

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import com.belnovik.billing.paywall.model.PaywallSetup
import com.evmeria.R

/**
 * The default paywall: a button for each product of the loaded config, which buys it, and a
 * close button.
 */
internal class PaywallFragment : Fragment(R.layout.paywall) {

    companion object {
        fun newInstance(url: String, setup: PaywallSetup): PaywallFragment {
            return PaywallFragment().apply { arguments = bundleOf("URL" to url, "PAYWALL_SETUP" to setup) }
        }
    }

    // PaywallActivity's view model, created by it.
    private val viewModel: PaywallViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val products = ViewCompat.requireViewById<LinearLayout>(view, R.id.paywall_products)
        // Buttons go into a freshly inflated layout each time the view is created, so a recreated
        // view holds no duplicates. Each click handler keeps its own product.
        viewModel.products.forEach { product ->
            products.addView(Button(requireContext()).apply {
                text = product.sku
                setOnClickListener { viewModel.onPurchaseSelected(product) }
            })
        }
        ViewCompat.requireViewById<View>(view, R.id.paywall_close).setOnClickListener { viewModel.onDismissed() }
    }
}
