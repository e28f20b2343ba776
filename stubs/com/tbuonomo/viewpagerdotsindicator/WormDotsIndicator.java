/*
 * Keeps one round dot per adapter page, redrawn by refreshDots when the page, the adapter's data
 * or a colour changes; before setViewPager no dots show.
 */
package com.tbuonomo.viewpagerdotsindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Stand-in for the dots indicator library's WormDotsIndicator (not served): a row of dots, one
 * for each page of the ViewPager it is bound to; the current page's dot is filled with the dot
 * colour (and selected), the others are outlined with the stroke colour.
 */
public class WormDotsIndicator extends LinearLayout {

    private ViewPager pager;
    private PagerAdapter observedAdapter;
    private int dotColor = Color.BLUE;
    private int strokeColor = Color.LTGRAY;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            refreshDots();
        }
    };

    private final DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshDots();
        }
    };

    /**
     * Unlike the library, which reads dot colours and size from XML attributes, this stub ignores
     * attrs and starts blue and light grey at 8dp.
     */
    public WormDotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        if (pager != null)
            pager.removeOnPageChangeListener(pageListener);
        pager = viewPager;
        pager.addOnPageChangeListener(pageListener);
        if (observedAdapter != pager.getAdapter()) {
            if (observedAdapter != null)
                observedAdapter.unregisterDataSetObserver(adapterObserver);
            observedAdapter = pager.getAdapter();
            if (observedAdapter != null)
                observedAdapter.registerDataSetObserver(adapterObserver);
        }
        refreshDots();
    }

    public void setDotIndicatorColor(int color) {
        dotColor = color;
        refreshDots();
    }

    public void setStrokeDotsIndicatorColor(int color) {
        strokeColor = color;
        refreshDots();
    }

    private void refreshDots() {
        int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        while (getChildCount() < count) {
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(new View(getContext()), params);
        }
        while (getChildCount() > count)
            removeViewAt(getChildCount() - 1);
        for (int i = 0; i < count; i++) {
            boolean current = i == pager.getCurrentItem();
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(current ? dotColor : Color.TRANSPARENT);
            dot.setStroke(Math.max(1, size / 4), current ? dotColor : strokeColor);
            getChildAt(i).setBackground(dot);
            getChildAt(i).setSelected(current);
        }
    }
}
