/*
 * Hosts the main screen: a toolbar, a pager of five fragments (apps, files, photos, music, videos)
 * with matching tabs, and an options menu whose actions go to PremiumFacade. onCreate enables
 * edge-to-edge, then inflates and binds the layout. It then registers the back callback, sets up
 * the toolbar and pager, and subscribes to premium changes. Each page change asks PremiumFacade
 * for an interstitial, and a premium change recreates the activity so the menu is rebuilt.
 * setTabsEnabled switches the tabs and pager locking together, and onDestroy clears the cache and
 * disposes the subscription.
 */
package com.evmeria.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.EdgeToEdge;
import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evmeria.R;
import com.evmeria.fragments.AppsFragment;
import com.evmeria.fragments.FilesFragment;
import com.evmeria.fragments.MusicFragment;
import com.evmeria.fragments.PhotosFragment;
import com.evmeria.fragments.VideosFragment;
import com.evmeria.views.LockableViewPager;
import com.google.android.material.tabs.TabLayout;

import app.utils.CacheCleaner;
import app.utils.PremiumFacade;

import base.PermissionHost;

import io.reactivex.rxjava3.disposables.Disposable;

import ui.EdgeToEdgeHelper;

public class MainActivity extends PermissionHost {

    public static Intent createIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    /**
     * Assigned in onCreate and disposed in onDestroy without a null check, so subscribeForRecreate
     * must have run first.
     */
    private Disposable premiumSubscription;

    /**
     * Recreates the activity on each value let through from observePremium(); recreating rebuilds
     * the options menu, whose ad tracker item depends on isPremium(). The subscription is kept
     * and disposed in onDestroy, so a destroyed activity is never recreated.
     */
    private void subscribeForRecreate() {
        // distinctUntilChanged drops repeats and skip(1) then drops the first remaining value;
        // e.g. emissions false, false, true become false, true, and only true reaches
        // recreateActivity.
        premiumSubscription = PremiumFacade.observePremium()
                .distinctUntilChanged()
                .skip(1L)
                .subscribe(b1 -> this.recreateActivity(b1));
    }


    @BindView(R.id.tabs)
    TabLayout mTabs;

    @BindView(R.id.pager)
    LockableViewPager mPager;

    private MainPagerAdapter pagerAdapter;


    /**
     * Tab icons and words are set by index, so their order must match getItem() positions 0..4.
     * setupWithViewPager() creates the tabs, so they can only be set after it; getTabAt()
     * returns null for an index with no tab.
     */
    private void setupPager() {
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(pagerAdapter);

        mPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Runs for swipes and also for tab taps, since setupWithViewPager turns a
                        // tab selection into a page change.
                        PremiumFacade.showInterstitial(MainActivity.this);
                    }
                }
        );

        mTabs.setupWithViewPager(mPager);
        mTabs.getTabAt(0).setIcon(R.drawable.ic_android_robot_head).setText(R.string.tab_apps);
        mTabs.getTabAt(1).setIcon(R.drawable.ic_file).setText(R.string.tab_files);
        mTabs.getTabAt(2).setIcon(R.drawable.ic_image).setText(R.string.tab_photos);
        mTabs.getTabAt(3).setIcon(R.drawable.ic_music).setText(R.string.tab_music);
        mTabs.getTabAt(4).setIcon(R.drawable.ic_video).setText(R.string.tab_videos);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * The emitted value is ignored; every value that passes the filter in subscribeForRecreate
     * recreates the activity.
     */
    private void recreateActivity(Boolean b1) throws Exception {
        this.recreate();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so the window is configured for
        // edge-to-edge before any content is set.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        EdgeToEdgeHelper.applyInsets(this, findViewById(android.R.id.content), findViewById(android.R.id.content));
        // Binding has to come before setupPager, which uses mTabs and mPager straight away.
        ButterKnife.bind(this);

        // Back is consumed here only when shouldShowAd() returns true; otherwise it is passed on to
        // the next callback, which leaves the screen.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (!PremiumFacade.shouldShowAd(MainActivity.this)) {
                    setEnabled(false);          // 1) махаме този callback, За да може backDispatcher-a да намери следващия callback и да го извика
                    // The callback is disabled first, or onBackPressed would dispatch back to it
                    // and recurse; re-enabling it afterwards makes the next back press check
                    // shouldShowAd again.
                    MainActivity.this.getOnBackPressedDispatcher().onBackPressed();
                    setEnabled(true);           // 3) пускаме го пак
                }
            }
        });

        setupToolbar();
        setupPager();

        subscribeForRecreate();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.activity_main_menu, menu);
        MenuItem item = menu.findItem(R.id.ad_tracker_menu_item);

        // Hide button in case of premium user.
        item.setVisible(!PremiumFacade.isPremium());
        return true;
    }

    @Override
    public void onDestroy() {
        // Runs on every destroy, including the recreates caused by premium changes.
        CacheCleaner.clear();
        premiumSubscription.dispose();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled id returns true; any other id falls through to super.
        switch (item.getItemId()) {
            case R.id.restore_purchases_menu_item: {
                PremiumFacade.registerFragment(this.getSupportFragmentManager());

                return true;
            }
            case R.id.ad_tracker_menu_item: {
                PremiumFacade.trackScreen(this, "options_menu");
                return true;
            }
            case R.id.settings_menu_item: {
                Intent intent = SettingsActivity.newIntent(this);

                this.startActivity(intent);

                PremiumFacade.restorePurchases();

                return true;
            }
            case R.id.show_app_open_ad_menu_item: {
                PremiumFacade.showAppOpenAd(this);

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    public void setTabsEnabled(boolean enabled) {
        mTabs.setEnabled(enabled);

        // Bounded by getTabCount(), so it reaches every tab that exists, which is five once
        // setupPager has run.
        for (int i = 0; mTabs.getTabCount() > i; ++i) {
            mTabs.getTabAt(i).view.setEnabled(enabled);
        }

        // setLocked gets the inverse of enabled, so disabling the tabs locks the pager.
        mPager.setLocked(!enabled);
    }

    static class MainPagerAdapter extends FragmentPagerAdapter {

        MainPagerAdapter(FragmentManager fragmentManager) {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the shown page reaches RESUMED; the
            // others stop at STARTED.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: {
                    return AppsFragment.newInstance();
                }
                case 1: {
                    return FilesFragment.newInstance();
                }
                case 2: {
                    return PhotosFragment.newInstance();
                }
                case 3: {
                    return MusicFragment.newInstance();
                }
                case 4: {
                    return VideosFragment.newInstance();
                }
            }

            // Any position outside 0..4 lands here; e.g. position 5 throws with the message There
            // is no page 5.
            throw new IllegalStateException(String.format("There is no page %d.", position));
        }

        @Override
        public int getCount() {
            // Must match the getItem cases and the five tabs labelled in setupPager.
            return 5;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager destroy and re-instantiate every page on
            // notifyDataSetChanged; FragmentPagerAdapter then detaches and reattaches the
            // fragments it finds by tag, so their views are rebuilt.
            return POSITION_NONE;
        }

    }

}
