package usecase

import android.util.Log
import common.CheckoutComponent
import purchase.AbstractPurchase

/**
 * Stand-in for the billing service's purchase check: nothing is bought, so it answers with no
 * purchase (unpaid). Each request is logged.
 */
class CheckPurchase {

    suspend operator fun invoke(sku: String? = null): AbstractPurchase? {
        Log.i(CheckoutComponent.TAG, "check purchase" + (sku?.let { " $it" } ?: "") + ": none")
        return null
    }
}
