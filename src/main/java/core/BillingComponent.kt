package core

import android.content.Context
import tracking.Tracker

/**
 * What the billing screens share: the tracker.
 */
class BillingComponent private constructor(val tracker: Tracker) {

    companion object {
        fun create(context: Context): BillingComponent {
            return BillingComponent(Tracker(context.applicationContext))
        }
    }
}
