/*
 * Shows a three-page swipeable upsell screen whose colors, texts, images and flags come from
 * Firebase Remote Config, each falling back to a bundled resource when its key is empty or
 * unparsable. onCreate records that the screen was seen, styles the views from the config, builds
 * the pager and starts loading. The page callbacks set contentReady, onFirstContentLoaded sets
 * pagerReady, and the progress bar is swapped for the content once both are set. Page selection
 * updates currentPageId, which suffixes the analytics events. When PremiumChecker.e() returns true
 * on resume, the screen moves to MainActivity at most once, guarded by navigatedToMain, and clears
 * autoCloseOnStop so onStop does not also close it with a tag.
 */
package com.evmeria.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.evmeria.fragments.NuePageFragment;
import com.evmeria.fragments.NuePageListener;
import com.evmeria.shrethis.appshare.R;
import com.evmeria.util.AnalyticsTracker;
import com.evmeria.util.PremiumChecker;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.onesignal.OneSignal;
import com.tbuonomo.viewpagerdotsindicator.WormDotsIndicator;

public class NueUpsellActivity extends BaseActivity implements NuePageListener {
    @BindView(R.id.content)
    View mContent;

    @BindView(R.id.contentElements)
    View mContentElements;

    @BindView(R.id.pager)
    ViewPager mPager;

    @BindView(R.id.pagerIndicator)
    WormDotsIndicator mPagerIndicator;

    @BindView(R.id.startTrialButton)
    Button mStartTrialButton;

    @BindView(R.id.bottomText)
    TextView mBottomText;

    @BindView(R.id.progressBar)
    View mProgressBar;

    private UpsellPagerAdapter pagerAdapter;
    /**
     * Analytics suffix for the visible page; starts at "1" to match page 0 before any selection
     * event, and becomes "UNKNOWN" for any position past 2.
     */
    private String currentPageId = "1";

    /**
     * Set by any of the load, update or refresh callbacks and never reset.
     */
    private boolean contentReady;
    /**
     * Set when the first content load finishes, whether or not it succeeded.
     */
    private boolean pagerReady;
    /**
     * Lets the resume checks count a trial start for this screen only if the button was pressed
     * here.
     */
    private boolean startTrialClicked;
    /**
     * Guards the premium-triggered navigation so repeated resumes start MainActivity at most once.
     */
    private boolean navigatedToMain;
    /**
     * Stays true until the screen leaves through one of its own navigation paths; while true,
     * onStop finishes the activity and sends a tag.
     */
    private boolean autoCloseOnStop = true;
    /**
     * Read from remote config; showContent uses INVISIBLE rather than GONE, so the layout keeps
     * the text's space.
     */
    private boolean hideBottomText;

    public static Intent createIntent(Context context) {
        return new Intent(context, NueUpsellActivity.class);
    }

    public static boolean shouldShowUpsell(Context context) {
        return !hasSeenUpsell(context);
    }

    private static boolean hasSeenUpsell(Context context) {
        // The prefs file is named after the class's simple name, and the key defaults to false, so
        // a fresh install shows the upsell.
        SharedPreferences prefs = context.getSharedPreferences(NueUpsellActivity.class.getSimpleName(), MODE_PRIVATE);
        return prefs.getBoolean(PREFS_KEY_HAS_SEEN, false);
    }

    private static void markAsSeen(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(NueUpsellActivity.class.getSimpleName(), MODE_PRIVATE).edit();
        editor.putBoolean(PREFS_KEY_HAS_SEEN, true);
        // apply writes to disk asynchronously but updates the in-memory prefs at once, so a later
        // hasSeenUpsell call already sees true.
        editor.apply();
    }

    private void navigateToMain() {
        startActivity(MainActivity.createIntent(this));
        // finish drops the upsell from the back stack, so back from the main screen does not
        // return here.
        finish();
    }

