/*
 * Wires a video row holder to its layout. The constructor finds the preview, duration, more
 * button, title, subtitle, checkbox and divider by id in the row view and stores them in the
 * holder's fields, failing if one is absent or, for typed lookups, of another class. unbind nulls
 * those fields and the stored holder, so a second call throws IllegalStateException.
 */
package com.evmeria.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evmeria.R;

public class VideosAdapter$VideoViewHolder_ViewBinding implements Unbinder {
  private VideosAdapter.VideoViewHolder target;

  public VideosAdapter$VideoViewHolder_ViewBinding(VideosAdapter.VideoViewHolder target,
      View source) {
    this.target = target;

    target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", ImageView.class);
    target.duration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
    target.more = Utils.findRequiredViewAsType(source, R.id.more, "field 'more'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    // The divider is kept as a plain View, so no class check is made for it.
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
  }

  @Override
  public void unbind() {
    VideosAdapter.VideoViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.preview = null;
    target.duration = null;
    target.more = null;
    target.title = null;
    target.subtitle = null;
    target.checkbox = null;
    target.divider = null;
  }
}
