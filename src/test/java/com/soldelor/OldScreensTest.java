package com.soldelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evmeria.model.ApplicationBean;
import com.evmeria.shrethis.appshare.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private File calculatorApk;

    @Before
    public void seedApps() throws Exception {
        calculatorApk = seed("com.example.calculator", "Calculator");
        seed("com.example.notes", "Notes");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private File seed(String packageName, String label) throws Exception {
        File apk = File.createTempFile(packageName, ".apk");
        Files.write(apk.toPath(), packageName.getBytes());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        return apk;
    }

    /** Splash: accept the distribution dialog, then Start opens the old main screen. */
    private MainActivity startFromSplash() {
        Splash_Activity splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
        MaterialDialog distribution = (MaterialDialog) ShadowDialog.getLatestDialog();
        distribution.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("dist_flag", false));
        splash.findViewById(R.id.splash_startbutton).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((ApplicationBean) adapter.getItem(i)).getAppName());
        }
        return names;
    }

    @Test
    public void splashLeadsToTheGridOfInstalledAppsWhichTheSearchFilters() {
        MainActivity main = startFromSplash();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Share Apps").isDirectory());
        GridView grid = main.findViewById(R.id.package_list_grid);
        assertTrue(names(grid.getAdapter()).containsAll(List.of("Calculator", "Notes")));

        ((EditText) main.findViewById(R.id.editText1)).setText("calc");
        assertEquals(List.of("Calculator"), names(grid.getAdapter()));
    }

    @Test
    public void shareSeveralSendsTheCheckedApks() {
        MainActivity main = startFromSplash();
        shadowOf(main).clickMenuItem(R.id.action_sharemultiple);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.share_multi_list);
        int calculator = names(list.getAdapter()).indexOf("Calculator");
        list.performItemClick(list.getAdapter().getView(calculator, null, list), calculator, calculator);
        dialog.findViewById(R.id.share_multi_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(List.of(Uri.fromFile(calculatorApk)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void singleAppDialogSharesAndBacksUpTheApk() throws Exception {
        MainActivity main = startFromSplash();
        GridView grid = main.findViewById(R.id.package_list_grid);
        int calculator = names(grid.getAdapter()).indexOf("Calculator");

        grid.performItemClick(null, calculator, calculator);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.grid_dialog_listview)).performItemClick(null, 0, 0);
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://play.google.com/store/apps/details?id=com.example.calculator",
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(List.of(Uri.fromFile(calculatorApk)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        grid.performItemClick(null, calculator, calculator);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.grid_dialog_listview)).performItemClick(null, 3, 3);
        File backup = new File(Environment.getExternalStorageDirectory(), "Share Apps/Calculator.apk");
        assertArrayEquals(Files.readAllBytes(calculatorApk.toPath()), Files.readAllBytes(backup.toPath()));
    }

    @Test
    public void aFailedBackupIsNotReportedAsDone() {
        MainActivity main = startFromSplash();
        GridView grid = main.findViewById(R.id.package_list_grid);
        int calculator = names(grid.getAdapter()).indexOf("Calculator");
        assertTrue(calculatorApk.delete());

        grid.performItemClick(null, calculator, calculator);
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.grid_dialog_listview)).performItemClick(null, 3, 3);
        assertEquals("Backup failed", ShadowToast.getTextOfLatestToast());
    }
}
