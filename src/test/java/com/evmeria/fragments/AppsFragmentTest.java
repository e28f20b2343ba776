/*
 * Exercises the Apps tab as MainActivity hosts it, using fake installed packages whose APK files
 * are real files in the app's data folder. Before each test, start() seeds four packages with set
 * sizes and dates, gives one of them a launcher activity and an icon, reloads AppRepository and
 * opens tab 0. The helpers read the visible rows, open an AppSheet by clicking a row, tap its
 * tiles, drive the sort dialog, select rows in action mode and wait for the share chooser. The
 * tests cover sort orders, search, the sheet's tiles, sharing as a zip or as links, the uninstall
 * queue and the free-user size limit.
 */
package com.evmeria.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmeria.R;
import com.evmeria.TabTests;
import com.evmeria.activities.MainActivity;
import com.google.android.material.tabs.TabLayout;
import com.zipoapps.premiumhelper.c_2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.details.AppSheet;
import app.utils.AppPreferences;
import app.utils.AppRepository;

/** The Apps tab as MainActivity hosts it, on installed apps with APK files. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class AppsFragmentTest {

    /**
     * The package of the app under test; its own row is labeled "Share Apps", and shared link text
     * includes it.
     */
    private static final String SELF = "com.evmeria.shrethis.appshare";
    private Context context;
    private MainActivity main;
    private AppsFragment apps;

    /** An installed app whose base APK holds its package name, padded to the size. */
    private File install(String pkg, String name, String version, long size, long date, int flags, boolean enabled) throws Exception {
        // Each fake APK lives at apks/<package>.apk under the data folder; mkdirs creates that
        // folder on the first call.
        File apk = new File(context.getDataDir(), "apks/" + pkg + ".apk");
        apk.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            // The package name comes first and setLength pads the file to size bytes: Notes has
            // 3000 bytes, shown as "3 KB", and reading a copy back starts with its 17-character
            // package name.
            file.write(pkg.getBytes());
            file.setLength(size);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.lastUpdateTime = date;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = name;
        // sourceDir points at the padded file, so the code that copies or measures the APK reads
        // this file.
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.enabled = enabled;
        info.applicationInfo.flags = flags;
        // Registers the package with the shadow package manager, where the repository's load will
        // find it.
        shadowOf(context.getPackageManager()).installPackage(info);
        return apk;
    }

    @Before
    public void start() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // FileProvider keeps each authority's folders for the process; each test has its own
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // lastUpdateTime values of 1,000,000 to 3,000,000 ms and sizes of 1000 to 3000 bytes rank
        // weather, Chess Clock and Notes in the same order for both date and size.
        install("com.example.notes", "Notes", "2.1", 3000, 3_000_000L, 0, true);
        // The long version string is shortened in the sheet to "5.0.3-beta…".
        install("com.example.weather", "weather", "5.0.3-beta-build", 1000, 1_000_000L, 0, true);
        install("com.example.chess", "Chess Clock", "1.4", 2000, 2_000_000L, 0, true);
        // A red ColorDrawable, so the row's icon can be checked by its color.
        shadowOf(context.getPackageManager()).setApplicationIcon("com.example.chess", new ColorDrawable(Color.RED));
        // FLAG_SYSTEM keeps System UI out of the list until the show-system-apps preference is
        // turned on.
        install("com.android.systemui", "System UI", "15", 500, 500_000L, ApplicationInfo.FLAG_SYSTEM, true);
        // Only Chess Clock gets a MAIN/LAUNCHER activity, so its launch tile has a component to
        // start.
        ComponentName chess = new ComponentName("com.example.chess", "com.example.chess.Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(chess);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(chess, filter);
        // The repository is reloaded before the tab opens, so the tab shows the seeded apps rather
        // than the ones read at app start.
        reload();
        main = TabTests.start(0);
        apps = TabTests.page(main, AppsFragment.class);
        settle();
    }

    /** The app keeps the apps it read at its start: read the seeded ones. */
    private void reload() {
        // A one-element array lets the anonymous listener set the flag; after 100 settles the loop
        // gives up without failing.
        boolean[] done = {false};
        AppRepository.getInstance().load(context, true, new AppRepository.LoadListener() {
            @Override
            public void onLoadStarted() {
            }

            @Override
            public void onLoadFinished() {
                done[0] = true;
            }
        });
        for (int i = 0; i < 100 && !done[0]; i++) {
            settle();
        }
    }

    /**
     * One settle runs TabTests.settle and then advances the main looper by 100 ms, so posted and
     * delayed UI work runs after each action.
     */
    private void settle() {
        TabTests.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private RecyclerView list() {
        return apps.getView().findViewById(R.id.list);
    }

    /** The rows on show: app names, "#header", "-" for the separator. */
    private List<String> rows() {
        settle();
        List<String> rows = new ArrayList<>();
        // Only attached children are read; the h1200dp screen height lets every row of these short
        // lists be laid out.
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            TextView title = row.findViewById(R.id.app_title_text_view);
            TextView header = row.findViewById(R.id.text);
            // A row with a title gives the app name, a row with a text view gives "#" plus that
            // text, as in "#Recently shared", and any other row gives "-".
            rows.add(title != null ? title.getText().toString() : header != null ? "#" + header.getText() : "-");
        }
        return rows;
    }

    private View row(String name) {
        settle();
        for (int i = 0; i < list().getChildCount(); i++) {
            TextView title = list().getChildAt(i).findViewById(R.id.app_title_text_view);
            if (title != null && title.getText().toString().equals(name)) {
                return list().getChildAt(i);
            }
        }
        // The failure message lists the rows on show, to help find a missing name.
        throw new AssertionError("no row " + name + " in " + rows());
    }

    private AppSheet openSheet(String name) {
        row(name).performClick();
        settle();
        // The sheet is a child fragment of the tab, and the newest one is last in the list.
        List<Fragment> shown = apps.getChildFragmentManager().getFragments();
        return (AppSheet) shown.get(shown.size() - 1);
    }

    private void tapTile(String name, int tile) {
        // Each tap opens a fresh sheet for the app first, so tiles can be tapped one after
        // another.
        openSheet(name).getView().findViewById(tile).performClick();
        settle();
    }

    private AlertDialog dialog() {
        // The cast assumes the latest dialog is an appcompat AlertDialog; a ProgressDialog being
        // the latest would throw ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void sort(int by, int order) {
        shadowOf(main).clickMenuItem(R.id.action_sort);
        AlertDialog dialog = dialog();
        // by and order are radio button ids in the sort dialog, and the positive button applies
        // both choices.
        dialog.findViewById(by).performClick();
        dialog.findViewById(order).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Long-presses the first name and ticks the others. */
    private void select(String... names) {
        // The long press starts selection mode with the first app, and each later click toggles
        // another app into it.
        row(names[0]).performLongClick();
        for (int i = 1; i < names.length; i++) {
            row(names[i]).performClick();
        }
        settle();
    }

    private void action(int id) {
        View button = main.findViewById(id);
        // An action shown in the bar is clicked as a view; otherwise the menu item is performed on
        // the ActionMenuView found as the second child of the action mode bar.
        if (button != null) {
            button.performClick();
        } else {
            ActionMenuView bar = (ActionMenuView) ((ViewGroup) main.findViewById(R.id.action_mode_bar)).getChildAt(1);
            bar.getMenu().performIdentifierAction(id, 0);
        }
        settle();
    }

    /** Share, then the popup's entry. */
    private void shareSelected(int entry) {
        action(R.id.action_share);
        ListView popup = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // In these tests entry 0 shares links as text and entry 1 shares the APKs as one zip.
        popup.performItemClick(popup.getChildAt(entry), entry, entry);
    }

    /** The share chooser, once the copies are made. */
    private Intent chooser() {
        Intent chooser = null;
        // Up to 20 settles leave time for the copies; if no chooser starts, chooser stays null and
        // the action check throws NullPointerException.
        for (int i = 0; i < 20 && chooser == null; i++) {
            settle();
            chooser = shadowOf(main).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent, which the tests inspect.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Back from another screen: the tab resumes. */
    private void comeBack() {
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Switching to tab 1 and back pauses and resumes the Apps tab, so it picks up preference
        // changes and the recent list.
        tabs.getTabAt(1).select();
        tabs.getTabAt(0).select();
        settle();
    }

    private long premiumOffers(String source) {
        // Counts "premium offer: <source>" lines logged under c_2.TAG for one source.
        return ShadowLog.getLogsForTag(c_2.TAG).stream().filter(log -> log.msg.equals("premium offer: " + source)).count();
    }

    @Test
    public void listsUserAppsInEachSortOrder() {
        // The default order is by name, ascending, and System UI is left out.
        assertEquals(Arrays.asList("Chess Clock", "Notes", "Share Apps", "weather"), rows());
        TextView size = row("Notes").findViewById(R.id.app_subtitle);
        assertEquals("3 KB", size.getText().toString());
        ImageView icon = row("Chess Clock").findViewById(R.id.app_icon);
        assertEquals(Color.RED, ((ColorDrawable) icon.getDrawable()).getColor());
        sort(R.id.radio_name, R.id.radio_desc);
        assertEquals(Arrays.asList("weather", "Share Apps", "Notes", "Chess Clock"), rows());
        sort(R.id.radio_size, R.id.radio_asc);
        assertEquals(Arrays.asList("weather", "Chess Clock", "Notes", "Share Apps"), rows());
        // By date, descending: Notes at 3,000,000 ms, Chess Clock at 2,000,000, weather at
        // 1,000,000, then Share Apps.
        sort(R.id.radio_date, R.id.radio_desc);
        assertEquals(Arrays.asList("Notes", "Chess Clock", "weather", "Share Apps"), rows());
        // The last sort is stored: radio_date maps to 2 and radio_desc to 1.
        assertEquals(2, AppPreferences.getAppsSortBy());
        assertEquals(1, AppPreferences.getAppsOrder());
    }

    @Test
    public void searchFiltersByNameAndHidesTheRecentSection() {
        // Sharing the Notes link records Notes as recently shared, and comeBack makes the list
        // show that section.
        tapTile("Notes", R.id.sheet_show);
        chooser();
        comeBack();
        assertEquals(Arrays.asList("#Recently shared", "Notes", "-", "#All apps"), rows().subList(0, 4));
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // "WEA" matches "weather", so the filter ignores case, and while it is on, neither section
        // header nor the separator is shown.
        search.setQuery("WEA", false);
        assertEquals(Arrays.asList("weather"), rows());
    }

    @Test
    public void sheetShowsTheAppAndEachTileReachesItsAction() throws Exception {
        AppSheet sheet = openSheet("weather");
        assertEquals("5.0.3-beta\u2026", ((TextView) sheet.getView().findViewById(R.id.app_sheet_version)).getText().toString());
        // Weather's 1000 bytes are far below the limit, so no notice is shown.
        assertEquals(View.GONE, sheet.getView().findViewById(R.id.limit).getVisibility());

        tapTile("Chess Clock", R.id.sheet_launch);
        assertEquals(new ComponentName("com.example.chess", "com.example.chess.Main"), shadowOf(main).getNextStartedActivity().getComponent());
        // The app's own row refuses to launch and shows a toast instead.
        tapTile("Share Apps", R.id.sheet_launch);
        assertEquals(context.getString(R.string.error_cannot_launch_appshare), ShadowToast.getTextOfLatestToast());

        tapTile("Notes", R.id.delete);
        Intent uninstall = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        // The uninstall intent names the package in a package: URI.
        assertEquals("package:com.example.notes", uninstall.getDataString());

        tapTile("Notes", R.id.share);
        // For this app the share tile opens a dialog titled with the automatic backup string.
        assertEquals(context.getString(R.string.automatic_backup), ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());

        tapTile("Notes", R.id.sheet_hide);
        Intent apk = chooser();
        assertEquals("application/vnd.android.package-archive", apk.getType());
        Uri uri = apk.getParcelableExtra(Intent.EXTRA_STREAM);
        // The APK is handed out through the app's FileProvider authority, and reading it back
        // returns the seeded file content.
        assertEquals("com.evmeria.shrethis.appshare.fileprovider", uri.getAuthority());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            assertEquals("com.example.notes", new String(in.readAllBytes()).substring(0, 17));
        }

        tapTile("Notes", R.id.sheet_show);
        Intent link = chooser();
        assertEquals("text/plain", link.getType());
        // The sheet_show tile shares text only, with no stream attached.
        assertNull(link.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(link.getStringExtra(Intent.EXTRA_TEXT).contains("http://play.google.com/store/apps/details?id=com.example.notes"));
    }

    @Test
    public void sharesSelectedApksAsOneZipAndLinksAsText() throws Exception {
        select("Notes", "Chess Clock");
        // The title shows the count of selected apps, and the other tabs are disabled until the
        // share ends.
        assertEquals("2", ((TextView) main.findViewById(androidx.appcompat.R.id.action_bar_title)).getText().toString());
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertFalse(tabs.getTabAt(1).view.isEnabled());
        shareSelected(1);
        Intent zip = chooser();
        assertEquals("application/zip", zip.getType());
        // The subject is the stored dialog message followed by the names in selection order,
        // comma-separated.
        assertEquals(AppPreferences.getDialogMessage() + " Notes, Chess Clock", zip.getStringExtra(Intent.EXTRA_SUBJECT));
        List<String> entries = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(context.getContentResolver().openInputStream(zip.getParcelableExtra(Intent.EXTRA_STREAM)))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Each entry name is built from the label, with spaces turned into underscores,
                // plus the version: "Chess Clock" 1.4 becomes "Chess_Clock_1.4.apk". The first 12
                // bytes are "com.example.".
                entries.add(entry.getName() + " " + new String(in.readAllBytes()).substring(0, 12));
            }
        }
        assertEquals(Arrays.asList("Notes_2.1.apk com.example.", "Chess_Clock_1.4.apk com.example."), entries);
        assertTrue(tabs.getTabAt(1).view.isEnabled());

        // The share ended selection mode, so the apps are selected again.
        select("Notes", "Chess Clock");
        shareSelected(0);
        Intent links = chooser();
        assertEquals("text/plain", links.getType());
        String text = links.getStringExtra(Intent.EXTRA_TEXT);
        // The link text also carries the app's own link next to the selected apps.
        for (String pkg : new String[]{"com.example.notes", "com.example.chess", SELF}) {
            assertTrue(text, text.contains("http://play.google.com/store/apps/details?id=" + pkg));
        }
    }

    @Test
    public void uninstallsOneAtATimeRefusingSelfAndSystemApps() throws Exception {
        // commit() writes the preference at once, and comeBack makes the tab reread it, so System
        // UI is listed.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("preference_show_systemapps", true).commit();
        comeBack();
        // A file in the share cache named like a Notes copy; it is expected to be gone once Notes
        // is uninstalled.
        File copy = new File(context.getCacheDir(), "share/Notes_2.1.apk");
        copy.getParentFile().mkdirs();
        copy.createNewFile();
        select("Notes", "Share Apps", "System UI", "weather");
        action(R.id.action_uninstall);
        // Confirming starts the queue, which hands out one uninstall intent at a time, Notes
        // first.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent first = shadowOf(main).getNextStartedActivity();
        assertEquals("package:com.example.notes", first.getDataString());
        // The package is removed before the result arrives, so the tab sees Notes as gone when it
        // handles RESULT_OK.
        shadowOf(context.getPackageManager()).deletePackage("com.example.notes");
        shadowOf(main).receiveResult(first, Activity.RESULT_OK, null);
        assertFalse(copy.exists());
        // The app itself and System UI are skipped with a toast each, so the next uninstall intent
        // is for weather.
        assertTrue(ShadowToast.showedToast(context.getString(R.string.error_cannot_uninstall_appshare)));
        assertTrue(ShadowToast.showedToast(context.getString(R.string.error_cannot_uninstall_system)));
        Intent second = shadowOf(main).getNextStartedActivity();
        assertEquals("package:com.example.weather", second.getDataString());
        // A cancel starts no further uninstall; the tab reloads the apps behind a loading dialog
        // instead.
        shadowOf(main).receiveResult(second, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.loading_apps), shadowOf(loading).getMessage().toString());
        // Waits up to 100 settles for the loading dialog to close.
        for (int i = 0; i < 100 && loading.isShowing(); i++) {
            settle();
        }
        // Notes is gone from both sections, and weather stays because its uninstall was canceled.
        assertEquals(Arrays.asList("#Recently shared", "Share Apps", "System UI", "-", "#All apps", "Chess Clock", "Share Apps", "System UI", "weather"), rows());
    }

    @Test
    public void freeUsersMeetTheLimitAt100MiBAndADisabledAppDoesNotLaunch() throws Exception {
        // 100L << 20 is 104,857,600 bytes, exactly 100 MiB, which is enough to show the limit
        // notice; enabled=false makes the app disabled.
        install("com.example.game", "Game", "1", 100L << 20, 4_000_000L, 0, false);
        reload();
        comeBack();
        AppSheet sheet = openSheet("Game");
        assertEquals(View.VISIBLE, sheet.getView().findViewById(R.id.limit).getVisibility());
        assertEquals(context.getString(R.string.limit_notice, "100 MB"), ((TextView) sheet.getView().findViewById(R.id.limit_text)).getText().toString());
        View launch = sheet.getView().findViewById(R.id.sheet_launch);
        // The launch tile is dimmed to half alpha for the disabled app, and tapping it only shows
        // a toast.
        assertEquals(0.5f, launch.getAlpha(), 0);
        launch.performClick();
        assertEquals(context.getString(R.string.hidden_app_cannot_launch), ShadowToast.getTextOfLatestToast());

        // the notice's info tile, sharing the APK and backing up each show the premium offer
        tapTile("Game", R.id.info);
        tapTile("Game", R.id.sheet_hide);
        tapTile("Game", R.id.share);
        // "Back up now" hands the app to startExport
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        // Three offers from "large_size": the info tile, the APK share and the backup.
        assertEquals(3, premiumOffers("large_size"));
        // No activity was started, so nothing was shared or exported for the large app.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
