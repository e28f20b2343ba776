/*
 * Looks up the fragment's three required views by id in the inflated root and assigns them to its
 * fields. unbind sets them to null again, so the fragment holds no views once its view is gone. A
 * second unbind throws.
 */
package com.evmeria.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evmeria.shrethis.appshare.R;

public class GoProPageFragment_ViewBinding implements Unbinder {
  private GoProPageFragment target;

  public GoProPageFragment_ViewBinding(GoProPageFragment target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.primaryText, "field 'mTitle'", TextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.secondaryText, "field 'mSubtitle'", TextView.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    GoProPageFragment target = this.target;
    // target is cleared on the first unbind, so a repeated call fails here instead of silently
    // passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mSubtitle = null;
    target.mImage = null;
  }
}
