/*
 * Binds NueUpsellActivity's view fields to views found by id under a source view and wires the
 * start-trial button to onClickStartTrialButton through a debouncing click listener. The
 * constructor fills every field and fails through Utils when a required view is missing or of the
 * wrong type. unbind nulls the fields, detaches the click listener, and may be called only once.
 */
package com.evmeria.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evmeria.shrethis.appshare.R;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

public class NueUpsellActivity_ViewBinding implements Unbinder {

    private NueUpsellActivity target;

    /**
     * Kept so unbind can remove the click listener after the target's button field is nulled.
     */
    private View startTrialButtonView;

    public NueUpsellActivity_ViewBinding(final NueUpsellActivity target, View source) {
        this.target = target;

        target.mContent = Utils.findRequiredView(source, R.id.content, "field 'mContent'");
        target.mContentElements = Utils.findRequiredView(source, R.id.contentElements, "field 'mContentElements'");
        target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
        target.mPagerIndicator = Utils.findRequiredViewAsType(source, R.id.pagerIndicator, "field 'mPagerIndicator'", WormDotsIndicator.class);
        View view;
        view = Utils.findRequiredView(source, R.id.startTrialButton, "field 'mStartTrialButton' and method 'onClickStartTrialButton'");
        target.mStartTrialButton = Utils.castView(view, R.id.startTrialButton, "field 'mStartTrialButton'", Button.class);
        startTrialButtonView = view;
        // The debouncing listener ignores repeat clicks that arrive before it re-enables on a
        // later main-thread pass, so a fast double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickStartTrialButton();
            }
        });
        target.mBottomText = Utils.findRequiredViewAsType(source, R.id.bottomText, "field 'mBottomText'", TextView.class);
        target.mProgressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
    }

    @Override
    public void unbind() {
        NueUpsellActivity target = this.target;
        // A second unbind throws, since the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mContent = null;
        target.mContentElements = null;
        target.mPager = null;
        target.mPagerIndicator = null;
        target.mStartTrialButton = null;
        target.mBottomText = null;
        target.mProgressBar = null;

        startTrialButtonView.setOnClickListener(null);
        startTrialButtonView = null;
    }
}
