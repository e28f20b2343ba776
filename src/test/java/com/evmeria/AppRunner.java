/*
 * SeededApp seeds packages, storage files, media providers and granted permissions before
 * App.onCreate runs. The test then walks the screens on the main looper. Each step starts or
 * selects a screen and calls settle so that background loads and their posted results finish.
 * report then renders the whole window to a PNG and prints a text summary built by describe and
 * collect. Each next activity is fetched from the shadow of the activity that launched it.
 */
package com.evmeria;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.externalstorage.ExternalStorageProvider;
import com.android.providers.media.MediaProvider;
import com.evmeria.activities.MainActivity;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app (README, "Start the app"): seeds what a phone would hold, starts the launcher
 * activity, selects each of the five tabs and opens the settings, printing each screen reached
 * and saving a PNG of it under target/screens. Not part of the test suite: run it with
 * mvn -B test -Dtest=AppRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = AppRunner.SeededApp.class, qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {

    /**
     * Indexed by tab position for labels and file names, so it must follow the TabLayout's order;
     * a sixth tab would throw ArrayIndexOutOfBoundsException.
     */
    private static final String[] TAB_NAMES = {"Apps", "Files", "Photos", "Music", "Videos"};
    private static final File SCREENS = new File("target/screens");

    /** The app, started on a device that already holds some apps, files and media. */
    public static class SeededApp extends App {
        @Override
        public void onCreate() {
            try {
                // Seeding comes before super.onCreate so that anything App does at startup already
                // finds the seeded data. onCreate cannot throw a checked IOException, so the
                // exception is wrapped.
                seed(this);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    static void seed(Context context) throws IOException {
        // installed apps, each with a real APK file (the resources package this build links)
        String[][] apps = {{"com.example.notes", "Notes", "2.1"}, {"com.example.weather", "Weather", "5.0.3"},
                {"com.example.chess", "Chess Clock", "1.4"}, {"com.example.camera", "Open Camera", "1.52"}};
        // Each app gets one colour, matched by index, so apps and colors must keep the same
        // length.
        int[] colors = {Color.rgb(255, 193, 7), Color.rgb(3, 169, 244), Color.rgb(121, 85, 72), Color.rgb(233, 30, 99)};
        for (int i = 0; i < apps.length; i++) {
            File apk = new File(context.getDataDir().getParentFile(), "app/" + apps[i][0] + "/base.apk");
            apk.getParentFile().mkdirs();
            // target/resources.ap_ must already exist. If it does not, Files.copy throws an
            // IOException, SeededApp turns it into an IllegalStateException and the app never
            // starts.
            Files.copy(new File("target/resources.ap_").toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
            PackageInfo info = new PackageInfo();
            info.packageName = apps[i][0];
            info.versionName = apps[i][2];
            // 86,400,000 ms is one day, so each app looks updated one day before the previous one:
            // i = 3 gives three days ago.
            info.lastUpdateTime = System.currentTimeMillis() - i * 86_400_000L;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = apps[i][0];
            info.applicationInfo.nonLocalizedLabel = apps[i][1];
            info.applicationInfo.sourceDir = apk.getPath();
            info.applicationInfo.enabled = true;
            shadowOf(context.getPackageManager()).installPackage(info);
            shadowOf(context.getPackageManager()).setApplicationIcon(apps[i][0], new ColorDrawable(colors[i]));
        }
        // this app's own row, whose icon a phone's package manager would also return
        shadowOf(context.getPackageManager()).setApplicationIcon(context.getPackageName(), context.getDrawable(R.mipmap.ic_launcher));

        // a folder tree on the shared storage
        File root = Environment.getExternalStorageDirectory();
        // Registers the root as an external volume so that it is listed among the storage volumes.
        ShadowEnvironment.addExternalDir(root.getPath());
        write(new File(root, "Documents/notes.txt"), "Shopping: milk, bread\n");
        write(new File(root, "Documents/Work/report.csv"), "quarter,total\nQ1,12\n");
        write(new File(root, "Download/manual.pdf"), "%PDF-1.4\n");
        new File(root, "Music").mkdirs();

        // photos, music and videos, through the MediaStore stand-in
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MediaProvider.seedSamples(System.currentTimeMillis());
        // the folders a backup location is picked from (ACTION_OPEN_DOCUMENT_TREE)
        Robolectric.setupContentProvider(ExternalStorageProvider.class, ExternalStorageProvider.AUTHORITY);

        // the access a user would have granted
        shadowOf((android.app.Application) context.getApplicationContext()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        // Allows the manage-external-storage app-op for this app's uid, in addition to the runtime
        // permissions granted above.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, context.getApplicationInfo().uid,
                context.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        // getBytes uses the platform default charset, and any existing file is overwritten.
        Files.write(file.toPath(), text.getBytes());
    }

    @Test
    public void run() throws Exception {
        Context context = App.getInstance();
        // The package manager's launch intent for this package names the launcher activity, which
        // start then builds.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = start(launch);
        report(splash, "", splash.getWindow().getDecorView(), "splash");

        Intent next = null;
        // Polls for up to 300 rounds of settle(1), about 3 s of sleeps, for the splash to start
        // its next activity. If it never does, next stays null and start(next) fails with a
        // NullPointerException.
        for (int i = 0; i < 300 && next == null; i++) {
            settle(1);
            next = shadowOf(splash).getNextStartedActivity();
        }
        MainActivity main = (MainActivity) start(next);
        TabLayout tabs = main.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            settle(100);
            Fragment page = null;
            // The last resumed fragment in getFragments order is kept. If no fragment is resumed,
            // page stays null and the report line throws.
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                if (fragment.isResumed()) {
                    page = fragment;
                }
            }
            // The PNG name is the one-based tab position plus the lower-cased label; for example,
            // i = 2 gives 3-photos.
            report(main, " / tab " + TAB_NAMES[i] + " (" + page.getClass().getSimpleName() + ")", page.getView(),
                    (i + 1) + "-" + TAB_NAMES[i].toLowerCase());
        }

        // the toolbar's overflow menu, as a user opens it
        ((Toolbar) main.findViewById(R.id.toolbar)).showOverflowMenu();
        settle(20);
        // The popup is the shadow application's most recent PopupWindow, and it is dismissed
        // before the menu item is clicked.
        PopupWindow menu = shadowOf(main.getApplication()).getLatestPopupWindow();
        report(main, " / overflow menu", menu.getContentView(), "overflow-menu");
        menu.dismiss();

        // Clicking the item must start an activity, and start then builds it from the intent the
        // shadow recorded.
        shadowOf(main).clickMenuItem(R.id.settings_menu_item);
        Activity settings = start(shadowOf(main).getNextStartedActivity());
        report(settings, "", settings.getWindow().getDecorView(), "settings");
    }

    private Activity start(Intent intent) throws Exception {
        // The intent needs an explicit component, and asSubclass throws ClassCastException if the
        // named class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(20);
        return activity;
    }

    /** Lets background loads finish and their results reach the main thread. */
    private static void settle(int rounds) throws InterruptedException {
        // Each round sleeps 10 ms so that background threads can progress, then idles the main
        // looper to run what they posted; settle(20) therefore waits about 200 ms.
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void report(Activity activity, String where, View content, String name) throws IOException {
        // The bitmap covers the root view, which is the whole window; content only feeds the text
        // summary.
        View window = content.getRootView();
        // createBitmap throws IllegalArgumentException if the window has not been laid out to a
        // non-zero size.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        File png = new File(SCREENS, name + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect, and an earlier PNG
            // with the same name is overwritten.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Reached " + activity.getClass().getSimpleName() + where + ": " + describe(content) + " -> " + png);
    }

    /** A list and its rows, or the texts on show. */
    private static String describe(View view) {
        List<String> parts = new ArrayList<>();
        collect(view, parts);
        return parts.isEmpty() ? "(no text or list on show)" : String.join(" | ", parts);
    }

    private static void collect(View view, List<String> parts) {
        // Views that are not VISIBLE are skipped along with their children.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            // A list is summarised by its adapter's item count, or 0 with no adapter, and its
            // child rows are not walked.
            parts.add("list of " + (list.getAdapter() == null ? 0 : list.getAdapter().getItemCount()) + " rows");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            parts.add("\"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup && !(view instanceof RecyclerView)) {
            // Stops descending once 12 parts are collected, so the printed summary has at most 12
            // entries.
            for (int i = 0; i < ((ViewGroup) view).getChildCount() && parts.size() < 12; i++) {
                collect(((ViewGroup) view).getChildAt(i), parts);
            }
        }
    }
}
