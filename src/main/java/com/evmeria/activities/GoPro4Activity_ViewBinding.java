/*
 * Assigns each view field of a GoPro4Activity from the given root by id, and on unbind nulls them
 * before letting the base binder clean up. Unlike the GoPro3 binder, it binds no watch-ad button.
 */
package com.evmeria.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.evmeria.shrethis.appshare.R;
import com.evmeria.views.GoProButton;
import com.evmeria.views.GoProGradientView;

public class GoPro4Activity_ViewBinding extends BaseGoProActivity_ViewBinding {
  /**
   * Non-null from construction until unbind, so a second unbind finds null and throws.
   */
  private GoPro4Activity activity;

  public GoPro4Activity_ViewBinding(GoPro4Activity activity, View source) {
    // Base fields are bound before this class's fields.
    super(activity, source);

    this.activity = activity;

    // A missing id or a view of another type makes the lookup throw, and the quoted name appears
    // only in that error.
    activity.mCloseButton = Utils.findRequiredViewAsType(source, R.id.closeButton, "field 'mCloseButton'", ImageView.class);
    activity.mGradient = Utils.findRequiredViewAsType(source, R.id.gradient, "field 'mGradient'", GoProGradientView.class);
    activity.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    activity.mSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubtitle'", TextView.class);
    activity.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
    activity.mGoProButton = Utils.findRequiredViewAsType(source, R.id.goProButton, "field 'mGoProButton'", GoProButton.class);
    activity.mBelowButtonText = Utils.findRequiredViewAsType(source, R.id.belowButtonText, "field 'mBelowButtonText'", TextView.class);
    activity.mLegalText = Utils.findRequiredViewAsType(source, R.id.legalText, "field 'mLegalText'", TextView.class);
  }

  @Override
  public void unbind() {
    GoPro4Activity target = activity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields, so a repeat call fails at the check above.
    activity = null;

    target.mCloseButton = null;
    target.mGradient = null;
    target.mTitle = null;
    target.mSubtitle = null;
    target.mImage = null;
    target.mGoProButton = null;
    target.mBelowButtonText = null;
    target.mLegalText = null;

    // The base cleanup runs after this class's fields are released.
    super.unbind();
  }
}
