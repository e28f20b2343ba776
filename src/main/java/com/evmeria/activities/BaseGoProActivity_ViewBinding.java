/*
 * Connects BaseGoProActivity's layout to its fields and click methods using ButterKnife helpers,
 * and unbind undoes that wiring. The constructor looks up the required views, which fail when
 * absent, and wires the optional watch-ad and start buttons only if they are found. Each click
 * goes through a DebouncingOnClickListener, which drops rapid repeat taps.
 */
package com.evmeria.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evmeria.shrethis.appshare.R;

public class BaseGoProActivity_ViewBinding implements Unbinder {
    private BaseGoProActivity target;

    private View restorePurchaseView;
    private View closeButtonView;
    private View goProButtonView;

    /**
     * These stay null when the layout lacks the optional buttons, and unbind checks for that.
     */
    private View watchAdButtonView;
    private View startButtonView;

    public BaseGoProActivity_ViewBinding(BaseGoProActivity target, View source) {
        this.target = target;
        View view;
        target.mContentElements = Utils.findRequiredView(source, R.id.contentElements, "field 'mContentElements'");
        // The restore link is both a bound field and a click target, so one lookup serves both and
        // is cast to TextView.
        target.mRestorePurchase = Utils.castView(view = Utils.findRequiredView(source, R.id.restorePurchase, "field 'mRestorePurchase' and method 'onRestorePurchaseClicked'"), R.id.restorePurchase, "field 'mRestorePurchase'", TextView.class);
        restorePurchaseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRestorePurchaseClicked();
            }
        });
        target.mProgressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
        closeButtonView = view = Utils.findRequiredView(source, R.id.closeButton, "method 'onCloseButtonClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCloseButtonClicked();
            }
        });
        goProButtonView = view = Utils.findRequiredView(source, R.id.goProButton, "method 'onGoProButtonClicked'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onGoProButtonClicked();
            }
        });

        // Uses plain findViewById instead of a required lookup, matching the @Optional handlers in
        // the activity.
        view = source.findViewById(R.id.watchAdButton);
        if (view != null) {
            watchAdButtonView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onWatchAdButtonClicked();
                }
            });
        }

        view = source.findViewById(R.id.startButton);
        if (view != null) {
            startButtonView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onStartButtonClicked();
                }
            });
        }
    }

    @Override
    public void unbind() {
        BaseGoProActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mContentElements = null;
        target.mRestorePurchase = null;
        target.mProgressBar = null;

        restorePurchaseView.setOnClickListener(null);
        restorePurchaseView = null;
        closeButtonView.setOnClickListener(null);
        closeButtonView = null;
        goProButtonView.setOnClickListener(null);
        goProButtonView = null;

        if (watchAdButtonView != null) {
            watchAdButtonView.setOnClickListener(null);
            watchAdButtonView = null;
        }
        if (startButtonView != null) {
            startButtonView.setOnClickListener(null);
            startButtonView = null;
        }
    }
}
