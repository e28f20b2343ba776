package com.evmeria.activities;

import androidx.lifecycle.Lifecycle;

/**
 * Base of the content screens (the first-run upsell): on top of the paywalls' base, a view set-up
 * hook, a content load that reports the remote config fetch and then the page, the premium check
 * while resumed, and the free trial.
 */
public abstract class BaseActivity extends base.BaseActivity {

    private boolean pageLoaded;

    /** Hides the action bar of full-screen screens. */
    protected void initViews() {
        if (isFullScreen() && getSupportActionBar() != null)
            getSupportActionBar().hide();
    }

    /**
     * Fetches the remote config, then reports onFirstContentLoaded with the outcome, followed by
     * onPageLoaded the first time and onPageUpdated after that.
     */
    protected void loadData() {
        getRemoteConfig().fetchAndActivate().addOnCompleteListener(this, task -> {
            if (isFinishing() || isDestroyed())
                return;
            onFirstContentLoaded(task.isSuccessful());
            if (pageLoaded) {
                onPageUpdated();
            } else {
                pageLoaded = true;
                onPageLoaded();
            }
        });
    }

    protected void onPageLoaded() {
    }

    protected void onPageUpdated() {
    }

    protected void onPageRefreshed() {
    }

    protected void onFirstContentLoaded(boolean success) {
    }

    /** Called when the premium state is reported while the screen is resumed. */
    protected void onResumeCheck() {
    }

    @Override
    protected void onProStatusChanged(boolean paid) {
        super.onProStatusChanged(paid);
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
            onResumeCheck();
    }

    protected boolean isFullScreen() {
        return false;
    }

    /** Starts the purchase of the default offering, whose product carries the free trial. */
    protected void startFreeTrial() {
        purchase(null);
    }
}
