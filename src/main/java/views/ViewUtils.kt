/*
 * Both functions forward to the common setVisible extension with the same flag, so they behave
 * alike.
 */
package views

import android.view.View
import common.setVisible

object ViewUtils {

    fun setVisible(view: View, visible: Boolean) = view.setVisible(visible)

    fun toggleVisibility(view: View, visible: Boolean) = view.setVisible(visible)
}
