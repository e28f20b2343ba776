/*
 * Binds an album header holder to its row view: the constructor looks up the more button, title
 * and divider by id and stores them in the holder's fields, throwing if one is missing, and unbind
 * nulls them and drops the holder, so a second unbind throws.
 */
package com.evmeria.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evmeria.R;

public class PhotosAdapter$PhotoAlbumViewHolder_ViewBinding implements Unbinder {
  private PhotosAdapter.PhotoAlbumViewHolder target;

  public PhotosAdapter$PhotoAlbumViewHolder_ViewBinding(PhotosAdapter.PhotoAlbumViewHolder target,
      View source) {
    this.target = target;

    target.more = Utils.findRequiredViewAsType(source, R.id.more, "field 'more'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // A plain View lookup, so no class check is made for the divider.
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
  }

  @Override
  public void unbind() {
    PhotosAdapter.PhotoAlbumViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.more = null;
    target.title = null;
    target.divider = null;
  }
}
