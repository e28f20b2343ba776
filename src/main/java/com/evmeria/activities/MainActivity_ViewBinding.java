/*
 * Binds MainActivity's tabs and pager fields to views found under the given root; unbind() nulls
 * those fields and releases the activity.
 */
package com.evmeria.activities;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evmeria.R;
import com.evmeria.views.LockableViewPager;
import com.google.android.material.tabs.TabLayout;

public class MainActivity_ViewBinding implements Unbinder {

    private MainActivity target;

    public MainActivity_ViewBinding(MainActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view is of another class.
        target.mTabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'mTabs'", TabLayout.class);
        target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", LockableViewPager.class);
    }

    @Override
    public void unbind() {
        MainActivity target = this.target;
        // Only one unbind() is allowed; a second call finds target null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTabs = null;
        target.mPager = null;
    }

}
