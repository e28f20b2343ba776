/*
 * Shows an upgrade screen whose texts, colours and image come from remote config keys starting
 * with "go_pro2_", each paired with a bundled resource, and whose main action is either a purchase
 * button or a watch-ad button. BaseGoProActivity drives it through the overrides here: getLayoutId
 * picks the layout, getRewardedPeriodConfigKey and getEventPrefix give names, and updateViews
 * fills the views using inherited helpers such as getRemoteConfig, isPro, initRewardedAd,
 * setRewardedAd and replacePlaceholders. The single OFFERING_ID constant ties
 * getRewardedOfferingId, the RewardedAdManager lookup in updateViews and the clear in onDestroy to
 * the same cached ad slot.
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

import ads.RewardedAdManager;
import ads.RewardedAdHolder;

import com.evmeria.shrethis.appshare.R;
import com.evmeria.views.GoProButton;
import com.evmeria.views.GoProGradientView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.evmeria.util.ImageLoader;

import purchases.OfferingIds;

import util.LinkMovementHelper;
import util.RemoteConfigValues;

public class GoPro2Activity extends BaseGoProActivity {

    /**
     * Key under which this screen's rewarded ad is looked up and cleared in RewardedAdManager, and
     * the value getRewardedOfferingId hands out.
     */
    private static final String OFFERING_ID = OfferingIds.GO_PRO2_OFFERING;

    /**
     * These fields are written directly by GoPro2Activity_ViewBinding, so they must stay
     * non-private, and every id must exist in the layout from getLayoutId or binding throws.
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
    @BindView(R.id.watchAdButton)
    GoProButton mWatchAdButton;
    @BindView(R.id.belowButtonText)
    TextView mBelowButtonText;
    @BindView(R.id.legalText)
    TextView mLegalText;

    /**
     * Only packs extras: the offeringId argument is stored as passed and is not compared with
     * OFFERING_ID, and the three extra keys must match the code that reads them back.
     */
    public static Intent createIntent(Context context, String offeringId, String source, boolean refreshConfig) {
        Intent intent = new Intent(context, GoPro2Activity.class);
        intent.putExtra("EXTRA_SOURCE", source);
        intent.putExtra("EXTRA_OFFERING_ID", offeringId);
        intent.putExtra("REFRESH_CONFIG", refreshConfig);
        return intent;
    }

    /**
     * Returns this screen's offering id only when "go_pro2_button_mode" equals "RewardedAd",
     * ignoring letter case. A null config or any other mode gives null. Unlike updateViews, this
     * does not check premium status.
     */
    public static String getRewardedOfferingId(FirebaseRemoteConfig config) {
        if (config == null) {
            return null;
        }
        if ("RewardedAd".equalsIgnoreCase(RemoteConfigValues.getString(config, "go_pro2_button_mode"))) {
            return OFFERING_ID;
        }
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_go_pro2;
    }

    /**
     * Names the config key the base class is given for the rewarded period length; this class
     * never reads that key itself.
     */
    @Override
    protected String getRewardedPeriodConfigKey() {
        return "go_pro2_rewarded_period_length";
    }

    @Override
    protected String getEventPrefix() {
        return "go_pro2";
    }

    @Override
    protected void updateViews() {
        // With no config, initRewardedAd(null) still runs, but the method returns before any view
        // is touched, so the layout's own defaults stay on screen.
        FirebaseRemoteConfig config = getRemoteConfig();
        if (config == null) {
            initRewardedAd(null);
            return;
        }
        // Set from whichever of setRewardedAd or initRewardedAd runs; every later visibility,
        // colour and text choice in this method branches on it.
        boolean isRewardAdShown;
        // A rewarded ad is tried only in "RewardedAd" mode and for non-premium users. A cached ad
        // is used when present; otherwise initRewardedAd gets this offering id instead of null.
        if ("RewardedAd".equalsIgnoreCase(RemoteConfigValues.getString(config, "go_pro2_button_mode")) && !isPro()) {
            RewardedAdHolder adHolder = RewardedAdManager.get(OFFERING_ID);
            if (adHolder != null) {
                isRewardAdShown = setRewardedAd(adHolder);
            } else {
                isRewardAdShown = initRewardedAd(OFFERING_ID);
            }
        } else {
            isRewardAdShown = initRewardedAd(null);
        }
        // Exactly one of the two buttons is visible afterwards, while both are still styled below.
        if (isRewardAdShown) {
            mGoProButton.setVisibility(View.GONE);
            mWatchAdButton.setVisibility(View.VISIBLE);
        } else {
            mGoProButton.setVisibility(View.VISIBLE);
            mWatchAdButton.setVisibility(View.GONE);
        }
        // Each colour lookup pairs a remote key with a colour resource, and the result is applied
        // as a single-colour tint list.
        int backButtonColor = RemoteConfigValues.getColor(this, config, "go_pro2_back_button_color", R.color.go_pro2_back);
        ImageViewCompat.setImageTintList(mCloseButton, ColorStateList.valueOf(backButtonColor));

        String title = RemoteConfigValues.getStringOrDefault(this, config, "go_pro2_title_text", R.string.go_pro2_title);
        // replacePlaceholders runs before Html.fromHtml, so markup inside substituted values is
        // parsed as HTML too; every text on this screen follows the same order.
        mTitle.setText(Html.fromHtml(replacePlaceholders(title)));
        int titleColor = RemoteConfigValues.getColor(this, config, "go_pro2_title_text_color", R.color.go_pro2_title);
        mTitle.setTextColor(titleColor);

        String subtitle = RemoteConfigValues.getStringOrDefault(this, config, "go_pro2_subtitle_text", R.string.go_pro2_subtitle);
        mSubtitle.setText(Html.fromHtml(replacePlaceholders(subtitle)));
        int subtitleColor = RemoteConfigValues.getColor(this, config, "go_pro2_subtitle_text_color", R.color.go_pro2_subtitle);
        mSubtitle.setTextColor(subtitleColor);

        int buttonColor = RemoteConfigValues.getColor(this, config, "go_pro2_button_color", R.color.go_pro2_button);
        mGoProButton.setBackgroundTintList(ColorStateList.valueOf(buttonColor));
        // The status bar takes the colour of whichever button is visible; this write and the one
        // after the ad button colour are exclusive, so only one runs per call.
        if (!isRewardAdShown) {
            getWindow().setStatusBarColor(buttonColor);
        }

        String buttonTitle = RemoteConfigValues.getStringOrDefault(this, config, "go_pro2_button_title_text", R.string.go_pro2_button_single_title);
        mGoProButton.setTitleText(Html.fromHtml(replacePlaceholders(buttonTitle)));
        int buttonTitleColor = RemoteConfigValues.getColor(this, config, "go_pro2_button_title_text_color", R.color.go_pro2_button_title);
        mGoProButton.setTitleTextColor(buttonTitleColor);

        // Unlike the other texts, the button subtitle is read with getText and no resource id.
        String buttonSubtitle = RemoteConfigValues.getText(this, config, "go_pro2_button_subtitle_text");
        mGoProButton.setSubtitleText(Html.fromHtml(replacePlaceholders(buttonSubtitle)));
        int buttonSubtitleColor = RemoteConfigValues.getColor(this, config, "go_pro2_button_subtitle_text_color", R.color.go_pro2_button_subtitle);
        mGoProButton.setSubtitleTextColor(buttonSubtitleColor);

        // The ad button is styled in both modes; only its visibility depends on isRewardAdShown.
        int adButtonColor = RemoteConfigValues.getColor(this, config, "go_pro2_ad_button_color", R.color.go_pro_ad_button);
        mWatchAdButton.setBackgroundTintList(ColorStateList.valueOf(adButtonColor));
        if (isRewardAdShown) {
            getWindow().setStatusBarColor(adButtonColor);
        }
        mWatchAdButton.setIcon(R.drawable.ic_watch_ad);
        mWatchAdButton.setOval(true);
        String adButtonTitle = RemoteConfigValues.getStringOrDefault(this, config, "go_pro2_ad_button_title_text", R.string.go_pro_ad_button_title);
        mWatchAdButton.setTitleText(Html.fromHtml(replacePlaceholders(adButtonTitle)));
        int adButtonTitleColor = RemoteConfigValues.getColor(this, config, "go_pro2_ad_button_title_text_color", R.color.go_pro_ad_button_title);
        mWatchAdButton.setTitleTextColor(adButtonTitleColor);
        String adButtonSubtitle = RemoteConfigValues.getStringOrDefault(this, config, "go_pro2_ad_button_subtitle_text", R.string.go_pro_ad_button_subtitle);
        mWatchAdButton.setSubtitleText(Html.fromHtml(replacePlaceholders(adButtonSubtitle)));
        int adButtonSubtitleColor = RemoteConfigValues.getColor(this, config, "go_pro2_ad_button_subtitle_text_color", R.color.go_pro_ad_button_subtitle);
        mWatchAdButton.setSubtitleTextColor(adButtonSubtitleColor);

        // The text below the button is shown and filled only in purchase mode; in ad mode it is
        // just hidden and keeps whatever text it had.
        if (!isRewardAdShown) {
            mBelowButtonText.setVisibility(View.VISIBLE);
            String belowButtonText = RemoteConfigValues.getStringOrDefault(this, config, "go_pro2_below_button_text", R.string.go_pro_below_button_text);
            mBelowButtonText.setText(Html.fromHtml(replacePlaceholders(belowButtonText)));
            int belowButtonTextColor = RemoteConfigValues.getColor(this, config, "go_pro2_below_button_text_color", R.color.go_pro_below_button_text);
            mBelowButtonText.setTextColor(belowButtonTextColor);
        } else {
            mBelowButtonText.setVisibility(View.GONE);
        }

        String legalText;
        int legalTextColor;
        // Legal text and its colour come from the ad keys when the watch-ad button is shown and
        // from the purchase keys otherwise.
        if (isRewardAdShown) {
            legalText = RemoteConfigValues.getStringOrDefault(this, config, "go_pro2_ad_legal_text", R.string.go_pro_ad_legal_text);
            legalTextColor = RemoteConfigValues.getColor(this, config, "go_pro2_ad_legal_text_color", R.color.go_pro_ad_legal);
        } else {
            legalText = RemoteConfigValues.getStringOrDefault(this, config, "go_pro2_legal_text", R.string.go_pro_legal_text);
            legalTextColor = RemoteConfigValues.getColor(this, config, "go_pro2_legal_text_color", R.color.go_pro_legal);
        }
        mLegalText.setText(Html.fromHtml(replacePlaceholders(legalText)));
        mLegalText.setTextColor(legalTextColor);
        // Links share the body colour, and the movement method is what lets links in the parsed
        // HTML respond to taps.
        mLegalText.setLinkTextColor(legalTextColor);
        mLegalText.setMovementMethod(LinkMovementHelper.getInstance());

        // Read straight from config rather than through RemoteConfigValues; FirebaseRemoteConfig
        // gives an empty string for an unset key, which selects the bundled image.
        String imageUrl = config.getString("go_pro2_image_url");
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.with(this)
                    .load(imageUrl)
                    .into(mImage);
        } else {
            mImage.setImageResource(R.drawable.nue_slide_1);
        }

        // The gradient is positioned relative to the buttons, so wait until they have been laid out.
        mGradient.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first, so the gradient is configured once per layout
                // pass, even when the next line returns early. Each updateViews call adds a new
                // listener.
                mGradient.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (isFinishing() || isDestroyed()) return;

                // config is the method's captured local, so the colour is read from the same
                // instance used for the rest of this screen.
                int backgroundColor = RemoteConfigValues.getColor(GoPro2Activity.this, config, "go_pro2_background_color", R.color.go_pro2_background);

                // One colour for all three stops. The centre is the purchase button's middle in
                // its parent's coordinates: x 100 with width 200 gives 200. The last argument is
                // the legal text's top minus the gap from its bottom to the bottom of
                // mContentElements: top 900, height 60, content height 1000 gives a gap of 40 and
                // a value of 860.
                mGradient.setGradient(backgroundColor, backgroundColor, backgroundColor,
                        mGoProButton.getX() + mGoProButton.getMeasuredWidth() / 2f,
                        mGoProButton.getY() + mGoProButton.getMeasuredHeight() / 2f,
                        mLegalText.getY() - (mContentElements.getMeasuredHeight() - (mLegalText.getY() + mLegalText.getMeasuredHeight())));
                // Redraws the view with the new gradient values.
                mGradient.invalidate();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Base teardown runs first, then this screen's slot in RewardedAdManager is cleared.
        super.onDestroy();
        RewardedAdManager.clear(OFFERING_ID);
    }
}
