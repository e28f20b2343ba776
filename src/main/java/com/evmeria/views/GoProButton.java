/*
 * A LinearLayout that builds its own children in code: a 24dp icon, hidden until setIcon, beside a
 * vertical column holding the title and subtitle. Every size is multiplied by the screen density
 * to turn dp into pixels. The rounded GradientDrawable is kept in a field so setOval can change
 * its corner radius later without replacing the background. Each setter touches one child only.
 */
package com.evmeria.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

/**
 * The paywalls' action button: an optional icon beside a title and a subtitle (hidden while
 * empty), on a rounded background that takes the background tint.
 */
public class GoProButton extends LinearLayout {

    private final ImageView icon;
    private final TextView title;
    private final TextView subtitle;
    /**
     * One shared instance; setOval changes it in place after construction.
     */
    private final GradientDrawable background = new GradientDrawable();

    public GoProButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        float density = getResources().getDisplayMetrics().density;
        // 12dp of padding, which is 24 px on every side at density 2.0.
        int padding = (int) (12 * density);
        setPadding(padding, padding, padding, padding);
        background.setColor(Color.WHITE);
        // 8dp corners, which is 16 px at density 2.0.
        background.setCornerRadius(8 * density);
        setBackground(background);

        icon = new ImageView(context);
        icon.setVisibility(View.GONE);
        addView(icon, new LayoutParams((int) (24 * density), (int) (24 * density)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER);
        // Half the outer padding on each side separates the text column from the icon; that is 12
        // px at density 2.0.
        texts.setPadding(padding / 2, 0, padding / 2, 0);
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        subtitle = new TextView(context);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        subtitle.setGravity(Gravity.CENTER);
        // Stays hidden until setSubtitleText gets non-empty text, so an absent subtitle takes no
        // space.
        subtitle.setVisibility(View.GONE);
        texts.addView(title);
        texts.addView(subtitle);
        addView(texts);
    }

    public void setTitleText(CharSequence text) {
        title.setText(text);
    }

    public void setTitleTextColor(int color) {
        title.setTextColor(color);
    }

    public void setSubtitleText(CharSequence text) {
        subtitle.setText(text);
        // Null or "" hides the row (GONE), so the title is centred alone.
        subtitle.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setSubtitleTextColor(int color) {
        subtitle.setTextColor(color);
    }

    public void setIcon(@DrawableRes int iconRes) {
        icon.setImageResource(iconRes);
        // Once shown, no method here hides the icon again.
        icon.setVisibility(View.VISIBLE);
    }

    /** Fully rounded ends (a pill) instead of slightly rounded corners. */
    public void setOval(boolean oval) {
        float density = getResources().getDisplayMetrics().density;
        // At density 2.0 the pill radius is 200 px. A radius of at least half the button's height
        // rounds the ends fully, and false restores the 8dp corners.
        background.setCornerRadius((oval ? 100 : 8) * density);
    }
}
