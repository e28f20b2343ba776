/*
 * Fills a screen's texts, colors and image from Firebase Remote Config keys that all start with
 * go_pro4, using bundled resources where a fallback is given. It relies on getRemoteConfig,
 * replacePlaceholders and mContentElements from the base activity. updateViews sets everything it
 * can at once and defers the background gradient until after layout, because the gradient depends
 * on measured view positions. createIntent builds the launching intent.
 */
package com.evmeria.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import butterknife.BindView;

import com.evmeria.shrethis.appshare.R;
import com.evmeria.views.GoProButton;
import com.evmeria.views.GoProGradientView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import util.LinkMovementHelper;
import util.RemoteConfigValues;
import com.evmeria.util.ImageLoader;

public class GoPro4Activity extends BaseGoProActivity {

    /**
     * The fields stay package-private so the binder in this package can assign them. They are null
     * before binding and after unbind.
     */
    @BindView(R.id.closeButton)
    ImageView mCloseButton;

    @BindView(R.id.gradient)
    GoProGradientView mGradient;

    @BindView(R.id.title)
    TextView mTitle;

    @BindView(R.id.subtitle)
    TextView mSubtitle;

    @BindView(R.id.image)
    ImageView mImage;

    @BindView(R.id.goProButton)
    GoProButton mGoProButton;

    @BindView(R.id.belowButtonText)
    TextView mBelowButtonText;

    @BindView(R.id.legalText)
    TextView mLegalText;

    @Override
    protected String getEventPrefix() {
        // The same prefix begins every remote config key read in updateViews.
        return "go_pro4";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_go_pro4;
    }

    @Override
    protected void updateViews() {
        final FirebaseRemoteConfig config = getRemoteConfig();
        // Without a config nothing is changed, so the views keep what the layout declares.
        if (config == null) {
            return;
        }
        // The close icon is tinted rather than replaced, with a color resource as the fallback.
        int closeColor = RemoteConfigValues.getColor(this, config, "go_pro4_back_button_color", R.color.go_pro_back);
        ImageViewCompat.setImageTintList(mCloseButton, ColorStateList.valueOf(closeColor));

        String titleText = RemoteConfigValues.getStringOrDefault(this, config, "go_pro4_title_text", R.string.go_pro4_title);
        // Placeholders are replaced before HTML parsing, so any markup in the substituted values
        // is parsed too.
        mTitle.setText(Html.fromHtml(replacePlaceholders(titleText)));
        int titleColor = RemoteConfigValues.getColor(this, config, "go_pro4_title_text_color", R.color.go_pro_title);
        mTitle.setTextColor(titleColor);

        String subtitleText = RemoteConfigValues.getStringOrDefault(this, config, "go_pro4_subtitle_text", R.string.go_pro4_subtitle);
        mSubtitle.setText(Html.fromHtml(replacePlaceholders(subtitleText)));
        int subtitleColor = RemoteConfigValues.getColor(this, config, "go_pro4_subtitle_text_color", R.color.go_pro_subtitle);
        mSubtitle.setTextColor(subtitleColor);

        int buttonColor = RemoteConfigValues.getColor(this, config, "go_pro4_button_color", R.color.go_pro_button);
        mGoProButton.setBackgroundTintList(ColorStateList.valueOf(buttonColor));
        // The button color is also used as the status bar color.
        getWindow().setStatusBarColor(buttonColor);
        String buttonTitleText = RemoteConfigValues.getStringOrDefault(this, config, "go_pro4_button_title_text", R.string.go_pro_button_single_title);
        mGoProButton.setTitleText(Html.fromHtml(replacePlaceholders(buttonTitleText)));
        int buttonTitleTextColor = RemoteConfigValues.getColor(this, config, "go_pro4_button_title_text_color", R.color.go_pro_button_title);
        mGoProButton.setTitleTextColor(buttonTitleTextColor);
        // Unlike the other texts, the button subtitle has no resource fallback.
        String buttonSubtitleText = RemoteConfigValues.getText(this, config, "go_pro4_button_subtitle_text");
        mGoProButton.setSubtitleText(Html.fromHtml(replacePlaceholders(buttonSubtitleText)));
        int buttonSubtitleTextColor = RemoteConfigValues.getColor(this, config, "go_pro4_button_subtitle_text_color", R.color.go_pro_button_subtitle);
        mGoProButton.setSubtitleTextColor(buttonSubtitleTextColor);
        // This is forced visible whatever the layout declares.
        mBelowButtonText.setVisibility(View.VISIBLE);
        String belowButtoniText = RemoteConfigValues.getStringOrDefault(this, config, "go_pro4_below_button_text", R.string.go_pro_below_button_text);
        mBelowButtonText.setText(Html.fromHtml(replacePlaceholders(belowButtoniText)));
        int belowButtonTextColor = RemoteConfigValues.getColor(this, config, "go_pro4_below_button_text_color", R.color.go_pro_below_button_text);
        mBelowButtonText.setTextColor(belowButtonTextColor);

        String legalText = RemoteConfigValues.getStringOrDefault(this, config, "go_pro4_legal_text", R.string.go_pro_legal_text);
        int legalColor = RemoteConfigValues.getColor(this, config, "go_pro4_legal_text_color", R.color.go_pro_legal);
        mLegalText.setText(Html.fromHtml(replacePlaceholders(legalText)));
        mLegalText.setTextColor(legalColor);
        // Links take the same color as the text. The movement method is what makes them respond to
        // taps.
        mLegalText.setLinkTextColor(legalColor);
        mLegalText.setMovementMethod(LinkMovementHelper.getInstance());

        String imageUrl = config.getString("go_pro4_image_url");
        // TextUtils.isEmpty treats both null and an empty string as unset, and in either case the
        // bundled drawable is shown.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.with(this)
                    .load(imageUrl)
                    .into(mImage);
        } else {
            mImage.setImageResource(R.drawable.go_pro4_image);
        }

        // Positions and measured sizes are zero until layout, so the gradient is set up after the
        // next layout pass. Each updateViews call adds a new listener.
        mGradient.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first, so each registration runs only once, even on the
                // early return below.
                mGradient.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Layout may finish after the activity has started closing, and no gradient is set
                // then.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                int backgroundColor = RemoteConfigValues.getColor(GoPro4Activity.this, config, "go_pro4_background_color", R.color.go_pro_background);
                // All three colors are the same config value. The next two values are the button's
                // center: with x 100 and width 200, x gives 100 + 100 = 200. The last value is the
                // legal text's top minus the space below it: content height 1000, legal y 900 and
                // height 60 leave 40, giving 860.
                mGradient.setGradient(backgroundColor, backgroundColor, backgroundColor,
                        mGoProButton.getX() + (mGoProButton.getMeasuredWidth() / 2.0f),
                        mGoProButton.getY() + (mGoProButton.getMeasuredHeight() / 2.0f),
                        mLegalText.getY() - (mContentElements.getMeasuredHeight() - (mLegalText.getY() + mLegalText.getMeasuredHeight())));
                // This requests a redraw so the new gradient is shown.
                mGradient.invalidate();
            }
        });
    }

    /**
     * The source, offering id and refresh flag travel as extras under fixed string keys.
     */
    public static Intent createIntent(Context context, String offeringId, String source, boolean refreshConfig) {
        Intent intent = new Intent(context, GoPro4Activity.class);
        intent.putExtra("EXTRA_SOURCE", source);
        intent.putExtra("EXTRA_OFFERING_ID", offeringId);
        intent.putExtra("REFRESH_CONFIG", refreshConfig);
        return intent;
    }
}
