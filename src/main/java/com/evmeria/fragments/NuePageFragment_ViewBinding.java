/*
 * Assigns NuePageFragment's four view fields from the inflated root view and later clears them.
 * The constructor does the lookups, and unbind nulls the fields and may be called only once.
 */
package com.evmeria.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evmeria.shrethis.appshare.R;

public class NuePageFragment_ViewBinding implements Unbinder {
  private NuePageFragment target;

  public NuePageFragment_ViewBinding(NuePageFragment target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type throws here, with the quoted field name in the
    // message.
    target.mPrimaryText = Utils.findRequiredViewAsType(source, R.id.primaryText, "field 'mPrimaryText'", TextView.class);
    target.mSecondaryText = Utils.findRequiredViewAsType(source, R.id.secondaryText, "field 'mSecondaryText'", TextView.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
    target.mCloseButton = Utils.findRequiredViewAsType(source, R.id.closeButton, "field 'mCloseButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    NuePageFragment target = this.target;
    // Because target is cleared just below, a second unbind call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPrimaryText = null;
    target.mSecondaryText = null;
    target.mImage = null;
    target.mCloseButton = null;
  }
}
