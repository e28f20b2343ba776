package common

import android.app.Activity
import android.util.Log

/**
 * Stand-in for a rewarded ad of the ad network, which no registry serves: there is no ad, so
 * showing it logs the request and no reward is ever earned (onEarned is never called).
 */
class RewardedAd(private val onEarned: (millis: Long) -> Unit) {

    fun show(activity: Activity) {
        Log.i(CheckoutComponent.TAG, "rewarded ad: none to show")
    }
}
