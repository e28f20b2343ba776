package tracking

import android.content.Context

/**
 * The billing screens' events, handed to the app's analytics.
 */
class Tracker(private val context: Context) {

    fun track(event: String) {
        com.evmeria.util.Tracker.track(context, event)
    }
}
