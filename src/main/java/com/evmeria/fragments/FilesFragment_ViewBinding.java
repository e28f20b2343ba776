/*
 * Binds FilesFragment's list, progress bar, permission view and empty text from the given view,
 * and sends give_permission clicks to onPermissionButtonClick; unbind clears them and detaches the
 * listener.
 */
package com.evmeria.fragments;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.evmeria.R;

public class FilesFragment_ViewBinding implements Unbinder {
  private FilesFragment target;

  private View permissionButton;

  public FilesFragment_ViewBinding(final FilesFragment target, View source) {
    this.target = target;

    View view;
    target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RecyclerView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
    target.mNoStoragePermission = Utils.findRequiredView(source, R.id.no_storage_permission, "field 'mNoStoragePermission'");
    target.mNoDataText = Utils.findRequiredView(source, R.id.no_data_text, "field 'mNoDataText'");
    // A missing view makes findRequiredView throw, naming the field or method in its message.
    view = Utils.findRequiredView(source, R.id.give_permission, "method 'onPermissionButtonClick'");
    permissionButton = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onPermissionButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    FilesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
    target.mProgress = null;
    target.mNoStoragePermission = null;
    target.mNoDataText = null;

    // The listener holds target, so it is removed to stop the button keeping the fragment
    // reachable.
    permissionButton.setOnClickListener(null);
    permissionButton = null;
  }
}
