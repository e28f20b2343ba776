/*
 * Connects MusicFragment's view fields and its permission-button click to the inflated layout, and
 * unbind releases them again. The constructor fills each field from the source view, and unbind
 * nulls them and detaches the listener.
 */
package com.evmeria.fragments;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evmeria.R;

public class MusicFragment_ViewBinding implements Unbinder {
  private MusicFragment target;

  private View permissionButtonView;

  public MusicFragment_ViewBinding(final MusicFragment target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType throws with the quoted field name if the view is missing or has
    // the wrong type.
    target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RecyclerView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressBar.class);
    target.mNoStoragePermission = Utils.findRequiredView(source, R.id.no_storage_permission, "field 'mNoStoragePermission'");
    target.mNoDataText = Utils.findRequiredView(source, R.id.no_data, "field 'mNoDataText'");
    permissionButtonView = Utils.findRequiredView(source, R.id.permission_button, "method 'onPermissionButtonClick'");
    // DebouncingOnClickListener ignores rapid repeated clicks.
    permissionButtonView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPermissionButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    MusicFragment target = this.target;
    // A second unbind throws because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mList = null;
    target.mProgress = null;
    target.mNoStoragePermission = null;
    target.mNoDataText = null;

    // Removing the listener ensures the button no longer calls back into the fragment.
    permissionButtonView.setOnClickListener(null);
    permissionButtonView = null;
  }
}