    @OnClick(R.id.startTrialButton)
    void onClickStartTrialButton() {
        startTrialClicked = true;
        AnalyticsTracker.track("nue_clicked_start_trial_button");
        // Second event names the page the button was pressed on, e.g.
        // nue_clicked_start_trial_button_from_page_2 while the second page shows.
        AnalyticsTracker.track("nue_clicked_start_trial_button_from_page_" + currentPageId);
        startFreeTrial();
    }

    private void setupPager() {
        final FirebaseRemoteConfig remoteConfig = getRemoteConfig();

        // A new adapter on each run, so pages are built from the config values current at that
        // time.
        pagerAdapter = new UpsellPagerAdapter(this, getSupportFragmentManager(), remoteConfig);
        mPager.setAdapter(pagerAdapter);
        // setupPager runs again after the content loads; only the last run's listeners are kept
        mPager.clearOnPageChangeListeners();
        mPagerIndicator.setViewPager(mPager);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Maps pager positions 0–2 to ids "1"–"3"; getCount is 3, so swiping never reaches the
            // default branch.
            @Override public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        currentPageId = "1";
                        break;
                    case 1:
                        currentPageId = "2";
                        break;
                    case 2:
                        currentPageId = "3";
                        break;
                    default:
                        currentPageId = "UNKNOWN";
                        break;
                }
                // For example, selecting position 1 tracks nue_saw_screen_2.
                AnalyticsTracker.track("nue_saw_screen_" + currentPageId);
            }

            @Override public void onPageScrollStateChanged(int state) {
            }
        });

        // Only the dot stroke color is set here; the filled dot color comes from the button color
        // in applyRemoteConfig.
        final int dotColorA = getColorConfig(this, remoteConfig, "nue_page_indicator_dots_stroke", R.color.dots_stroke);
        mPagerIndicator.setStrokeDotsIndicatorColor(dotColorA);
    }

    @Override
    public void onCloseClicked() {
        AnalyticsTracker.track("nue_clicked_close_button");
        // Cleared before navigating so the onStop that follows finish does not also send the
        // closed-without-leaving tag.
        autoCloseOnStop = false;
        navigateToMain();
    }

    // Back only pages backwards; it never leaves the upsell from the first page.
    @Override
    public void onBackPressed() {
        if (mPager.getCurrentItem() > 0) {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marked before any loading, so opening the screen once is enough to keep it from showing
        // again.
        markAsSeen(this);
        AnalyticsTracker.track("nue_opened");
        initViews();
        // Styles views from the config values available now; onFirstContentLoaded runs this again
        // when the first load succeeds.
        applyRemoteConfig();
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // navigatedToMain is set before navigating, so whichever of this and onResumeCheck runs
        // first is the only one that navigates.
        if (PremiumChecker.e() && !navigatedToMain) {
            navigatedToMain = true;

            // Trial events are sent only when the button was pressed on this screen, tagged with
            // the current page id.
            if (startTrialClicked) {
                AnalyticsTracker.track("started_free_trial");
                AnalyticsTracker.track("started_free_trial_from_nue");
                AnalyticsTracker.track("started_free_trial_from_nue_page_" + currentPageId);
            }

            autoCloseOnStop = false;
            navigateToMain();
        }
    }

    // Leaving the app while the upsell is shown closes it and records a tag.
    @Override
    protected void onStop() {
        super.onStop();
        // Configuration changes also stop the activity; skipping them keeps a rotation from
        // closing the upsell.
        if (!isChangingConfigurations() && autoCloseOnStop) {
            autoCloseOnStop = false;
            OneSignal.sendTag("ClosedWithoutLeavingNue", "true");
            finish();
        }
    }

    private void applyRemoteConfig() {
        final FirebaseRemoteConfig remoteConfig = getRemoteConfig();

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = getColorConfig(this, remoteConfig, "nue_status_bar_color", R.color.light_status_bar);
            getWindow().setStatusBarColor(color);
        }

        int bgColor = getColorConfig(this, remoteConfig, "nue_background_color", R.color.light_bg);
        mContent.setBackgroundColor(bgColor);

        final String startTrialText = getStringConfig(this, remoteConfig, "nue_button_text", R.string.free_trial_button);
        mStartTrialButton.setText(startTrialText);

        final int buttonColor = getColorConfig(this, remoteConfig, "nue_button_color", R.color.feature_blue);
        // Tints the button's existing background drawable, so its shape is kept while the color
        // comes from config.
        DrawableCompat.setTint(mStartTrialButton.getBackground(), buttonColor);

        final int btnTextColor = getColorConfig(this, remoteConfig, "nue_button_text_color", R.color.button_text);
        mStartTrialButton.setTextColor(btnTextColor);

        // Filled dots reuse the button color so the two match.
        mPagerIndicator.setDotIndicatorColor(buttonColor);

        final String cancelAnytime = getStringConfig(this, remoteConfig, "nue_cancel_anytime", R.string.no_commitment_cancel_anytime);
        mBottomText.setText(cancelAnytime);

        final int bottomTextColor = getColorConfig(this, remoteConfig, "nue_bottom_text_color", R.color.secondary_text);
        mBottomText.setTextColor(bottomTextColor);

        // Only the exact string "true" hides the text; any other non-empty value, including
        // "True", shows it.
        hideBottomText = getBooleanConfig(remoteConfig, "nue_cancel_anytime_hide", false);

        // Rebuilds the pager so its fragments use the same config as the surrounding views.
        setupPager();
    }

    private void showContent() {
        mProgressBar.setVisibility(View.GONE);

        mContentElements.setVisibility(View.VISIBLE);
        mBottomText.setVisibility(hideBottomText ? View.INVISIBLE : View.VISIBLE);
    }

    // Content is shown only once both the config and the page content are ready.
    private void showContentWhenReady() {
        // isDestroyed exists only from API 17; below that only isFinishing is checked.
        if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
            return;
        }

        if (pagerReady && contentReady) {
            // Posted rather than run at once, so the views update on a later main-thread pass; the
            // state is checked again because the activity may finish in between.
            mBottomText.postDelayed(() -> {
                if (!isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed())) {
                    showContent();
                }
            }, 1);
        }
    }

    private static String getStringConfig(Context context, FirebaseRemoteConfig remoteConfig, String key, int defRes) {
        String value = remoteConfig.getString(key);
        // An empty value counts as unset and falls back to the resource string.
        return TextUtils.isEmpty(value) ? context.getString(defRes) : value;
    }

    private static int getColorConfig(Context context, FirebaseRemoteConfig remoteConfig, String key, int defRes) {
        String value = remoteConfig.getString(key);

        if (!TextUtils.isEmpty(value)) {
            try {
                // Accepts the formats Color.parseColor understands, such as "#RRGGBB" or
                // "#AARRGGBB"; any value it rejects falls back to the resource color.
                return Color.parseColor(value);
            } catch (Exception ex) {
                return androidx.core.content.ContextCompat.getColor(context, defRes);
            }
        } else {
            return androidx.core.content.ContextCompat.getColor(context, defRes);
        }
    }

    private static boolean getBooleanConfig(FirebaseRemoteConfig remoteConfig, String key, boolean defValue) {
        String value = remoteConfig.getString(key);

        if (!TextUtils.isEmpty(value)) {
            return value.equals("true");
        } else {
            return defValue;
        }
    }

    /**
     * Always three pages; getItem throws for any other position.
     */
    static class UpsellPagerAdapter extends FragmentStatePagerAdapter {
        private Context context;
        private FirebaseRemoteConfig config;

        UpsellPagerAdapter(Context context, FragmentManager fm, final FirebaseRemoteConfig config) {
            super(fm);
            this.context = context;
            this.config = config;
        }

        @Override
        public Fragment getItem(int position) {
            // Colors are read on every getItem call, so a page fragment recreated by the state
            // adapter uses the config values of that moment.
            final int pageTitleColor = getColorConfig(context, config, "nue_title_color", R.color.nue_title);
            final int pageTextColor = getColorConfig(context, config, "nue_subtitle_color", R.color.nue_sub_title);
            final int closeButtonColor = getColorConfig(context, config, "nue_close_button_color", R.color.light_gray);

            switch (position) {
                case 0: {
                    final String imageUrl = config.getString("nue_image_url_p1");
                    final String title = getStringConfig(context, config, "nue_title_p1", R.string.nue_slide_1_title);
                    final String text = getStringConfig(context, config, "nue_subtitle_p1", R.string.nue_slide_1_text);
                    // A non-empty image URL replaces the bundled drawable for that page.
                    return !TextUtils.isEmpty(imageUrl)
                            ? NuePageFragment.newInstanceWithImageUrl(title, text, imageUrl, pageTitleColor, pageTextColor, false, closeButtonColor)
                            : NuePageFragment.newInstanceWithImageResource(title, text, R.drawable.nue_slide_1, pageTitleColor, pageTextColor, false, closeButtonColor);
                }
                case 1: {
                    final String imageUrl = config.getString("nue_image_url_p2");
                    final String title = getStringConfig(context, config, "nue_title_p2", R.string.nue_slide_2_title);
                    final String text = getStringConfig(context, config, "nue_subtitle_p2", R.string.nue_slide_2_text);
                    return !TextUtils.isEmpty(imageUrl)
                            ? NuePageFragment.newInstanceWithImageUrl(title, text, imageUrl, pageTitleColor, pageTextColor, false, closeButtonColor)
                            : NuePageFragment.newInstanceWithImageResource(title, text, R.drawable.nue_slide_2, pageTitleColor, pageTextColor, false, closeButtonColor);
                }
                case 2: {
                    final String imageUrl = config.getString("nue_image_url_p3");
                    final String title = getStringConfig(context, config, "nue_title_p3", R.string.nue_slide_3_title);
                    final String text = getStringConfig(context, config, "nue_subtitle_p3", R.string.nue_slide_3_text);
                    // Only the third page passes true for the boolean flag; pages 0 and 1 pass
                    // false.
                    return !TextUtils.isEmpty(imageUrl)
                            ? NuePageFragment.newInstanceWithImageUrl(title, text, imageUrl, pageTitleColor, pageTextColor, true, closeButtonColor)
                            : NuePageFragment.newInstanceWithImageResource(title, text, R.drawable.nue_slide_3, pageTitleColor, pageTextColor, true, closeButtonColor);
                }
            }

            throw new IllegalStateException(String.format("There is no page %d for Splash.", position));
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_nue;
    }

    @Override
    protected void onPageLoaded() {
        // Each of the three page callbacks marks content ready in the same way.
        contentReady = true;
        showContentWhenReady();
    }

    @Override
    protected void onPageUpdated() {
        contentReady = true;
        showContentWhenReady();
    }

    @Override
    protected void onPageRefreshed() {
        contentReady = true;
        showContentWhenReady();
    }

    @Override
    protected void onFirstContentLoaded(boolean success) {
        // Set even when the load failed, so the content still appears, styled with the config
        // applied in onCreate.
        pagerReady = true;

        if (success) {
            // Reapplies config and rebuilds the pager only after a successful first load.
            applyRemoteConfig();
        }

        showContentWhenReady();
    }

    @Override
    protected void onResumeCheck() {
        if (!navigatedToMain) {
            if (PremiumChecker.e()) {
                navigatedToMain = true;

                if (startTrialClicked) {
                    AnalyticsTracker.track("started_free_trial");
                    AnalyticsTracker.track("started_free_trial_from_nue");
                    AnalyticsTracker.track("started_free_trial_from_nue_page_" + currentPageId);
                }

                autoCloseOnStop = false;
                navigateToMain();
            }
        }
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    /**
     * The only key stored in the class-named prefs file.
     */
    private static final String PREFS_KEY_HAS_SEEN = "PREFS_KEY_HAS_SEEN";
}
