/*
 * Shows cross-promotion prompts. showAd takes the next popup from the saved QueueManager rotation
 * and shows it as a PopupDialog. reset rebuilds that rotation from Constants.Popups and clears the
 * hidden list.
 */
package com.belnovik.common.cross_promote;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentManager;

import com.belnovik.common.cross_promote.dialogs.PopupDialog;
import com.belnovik.common.cross_promote.model.Popup;
import com.belnovik.common.cross_promote.utils.Constants;
import com.belnovik.common.cross_promote.utils.QueueManager;

public class CrossPromotionPopupsQueue {

    private static final String TAG = CrossPromotionPopupsQueue.class.getSimpleName();

    /**
     * Shows the next queued prompt if there is one.
     *
     * @return returns <i>true</i> if prompt was successfully shown, <i>false</i> if no prompt
     * could be shown.
     */
    public static boolean showAd(Context context, FragmentManager fragmentManager) {
        // Without a catalogue, QueueManager has nothing to build its queue from, so nothing can be
        // shown.
        if (Constants.Popups == null || Constants.Popups.size() == 0) {
            Log.w(TAG, "Popups constant should be initialized in order to show popups.");
            return false;
        }

        // pop also moves the popup to the end of the queue, so repeated calls cycle through every
        // remaining entry.
        Popup popup = QueueManager.getInstance(context).pop();

        if (popup != null) {
            showPopup(fragmentManager, popup);
        } else {
            return false;
        }
        return true;
    }

    public static void reset(Context context) {
        QueueManager.getInstance(context).reset();
    }

    private static void showPopup(final FragmentManager fragmentManager, Popup popup) {
        PopupDialog fragment = PopupDialog.newInstance(popup);
        fragment.show(fragmentManager, null);
    }
}
