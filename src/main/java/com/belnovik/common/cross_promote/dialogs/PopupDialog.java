/*
 * Shows one Popup as an alert that cannot be cancelled, with yes and no buttons, and reports each
 * event to a listener. newInstance stores the popup as a Parcelable argument, and onCreateDialog
 * reads it back, so it survives the fragment being recreated. The listener is looked up each time
 * the dialog is created. Yes hides the popup in QueueManager and calls Play.open. No only notifies
 * the listener, so the popup stays in the rotation.
 */
package com.belnovik.common.cross_promote.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.belnovik.common.cross_promote.PopupDialogListener;
import com.belnovik.common.cross_promote.model.Popup;
import com.belnovik.common.cross_promote.utils.Constants;
import com.belnovik.common.cross_promote.utils.Play;
import com.belnovik.common.cross_promote.utils.QueueManager;

public class PopupDialog extends DialogFragment implements DialogInterface.OnShowListener {

    private static final String TAG = PopupDialog.class.getSimpleName();
    private static final String ARG_POPUP = "ARG_POPUP";

    /**
     * This stays null when neither host implements the interface, and every callback checks for
     * that.
     */
    private PopupDialogListener mListener;

    private Popup mPopup;

    public static PopupDialog newInstance(Popup popup) {
        PopupDialog fragment = new PopupDialog();

        Bundle args = new Bundle();
        args.putParcelable(ARG_POPUP, popup);
        fragment.setArguments(args);

        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = requireActivity();

        Fragment parentFragment = getParentFragment();

        // When both the parent fragment and the activity implement the listener, the parent
        // fragment wins.
        if (parentFragment instanceof PopupDialogListener) {
            mListener = (PopupDialogListener) parentFragment;
        }

        if (mListener == null && activity instanceof PopupDialogListener) {
            mListener = (PopupDialogListener) activity;
        }

        if (mListener == null) {
            Log.w(TAG, String.format("%s doesn't implement %s but should.", activity.getClass().getSimpleName(), PopupDialogListener.class.getSimpleName()));
        }

        Bundle bundle = getArguments();
        mPopup = bundle != null ? (Popup) bundle.getParcelable(ARG_POPUP) : null;

        // Without a popup there is nothing to build, so a missing argument fails at once.
        if (mPopup == null) {
            throw new IllegalArgumentException("ARG_POPUP has to be passed.");
        }

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(mPopup.getTitle())
                .setMessage(mPopup.getMessage())
                .setPositiveButton(mPopup.getYesButton(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The popup is removed from the queue and its name is added to the hidden
                        // list, so it does not come back until reset.
                        QueueManager.getInstance(activity).hide(mPopup);

                        if (mListener != null) {
                            mListener.onCrossPromotionAdClickedYes(mPopup.getName());
                        }

                        // The rate prompt is matched ignoring case and passes this app's package
                        // name to Play.open. Every other popup passes its own id.
                        Play.open(activity, mPopup.getId().equalsIgnoreCase(Constants.PROMPT_TO_RATE_ID) ? activity.getPackageName() : mPopup.getId());
                    }
                })
                .setNegativeButton(mPopup.getNoButton(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (mListener != null) {
                            mListener.onCrossPromotionAdClickedNo(mPopup.getName());
                        }
                    }
                })
                .create();

        // Because cancel is disabled, back presses and outside taps do not dismiss the dialog, and
        // the user must pick a button.
        setCancelable(false);

        dialog.setOnShowListener(this);

        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (mListener != null) {
            mListener.onCrossPromotionAdShown(mPopup.getName());
        }
    }
}
