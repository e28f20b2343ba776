/*
 * Robolectric tests follow startup from SplashActivity into MainActivity and check the main
 * screen. They cover five tabs, each mapped in order to its fragment and pager position, and a
 * settings menu entry that opens SettingsActivity with the default backup time. They also check
 * that a premium change recreates only a live MainActivity and that back finishes it. The splash
 * test polls the main looper, because the splash waits for work done on another thread before
 * starting the next screen.
 */
package com.evmeria.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.viewpager.widget.ViewPager;

import com.evmeria.R;
import com.evmeria.fragments.AppsFragment;
import com.evmeria.fragments.FilesFragment;
import com.evmeria.fragments.MusicFragment;
import com.evmeria.fragments.PhotosFragment;
import com.evmeria.fragments.VideosFragment;
import com.google.android.material.tabs.TabLayout;
import com.zipoapps.premiumhelper.Purchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherReachesMainActivityWithFiveTabs() throws Exception {
        // the shared storage as a volume, which the tabs' access checks look up
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        // setupActivity takes the splash through create, start and resume, which starts the
        // background read of installed apps.
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent next = null;
        // the splash waits for the installed apps, read off the main thread
        for (int i = 0; i < 200 && next == null; i++) {
            // 200 rounds of 10 ms give the background read about two seconds; if nothing starts,
            // next stays null and the next assertion throws NullPointerException.
            Thread.sleep(10);
            // Idling runs the callbacks posted back from the background thread, which is where the
            // splash starts MainActivity.
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The intent the splash started is reused, so MainActivity receives exactly the extras the
        // splash sent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(5, tabs.getTabCount());
        // Parallel arrays: index i gives the tab's text, the fragment class it shows and the pager
        // position it selects.
        Class<?>[] pages = {AppsFragment.class, FilesFragment.class, PhotosFragment.class, MusicFragment.class, VideosFragment.class};
        String[] words = {"Apps", "Files", "Photos", "Music", "Videos"};
        for (int i = 0; i < pages.length; i++) {
            assertEquals(words[i], tabs.getTabAt(i).getText().toString());
            tabs.getTabAt(i).select();
            // Idling lets the pager change and the fragment lifecycle transactions run before the
            // checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            // only the selected page is resumed
            Fragment resumed = null;
            // The loop keeps the last resumed fragment; if none is resumed, resumed stays null and
            // getClass() throws.
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment.isResumed()) {
                    resumed = fragment;
                }
            }
            assertEquals(pages[i], resumed.getClass());
        }
    }

    @Test
    public void settingsOpenFromTheMenu() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // clickMenuItem dispatches the item to the activity's options-menu handling, which should
        // start SettingsActivity.
        shadowOf(main).clickMenuItem(R.id.settings_menu_item);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
        // The first fragment is taken as the preference screen; any other fragment there makes the
        // cast fail.
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
        Preference time = screen.findPreference("preference_backup_time");
        // the backup time the scheduler uses when none is set: 03:00
        assertTrue(String.valueOf(time.getSummary()), time.getSummary().toString().startsWith("3:00"));
    }

    @Test
    public void aPremiumChangeRecreatesOnlyTheLiveMainScreen() {
        // The storage volume is registered before MainActivity is built, as in the launcher test.
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        ActivityController<MainActivity> gone = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity destroyed = gone.get();
        // The first screen is fully destroyed before the premium change, so only the second one is
        // live.
        gone.pause().stop().destroy();
        ActivityController<MainActivity> live = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity shown = live.get();
        // Recreation is posted to the main looper; after idling, live.get() returns the new
        // instance, while gone still holds the destroyed one.
        Purchases.setPremium(true);
        shadowOf(Looper.getMainLooper()).idle();
        // the live screen is rebuilt; the destroyed one is not reached
        assertNotSame(shown, live.get());
        assertSame(destroyed, gone.get());
    }

    @Test
    public void backLeavesTheMainScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // With no back callback intercepting, the dispatcher falls back to finishing the activity.
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(main.isFinishing());
    }
}
