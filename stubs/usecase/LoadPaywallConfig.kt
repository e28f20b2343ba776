package usecase

import android.util.Log
import com.belnovik.billing.paywall.model.PaywallSetup
import common.CheckoutComponent
import purchase.AbstractPurchase

/**
 * Stand-in for the billing service's paywall config: nothing is fetched; the page and products
 * are the setup's own, each product offered and none bought.
 */
class LoadPaywallConfig {

    suspend operator fun invoke(setup: PaywallSetup): PaywallConfig {
        Log.i(CheckoutComponent.TAG, "paywall config: " + setup.url)
        return PaywallConfig(setup.url, setup.skus.map(::Product))
    }

    private class Product(override val sku: String) : AbstractPurchase() {
        override val isAvailable = true
        override val isPurchased = false
    }
}

class PaywallConfig(val url: String, val products: List<AbstractPurchase>)
