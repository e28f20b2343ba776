/*
 * Binds each view field of a GoPro3Activity to the view with the matching id under the given root,
 * and on unbind nulls those fields again. The base binder handles its own fields first on bind and
 * last on unbind.
 */
package com.evmeria.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.evmeria.shrethis.appshare.R;
import com.evmeria.views.GoProButton;
import com.evmeria.views.GoProGradientView;

public class GoPro3Activity_ViewBinding extends BaseGoProActivity_ViewBinding {
  /**
   * Non-null from construction until unbind, so null here means the bindings are already gone.
   */
  private GoPro3Activity activity;

  public GoPro3Activity_ViewBinding(GoPro3Activity activity, View source) {
    // The base binder runs first, so its fields are set before this class's own.
    super(activity, source);

    this.activity = activity;

    // Each lookup throws if the id is missing under source or the view has another type. The
    // quoted field name only appears in that error message.
    activity.mCloseButton = Utils.findRequiredViewAsType(source, R.id.closeButton, "field 'mCloseButton'", ImageView.class);
    activity.mGradient = Utils.findRequiredViewAsType(source, R.id.gradient, "field 'mGradient'", GoProGradientView.class);
    activity.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    activity.mSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubtitle'", TextView.class);
    activity.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
    activity.mGoProButton = Utils.findRequiredViewAsType(source, R.id.goProButton, "field 'mGoProButton'", GoProButton.class);
    activity.mWatchAdButton = Utils.findRequiredViewAsType(source, R.id.watchAdButton, "field 'mWatchAdButton'", GoProButton.class);
    activity.mBelowButtonText = Utils.findRequiredViewAsType(source, R.id.belowButtonText, "field 'mBelowButtonText'", TextView.class);
    activity.mLegalText = Utils.findRequiredViewAsType(source, R.id.legalText, "field 'mLegalText'", TextView.class);
  }

  @Override
  public void unbind() {
    GoPro3Activity target = activity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields are cleared, so a repeated call fails at the check above instead of
    // clearing twice.
    activity = null;

    target.mCloseButton = null;
    target.mGradient = null;
    target.mTitle = null;
    target.mSubtitle = null;
    target.mImage = null;
    target.mGoProButton = null;
    target.mWatchAdButton = null;
    target.mBelowButtonText = null;
    target.mLegalText = null;

    super.unbind();
  }
}
