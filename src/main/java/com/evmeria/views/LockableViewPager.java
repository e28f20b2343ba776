/*
 * A ViewPager that returns false from both touch hooks while the locked flag is set. It then
 * neither takes a drag from its children nor pages on its own. With the flag clear, both hooks
 * defer to ViewPager.
 */
package com.evmeria.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager whose swiping can be switched off; while locked it takes no touch. */
public class LockableViewPager extends ViewPager {

    /**
     * Starts false, so the pager swipes until setLocked(true) is called.
     */
    private boolean locked;

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The && short-circuits, so the superclass is not consulted at all while locked.
        return !locked && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return !locked && super.onTouchEvent(event);
    }
}
