/*
 * Fills a photo holder's image and checkbox fields with the views found by id in the row view,
 * throwing if either is missing or of another class; unbind nulls both fields once, and a repeated
 * call throws IllegalStateException.
 */
package com.evmeria.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evmeria.R;

public class PhotosAdapter$PhotoViewHolder_ViewBinding implements Unbinder {
  private PhotosAdapter.PhotoViewHolder target;

  public PhotosAdapter$PhotoViewHolder_ViewBinding(PhotosAdapter.PhotoViewHolder target,
      View source) {
    this.target = target;

    target.photoView = Utils.findRequiredViewAsType(source, R.id.photo_view, "field 'photoView'", ImageView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    // The holder is copied to a local first so its fields can still be cleared after this.target
    // is set to null.
    PhotosAdapter.PhotoViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photoView = null;
    target.checkbox = null;
  }
}
