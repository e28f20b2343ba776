package common

import android.content.Context
import usecase.CheckPurchase
import usecase.LoadPaywallConfig

/**
 * Stand-in for the billing service's checkout component, which no registry serves: its use cases
 * answer unpaid and take the paywall config from the setup they are given (see usecase/).
 */
class CheckoutComponent private constructor(
    val checkPurchase: CheckPurchase,
    val loadPaywallConfig: LoadPaywallConfig
) {
    companion object {
        const val TAG = "BillingStandIn"

        fun create(context: Context): CheckoutComponent {
            return CheckoutComponent(CheckPurchase(), LoadPaywallConfig())
        }
    }
}
