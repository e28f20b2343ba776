package com.evmeria;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.evmeria.activities.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** Starts MainActivity on one of its tabs, as the app does, for the tab tests. */
public final class TabTests {

    private TabTests() {
    }

    /** Tabs: 0 Apps, 1 Files, 2 Photos, 3 Music, 4 Videos. */
    public static MainActivity start(int tab) {
        // the shared storage as a volume, which the tabs' access checks look up
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(tab).select();
        settle();
        return main;
    }

    public static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Lets work off the main thread finish and its results reach the main thread. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
