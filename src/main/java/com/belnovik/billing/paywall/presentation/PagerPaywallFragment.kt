/*
 * Shows the view model's products as swipeable pages, one full-size button each, plus a close
 * button. A page button reports its product to the activity's view model, and the close button
 * reports a dismissal. The product list is read once, when the view is created.
 */
package com.belnovik.billing.paywall.presentation

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.belnovik.billing.paywall.model.PaywallSetup
import com.evmeria.R

import purchase.AbstractPurchase

/**
 * The paywall as pages: one page for each product of the loaded config, whose button buys it, and
 * a close button.
 */
internal class PagerPaywallFragment : Fragment(R.layout.paywall_pager) {

    companion object {
        fun newInstance(url: String, setup: PaywallSetup): PagerPaywallFragment {
            return PagerPaywallFragment().apply { arguments = bundleOf("URL" to url, "PAYWALL_SETUP" to setup) }
        }
    }

    // PaywallActivity's view model, created by it.
    private val viewModel: PaywallViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter gets the products as they are at this moment. An empty list leaves no pages,
        // while close still works.
        ViewCompat.requireViewById<ViewPager2>(view, R.id.paywall_pager).adapter = PageAdapter(viewModel.products)
        ViewCompat.requireViewById<View>(view, R.id.paywall_close).setOnClickListener { viewModel.onDismissed() }
    }

    private inner class PageAdapter(private val products: List<AbstractPurchase>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val button = Button(parent.context).apply {
                // ViewPager2 requires each page to fill the pager, hence MATCH_PARENT in both
                // directions.
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            }
            // An empty anonymous subclass, since ViewHolder is abstract and the button is the
            // whole item.
            return object : RecyclerView.ViewHolder(button) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val product = products[position]
            (holder.itemView as Button).apply {
                text = product.sku
                // The listener is set again on each bind, so a recycled button buys the product
                // now at its position.
                setOnClickListener { viewModel.onPurchaseSelected(product) }
            }
        }

        override fun getItemCount(): Int = products.size
    }
}
