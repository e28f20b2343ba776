/*
 * Shows a bottom sheet for one application, with its icon and name and five actions: share link,
 * share APK, open, uninstall and backup. The application travels in the fragment arguments as a
 * Parcelable, set by newInstance and read back in onCreateView. Each action is forwarded to a
 * listener looked up first on the parent fragment, then on the host activity, and the sheet
 * dismisses itself after each one. With no listener found, the sheet still shows the app but its
 * buttons do nothing.
 */
package com.evmeria.dialogs;

import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmeria.model.ApplicationBean;
import com.evmeria.shrethis.appshare.R;

public class ApplicationMoreDialog extends BottomSheetDialogFragment {

    private static final String TAG = ApplicationMoreDialog.class.getSimpleName();
    public static final String ARG_APPLICATION = "ARG_APPLICATION";
    private ApplicationBean mApplication;
    private ApplicationMoreListener mListener;

    /**
     * Create the dialog through this factory so the application survives recreation, because
     * fragment arguments are restored by the framework and constructor parameters are not.
     */
    public static ApplicationMoreDialog newInstance(ApplicationBean application) {
        final ApplicationMoreDialog dialog = new ApplicationMoreDialog();
        final Bundle args = new Bundle();
        args.putParcelable(ARG_APPLICATION, application);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View contentView = inflater.inflate(R.layout.dialog_application_more, container, false);
        final FragmentActivity activity = requireActivity();

        // The parent fragment takes priority over the activity, so a dialog shown from a child
        // fragment manager reports back to that fragment.
        final Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof ApplicationMoreListener) {
            mListener = (ApplicationMoreListener) parentFragment;
        }

        if (mListener == null && activity instanceof ApplicationMoreListener) {
            mListener = (ApplicationMoreListener) activity;
        }

        // A missing listener is only logged, not thrown, and the click handlers below are then
        // never attached.
        if (mListener == null) {
            Log.w(TAG, String.format("%s doesn't implement %s but should.", activity.getClass().getSimpleName(), ApplicationMoreListener.class.getSimpleName()));
        }

        // Relies on newInstance having been used; without arguments getArguments returns null and
        // this line throws.
        mApplication = getArguments().getParcelable(ARG_APPLICATION);

        final ImageView iconView = (ImageView) contentView.findViewById(R.id.appIcon);
        final TextView titleView = (TextView) contentView.findViewById(R.id.appTitle);
        iconView.setImageDrawable(mApplication.getAppIcon());
        titleView.setText(mApplication.getAppName());

        // Each handler passes the same application and dismisses with state loss allowed, so a
        // click that comes after the host has saved its state does not throw.
        if (mListener != null) {
            contentView.findViewById(R.id.shareLink).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // false shares only the link; the shareApk button below passes true for the
                    // same call.
                    mListener.onApplicationShare(mApplication, false);
                    dismissAllowingStateLoss();
                }
            });

            contentView.findViewById(R.id.shareApk).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onApplicationShare(mApplication, true);
                    dismissAllowingStateLoss();
                }
            });

            contentView.findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onApplicationOpen(mApplication);
                    dismissAllowingStateLoss();
                }
            });

            contentView.findViewById(R.id.uninstall).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onApplicationUninstall(mApplication);
                    dismissAllowingStateLoss();
                }
            });

            contentView.findViewById(R.id.backup).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onApplicationBackup(mApplication);
                    dismissAllowingStateLoss();
                }
            });
        }
        return contentView;
    }

    /**
     * Implemented by the parent fragment or the activity that shows the dialog; each call receives
     * the application read from the arguments.
     */
    public interface ApplicationMoreListener {
        void onApplicationShare(ApplicationBean application, boolean includeApk);

        void onApplicationBackup(ApplicationBean application);

        void onApplicationOpen(ApplicationBean application);

        void onApplicationUninstall(ApplicationBean application);
    }
}
