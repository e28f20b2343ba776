/*
 * Connects the annotated view fields of GoPro2Activity to views under a given root, after
 * BaseGoProActivity_ViewBinding has bound its own, and undoes that in unbind. The constructor
 * looks each field up by id and type; unbind nulls them and then hands over to the superclass.
 */
package com.evmeria.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.evmeria.shrethis.appshare.R;
import com.evmeria.views.GoProButton;
import com.evmeria.views.GoProGradientView;

public class GoPro2Activity_ViewBinding extends BaseGoProActivity_ViewBinding {
    /**
     * Non-null from construction until unbind, which uses null to detect a repeated call.
     */
    private GoPro2Activity target;

    public GoPro2Activity_ViewBinding(GoPro2Activity target, View source) {
        super(target, source);
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view is not of the given
        // class; the quoted field name goes into that error message.
        target.mCloseButton = Utils.findRequiredViewAsType(source, R.id.closeButton, "field 'mCloseButton'", ImageView.class);
        target.mGradient = Utils.findRequiredViewAsType(source, R.id.gradient, "field 'mGradient'", GoProGradientView.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubtitle'", TextView.class);
        target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
        target.mGoProButton = Utils.findRequiredViewAsType(source, R.id.goProButton, "field 'mGoProButton'", GoProButton.class);
        target.mWatchAdButton = Utils.findRequiredViewAsType(source, R.id.watchAdButton, "field 'mWatchAdButton'", GoProButton.class);
        target.mBelowButtonText = Utils.findRequiredViewAsType(source, R.id.belowButtonText, "field 'mBelowButtonText'", TextView.class);
        target.mLegalText = Utils.findRequiredViewAsType(source, R.id.legalText, "field 'mLegalText'", TextView.class);
    }

    @Override
    public void unbind() {
        GoPro2Activity target = this.target;
        // A second unbind fails here instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCloseButton = null;
        target.mGradient = null;
        target.mTitle = null;
        target.mSubtitle = null;
        target.mImage = null;
        target.mGoProButton = null;
        target.mWatchAdButton = null;
        target.mBelowButtonText = null;
        target.mLegalText = null;

        // Superclass cleanup runs last, after this class's fields are cleared, the reverse of the
        // constructor's order.
        super.unbind();
    }
}
