/*
 * Fills a paywall-style screen from remote config values, with resource fallbacks for texts and
 * colours. updateViews reads "go_pro_button_mode" and whether the user is pro, then shows one of
 * three buttons: go pro, watch ad or start. It styles all three buttons, sets the status bar to
 * the visible button's colour and pushes the titles, subtitles and images for the three pages into
 * GoProPagerAdapter. The adapter keeps that data and rebuilds its fragments on each data change. A
 * one-shot layout listener sets the gradient once the views are measured, and onDestroy clears the
 * rewarded ad holder under the same placement used to look it up.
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

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import ads.RewardedAdHolder;
import ads.RewardedAdManager;

import com.evmeria.App;
import com.evmeria.fragments.GoProPageFragment;
import com.evmeria.shrethis.appshare.R;
import com.evmeria.views.GoProButton;
import com.evmeria.views.GoProGradientView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

import util.LinkMovementHelper;
import util.RemoteConfigValues;
import purchases.OfferingIds;

public class GoProActivity extends BaseGoProActivity
{
	@BindView(R.id.closeButton)
	ImageView mCloseButton;

	@BindView(R.id.gradient)
	GoProGradientView mGradient;

	@BindView(R.id.pager)
	ViewPager mPager;

	@BindView(R.id.pagerIndicator)
	WormDotsIndicator mPagerIndicator;

	@BindView(R.id.goProButton)
	GoProButton mGoProButton;

	@BindView(R.id.watchAdButton)
	GoProButton mWatchAdButton;

	@BindView(R.id.startButton)
	GoProButton mStartButton;

	@BindView(R.id.belowButtonText)
	TextView mBelowButtonText;

	@BindView(R.id.legalText)
	TextView mLegalText;

	/**
	 * The same key is used to look up the rewarded ad holder in updateViews and to clear it in
	 * onDestroy. Both must stay on this constant.
	 */
	private static final String rewardedAdPlacement = OfferingIds.REWARDED_AD_ID;

	/**
	 * One-based page number used only in the analytics event name; it starts at 1 for the first
	 * page, and only onPageSelected changes it.
	 */
	private int currentPage = 1;
	/**
	 * Created in the first updateViews run that has a config and reused after that; later runs
	 * only replace its data.
	 */
	private GoProActivity.GoProPagerAdapter pagerAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_go_pro;
	}

	@Override
	protected String getRewardedPeriodConfigKey() {
		return "go_pro_rewarded_period_length";
	}

	@Override
	protected String getEventPrefix() {
		return "go_pro";
	}

	/**
	 * The extra keys are plain literals, so any code reading them must use the same strings.
	 */
	public static Intent createIntent(final Context context, final String offeringId, final String source, final boolean refreshConfig)
	{
		final Intent intent = new Intent(context, GoProActivity.class);
		intent.putExtra("EXTRA_SOURCE", source);
		intent.putExtra("EXTRA_OFFERING_ID", offeringId);
		intent.putExtra("REFRESH_CONFIG", refreshConfig);
		return intent;
	}

	/**
	 * Returns the placement only when the button mode is "RewardedAd", ignoring case. It returns
	 * null with no config or any other mode. Unlike updateViews, it does not check isPro.
	 */
	@Nullable
	public static String resolveRewardedAdPlacement(@Nullable FirebaseRemoteConfig config)
	{
		if (config == null)
			return null;

		final String buttonMode = RemoteConfigValues.getString(config, "go_pro_button_mode");
		// For example "rewardedad" returns the placement, while "Start" or a null mode returns
		// null, because equalsIgnoreCase(null) is false.
		return "RewardedAd".equalsIgnoreCase(buttonMode) ? rewardedAdPlacement : null;
	}

	@Override
	protected void updateViews() {
		// With no config, initRewardedAd is still called with null, and all views are left as
		// they are.
		final FirebaseRemoteConfig config = getRemoteConfig();
		if (config == null) {
			initRewardedAd(null);
			return;
		}

		// Both mode checks ignore case; any other value, null included, falls through to the
		// go-pro button.
		final String buttonMode = RemoteConfigValues.getString(config, "go_pro_button_mode");
		final boolean startMode = "Start".equalsIgnoreCase(buttonMode);
		// A pro user never gets the watch-ad path; with startMode false, that user ends up with
		// the go-pro button.
		final boolean rewardedAdEligible = "RewardedAd".equalsIgnoreCase(buttonMode) && !isPro();

		boolean showWatchAd = rewardedAdEligible;
		// An existing holder for the placement is reused through setRewardedAd; otherwise
		// initRewardedAd is started with the placement, and either boolean result decides whether
		// the ad button shows.
		if (showWatchAd) {
			final RewardedAdHolder rewardedAdHolder = RewardedAdManager.get(rewardedAdPlacement);
			if (rewardedAdHolder != null)
				showWatchAd = setRewardedAd(rewardedAdHolder);
			else
				showWatchAd = initRewardedAd(rewardedAdPlacement);
		} else {
			// The result of initRewardedAd(null) is still taken as showWatchAd, so the base
			// method's return value governs this case too.
			showWatchAd = initRewardedAd(null);
		}

		// Exactly one button becomes visible, and watch-ad is checked before start mode.
		if (showWatchAd) {
			mGoProButton.setVisibility(View.GONE);
			mWatchAdButton.setVisibility(View.VISIBLE);
			mStartButton.setVisibility(View.GONE);
		} else if (startMode) {
			mGoProButton.setVisibility(View.GONE);
			mWatchAdButton.setVisibility(View.GONE);
			mStartButton.setVisibility(View.VISIBLE);
		} else {
			mGoProButton.setVisibility(View.VISIBLE);
			mWatchAdButton.setVisibility(View.GONE);
			mStartButton.setVisibility(View.GONE);
		}

		final int closeButtonColor = RemoteConfigValues.getColor(this, config, "go_pro_close_button_color", R.color.go_pro_close);
		ImageViewCompat.setImageTintList(mCloseButton, ColorStateList.valueOf(closeButtonColor));

		// Only titles and HTML texts go through replacePlaceholders; the subtitles are passed to
		// the pager unchanged.
		final String title1 = replacePlaceholders(RemoteConfigValues.getStringOrDefault(this, config, "go_pro_title1_text", R.string.go_pro_title1));
		final String title2 = replacePlaceholders(RemoteConfigValues.getStringOrDefault(this, config, "go_pro_title2_text", R.string.go_pro_title2));
		final String title3 = replacePlaceholders(RemoteConfigValues.getStringOrDefault(this, config, "go_pro_title3_text", R.string.go_pro_title3));
		final int titleColor = RemoteConfigValues.getColor(this, config, "go_pro_title_text_color", R.color.go_pro_title);

		final String subtitle1 = RemoteConfigValues.getStringOrDefault(this, config, "go_pro_subtitle1_text", R.string.go_pro_subtitle1);
		final String subtitle2 = RemoteConfigValues.getStringOrDefault(this, config, "go_pro_subtitle2_text", R.string.go_pro_subtitle2);
		final String subtitle3 = RemoteConfigValues.getStringOrDefault(this, config, "go_pro_subtitle3_text", R.string.go_pro_subtitle3);
		final int subtitleColor = RemoteConfigValues.getColor(this, config, "go_pro_subtitle_text_color", R.color.go_pro_subtitle);

		final int buttonColor = RemoteConfigValues.getColor(this, config, "go_pro_button_color", R.color.go_pro_button);
		mGoProButton.setBackgroundTintList(ColorStateList.valueOf(buttonColor));
		mPagerIndicator.setDotIndicatorColor(buttonColor);
		// Only one of three branches sets the status bar colour: this one for go-pro mode, and the
		// ad and start branches below for the others.
		if (!showWatchAd && !startMode)
			getWindow().setStatusBarColor(buttonColor);

		final String goProTitle = RemoteConfigValues.getStringOrDefault(this, config, "go_pro_button_title_text", R.string.go_pro_button_single_title);
		// Html.fromHtml turns tags in the config text into spans before the button shows it.
		mGoProButton.setTitleText(Html.fromHtml(replacePlaceholders(goProTitle)));

		final int goProTitleColor = RemoteConfigValues.getColor(this, config, "go_pro_button_title_text_color", R.color.go_pro_button_title);
		mGoProButton.setTitleTextColor(goProTitleColor);

		// Unlike the title, the subtitle has no resource fallback; it is whatever getText returns.
		final String goProSubtitle = RemoteConfigValues.getText(this, config, "go_pro_button_subtitle_text");
		mGoProButton.setSubtitleText(Html.fromHtml(replacePlaceholders(goProSubtitle)));

		final int goProSubtitleColor = RemoteConfigValues.getColor(this, config, "go_pro_button_subtitle_text_color", R.color.go_pro_button_subtitle);
		mGoProButton.setSubtitleTextColor(goProSubtitleColor);

		final int adButtonColor = RemoteConfigValues.getColor(this, config, "go_pro_ad_button_color", R.color.go_pro_ad_button);
		mWatchAdButton.setBackgroundTintList(ColorStateList.valueOf(adButtonColor));
		if (showWatchAd)
			getWindow().setStatusBarColor(adButtonColor);

		// All three buttons are styled on every run even when hidden, so a later run that switches
		// mode finds the newly shown button already styled.
		mWatchAdButton.setIcon(R.drawable.ic_watch_ad);
		mWatchAdButton.setOval(true);

		final String adButtonTitle = RemoteConfigValues.getStringOrDefault(this, config, "go_pro_ad_button_title_text", R.string.go_pro_ad_button_title);
		mWatchAdButton.setTitleText(Html.fromHtml(replacePlaceholders(adButtonTitle)));

		final int adButtonTitleColor = RemoteConfigValues.getColor(this, config, "go_pro_ad_button_title_text_color", R.color.go_pro_ad_button_title);
		mWatchAdButton.setTitleTextColor(adButtonTitleColor);

		final String adButtonSubtitle = RemoteConfigValues.getStringOrDefault(this, config, "go_pro_ad_button_subtitle_text", R.string.go_pro_ad_button_subtitle);
		mWatchAdButton.setSubtitleText(Html.fromHtml(replacePlaceholders(adButtonSubtitle)));

		final int adButtonSubtitleColor = RemoteConfigValues.getColor(this, config, "go_pro_ad_button_subtitle_text_color", R.color.go_pro_ad_button_subtitle);
		mWatchAdButton.setSubtitleTextColor(adButtonSubtitleColor);

		final int startButtonColor = RemoteConfigValues.getColor(this, config, "go_pro_start_button_color", R.color.go_pro_start_button);
		mStartButton.setBackgroundTintList(ColorStateList.valueOf(startButtonColor));
		if (startMode)
			getWindow().setStatusBarColor(startButtonColor);

		mStartButton.setOval(true);
		final String startButtonTitle = RemoteConfigValues.getStringOrDefault(this, config, "go_pro_start_button_title_text", R.string.go_pro_start_button_single_title);
		mStartButton.setTitleText(Html.fromHtml(replacePlaceholders(startButtonTitle)));

		final int startButtonTitleColor = RemoteConfigValues.getColor(this, config, "go_pro_start_button_title_text_color", R.color.go_pro_start_button_title);
		mStartButton.setTitleTextColor(startButtonTitleColor);

		final String startButtonSubtitle = RemoteConfigValues.getText(this, config, "go_pro_start_button_subtitle_text");
		mStartButton.setSubtitleText(Html.fromHtml(replacePlaceholders(startButtonSubtitle)));

		final int startButtonSubtitleColor = RemoteConfigValues.getColor(this, config, "go_pro_start_button_subtitle_text_color", R.color.go_pro_start_button_subtitle);
		mStartButton.setSubtitleTextColor(startButtonSubtitleColor);

		// The below-button text shows only in go-pro mode; while hidden, its text and colour stay
		// as an earlier run left them.
		if (showWatchAd || startMode) {
			mBelowButtonText.setVisibility(View.GONE);
		} else {
			mBelowButtonText.setVisibility(View.VISIBLE);
			final String belowButtonText = RemoteConfigValues.getStringOrDefault(this, config, "go_pro_below_button_text", R.string.go_pro_below_button_text);
			mBelowButtonText.setText(Html.fromHtml(replacePlaceholders(belowButtonText)));
			final int belowButtonTextColor = RemoteConfigValues.getColor(this, config, "go_pro_below_button_text_color", R.color.go_pro_below_button_text);
			mBelowButtonText.setTextColor(belowButtonTextColor);
		}

		// Legal text and colour follow the same three-way choice as the visible button, watch-ad
		// first.
		final String legalText;
		final int legalColor;
		if (showWatchAd) {
			legalText = RemoteConfigValues.getStringOrDefault(this, config, "go_pro_ad_legal_text", R.string.go_pro_ad_legal_text);
			legalColor = RemoteConfigValues.getColor(this, config, "go_pro_ad_legal_text_color", R.color.go_pro_ad_legal);
		} else if (startMode) {
			legalText = RemoteConfigValues.getStringOrDefault(this, config, "go_pro_start_legal_text", R.string.go_pro_start_legal_text);
			legalColor = RemoteConfigValues.getColor(this, config, "go_pro_start_legal_text_color", R.color.go_pro_start_legal);
		} else {
			legalText = RemoteConfigValues.getStringOrDefault(this, config, "go_pro_legal_text", R.string.go_pro_legal_text);
			legalColor = RemoteConfigValues.getColor(this, config, "go_pro_legal_text_color", R.color.go_pro_legal);
		}
		mLegalText.setText(Html.fromHtml(replacePlaceholders(legalText)));
		mLegalText.setTextColor(legalColor);
		mLegalText.setLinkTextColor(legalColor);
		// Setting a movement method lets the TextView act on taps on the link spans made by
		// Html.fromHtml.
		mLegalText.setMovementMethod(LinkMovementHelper.getInstance());

		// An empty or null URL makes createPage fall back to the matching drawable resource.
		final String image1Url = RemoteConfigValues.getString(config, "go_pro_image1_url");
		final String image2Url = RemoteConfigValues.getString(config, "go_pro_image2_url");
		final String image3Url = RemoteConfigValues.getString(config, "go_pro_image3_url");


		if (pagerAdapter == null) {
			pagerAdapter = new GoProActivity.GoProPagerAdapter(getSupportFragmentManager());
			mPager.setAdapter(pagerAdapter);
		}
		pagerAdapter.setPageData(title1, title2, title3, subtitle1, subtitle2, subtitle3, image1Url, image2Url, image3Url, R.drawable.go_pro_image1, R.drawable.go_pro_image2, R.drawable.go_pro_image3, titleColor, subtitleColor);
		// updateViews runs several times; the listeners of the last run are the only ones kept
		mPager.clearOnPageChangeListeners();
		// The indicator is attached after the clear, so anything it registers on the pager is not
		// removed.
		mPagerIndicator.setViewPager(mPager);
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int position) {
				// Maps the zero-based position to a one-based page; for example position 1 logs
				// "go_pro_saw_page_2". Positions outside 0 to 2 throw, matching getCount.
				switch (position) {
					case 0:
						currentPage = 1;
						break;
					case 1:
						currentPage = 2;
						break;
					case 2:
						currentPage = 3;
						break;
					default:
						throw new IllegalStateException(String.format("There is no page %d.", position));
				}
				App.getInstance().logEvent(getEventPrefix() + "_saw_page_" + currentPage);
			}
		});
		// Because getItemPosition returns POSITION_NONE, this call makes the pager rebuild every
		// page from the data just set.
		pagerAdapter.notifyDataSetChanged();

		final int dotsStrokeColor = RemoteConfigValues.getColor(this, config, "go_pro_page_indicator_dots_stroke_color", R.color.dots_stroke);
		mPagerIndicator.setStrokeDotsIndicatorColor(dotsStrokeColor);

		// Each run adds a new listener, and each one removes itself on the first layout pass, so
		// it runs once with measured sizes and positions.
		mGradient.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mGradient.getViewTreeObserver().removeOnGlobalLayoutListener(this);

				// The callback can arrive after the activity is closing, and then the gradient is
				// not touched.
				if (isFinishing() || isDestroyed())
					return;

				// Gradient is centred on the go-pro button and sized from the legal text's position
				final int backgroundColor = RemoteConfigValues.getColor(GoProActivity.this, config, "go_pro_background_color", R.color.go_pro_background);
				// Last argument example: content height 1000, legal text at y 900 with height 50,
				// so the gap below is 1000 - 950 = 50 and the value is 900 - 50 = 850.
				mGradient.setGradient(backgroundColor,
						backgroundColor,
						backgroundColor,
						mGoProButton.getX() + mGoProButton.getMeasuredWidth() / 2f,
						mGoProButton.getY() + mGoProButton.getMeasuredHeight() / 2f,
						mLegalText.getY() - (mContentElements.getMeasuredHeight() - (mLegalText.getY() + mLegalText.getMeasuredHeight())));
				mGradient.invalidate();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the same placement key that updateViews used for RewardedAdManager.get.
		RewardedAdManager.clear(rewardedAdPlacement);
	}

	/**
	 * Three fixed pages built from fields set by setPageData, which must run before
	 * notifyDataSetChanged so the rebuilt pages read the new values.
	 */
	static class GoProPagerAdapter extends FragmentStatePagerAdapter
	{
		GoProPagerAdapter(final FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getCount()
		{
			// Must match the cases in getItem and in the activity's onPageSelected, which both
			// throw on any other position.
			return 3;
		}

		// Forces all pages to be recreated on every data change
		@Override
		public int getItemPosition(final Object object)
		{
			return POSITION_NONE;
		}

		@Override
		public Fragment getItem(final int position)
		{
			switch (position)
			{
				case 0:
					return createPage(title1, subtitle1, image1Url, image1Res);

				case 1:
					return createPage(title2, subtitle2, image2Url, image2Res);

				case 2:
					return createPage(title3, subtitle3, image3Url, image3Res);

				default:
					throw new IllegalStateException(String.format("There is no page %d.", position));
			}
		}

		private GoProPageFragment createPage(final String title, final String subtitle, final String imageUrl, final int imageRes)
		{
			// For example, an image URL of "" or null gives a fragment built from the drawable
			// resource; otherwise the URL is used, with the same colours either way.
			return !TextUtils.isEmpty(imageUrl) ?
					GoProPageFragment.newInstanceWithImageUrl(title, subtitle, imageUrl, titleColor, subtitleColor) :
					GoProPageFragment.newInstanceWithImageRes(title, subtitle, imageRes, titleColor, subtitleColor);
		}

		private String title1, title2, title3;
		private String subtitle1, subtitle2, subtitle3;
		private String image1Url, image2Url, image3Url;
		private int image1Res, image2Res, image3Res;
		private int titleColor, subtitleColor;

		/**
		 * Only stores the values; the caller has to call notifyDataSetChanged for the pages to
		 * change.
		 */
		public void setPageData(final String title1, final String title2, final String title3,
						 final String subtitle1, final String subtitle2, final String subtitle3,
						 final String image1Url, final String image2Url, final String image3Url,
						 @DrawableRes final int image1Res, @DrawableRes final int image2Res, @DrawableRes final int image3Res,
						 @ColorInt final int titleColor, @ColorInt final int subtitleColor)
		{
			this.title1 = title1;
			this.title2 = title2;
			this.title3 = title3;
			this.subtitle1 = subtitle1;
			this.subtitle2 = subtitle2;
			this.subtitle3 = subtitle3;
			this.image1Url = image1Url;
			this.image2Url = image2Url;
			this.image3Url = image3Url;
			this.image1Res = image1Res;
			this.image2Res = image2Res;
			this.image3Res = image3Res;
			this.titleColor = titleColor;
			this.subtitleColor = subtitleColor;
		}
	}
}
