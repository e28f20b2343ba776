/*
 * Binds a VideosFragment's list, progress bar, permission notice and empty-data view from the
 * inflated layout, and sends taps on the permission button to onPermissionButtonClick. Utils fails
 * immediately if any required id is missing or has the wrong type. unbind clears those fields and
 * detaches the listener. Because target is set to null on the first unbind, calling it again
 * throws IllegalStateException.
 */
package com.evmeria.fragments;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evmeria.R;

public class VideosFragment_ViewBinding implements Unbinder {
    private VideosFragment target;
    private View permissionButton;

    public VideosFragment_ViewBinding(VideosFragment target, View source) {
        this.target = target;
        target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RecyclerView.class);
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
        target.mNoStoragePermission = Utils.findRequiredView(source, R.id.no_storage_permission, "field 'mNoStoragePermission'");
        target.mNoDataText = Utils.findRequiredView(source, R.id.no_data_text, "field 'mNoDataText'");
        View view = Utils.findRequiredView(source, R.id.button_permission, "method 'onPermissionButtonClick'");
        this.permissionButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onPermissionButtonClick();
            }
        });
    }

    @Override
    public void unbind() {
        VideosFragment target = this.target;
        if (target != null) {
            this.target = null;
            target.mList = null;
            target.mProgress = null;
            target.mNoStoragePermission = null;
            target.mNoDataText = null;
            // The anonymous listener holds the fragment, so clearing it from the button removes
            // that reference.
            this.permissionButton.setOnClickListener(null);
            this.permissionButton = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
