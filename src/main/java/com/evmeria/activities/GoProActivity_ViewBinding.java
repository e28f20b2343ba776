/*
 * Binds GoProActivity's nine view fields after the base binding has bound its own. Unbinding runs
 * in reverse order: this class clears its fields first, then calls the base unbind.
 */
package com.evmeria.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.internal.Utils;

import com.evmeria.shrethis.appshare.R;
import com.evmeria.views.GoProButton;
import com.evmeria.views.GoProGradientView;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

public class GoProActivity_ViewBinding extends BaseGoProActivity_ViewBinding
{
	private GoProActivity target;

	public GoProActivity_ViewBinding(GoProActivity target, View source) {
		super(target, source);

		this.target = target;

		// Each lookup throws if the id is missing from the layout or the view is of another type;
		// the message names the field.
		target.mCloseButton = Utils.findRequiredViewAsType(source, R.id.closeButton, "field 'mCloseButton'", ImageView.class);
		target.mGradient = Utils.findRequiredViewAsType(source, R.id.gradient, "field 'mGradient'", GoProGradientView.class);
		target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
		target.mPagerIndicator = Utils.findRequiredViewAsType(source, R.id.pagerIndicator, "field 'mPagerIndicator'", WormDotsIndicator.class);
		target.mGoProButton = Utils.findRequiredViewAsType(source, R.id.goProButton, "field 'mGoProButton'", GoProButton.class);
		target.mWatchAdButton = Utils.findRequiredViewAsType(source, R.id.watchAdButton, "field 'mWatchAdButton'", GoProButton.class);
		target.mStartButton = Utils.findRequiredViewAsType(source, R.id.startButton, "field 'mStartButton'", GoProButton.class);
		target.mBelowButtonText = Utils.findRequiredViewAsType(source, R.id.belowButtonText, "field 'mBelowButtonText'", TextView.class);
		target.mLegalText = Utils.findRequiredViewAsType(source, R.id.legalText, "field 'mLegalText'", TextView.class);
	}

	@Override
	public void unbind() {
		final GoProActivity target = this.target;
		// A second unbind throws, because target was set to null by the first.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mCloseButton = null;
		target.mGradient = null;
		target.mPager = null;
		target.mPagerIndicator = null;
		target.mGoProButton = null;
		target.mWatchAdButton = null;
		target.mStartButton = null;
		target.mBelowButtonText = null;
		target.mLegalText = null;

		// The base unbind runs last, after this class has released its own fields.
		super.unbind();
	}
}
