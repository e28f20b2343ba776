/*
 * Drives the automatic backup feature end to end under Robolectric. Before each test, two apps
 * with tiny APK files are installed and the app repository is loaded. The tests then cover the
 * premium gate on the menu, the dialog chain that picks time, frequency and folder, and the alarms
 * AutoBackupService sets. They also cover a scheduled run, a failing run and the boot receiver.
 * Results are read from the shadowed AlarmManager, NotificationManager and package manager, from
 * the MediaStore Downloads collection and from AppPreferences. Most expected alarm times come from
 * the at helper, which builds a clock time on a given day and then adds a period.
 */
package com.evmeria.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.externalstorage.ExternalStorageProvider;
import com.android.providers.media.MediaProvider;
import com.evmeria.App;
import com.evmeria.R;
import com.evmeria.TabTests;
import com.evmeria.activities.MainActivity;
import com.evmeria.activities.SplashActivity;
import com.evmeria.receivers.BootReceiver;
import com.evmeria.services.AutoBackupService;
import com.zipoapps.premiumhelper.Purchases;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.utils.AppPreferences;
import app.utils.AppRepository;
import models.App2;
import notifications.NotificationHelper;

/** Export, backup folder, the automatic backup chain, the scheduled run, boot. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    private final Context context = App.getInstance();
    /**
     * Read through its shadow to get the next alarm the backup code scheduled.
     */
    private final AlarmManager alarms = context.getSystemService(AlarmManager.class);
    /**
     * Read through its shadow to fetch the progress and result notifications by their ids.
     */
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);

    @Before
    public void setUp() throws Exception {
        // Registers the media provider under the MediaStore authority, so backups written into
        // Downloads can be queried by downloads() and by the run tests.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        // Both apps are installed before the repository loads, so app() can find them. The label
        // and version later form the backup file name: Notes and 2.1 give Notes_2.1.apk.
        install("com.example.notes", "Notes", "2.1");
        install("com.example.chess", "Chess Clock", "1.4");
        AppRepository.getInstance().load(context, true, null);
        TabTests.settle();
    }

    /** An installed app whose APK holds "<package> apk". */
    private void install(String pkg, String name, String version) throws Exception {
        // The APK sits in an app/<package> folder beside the data directory. Its bytes are the
        // text "<package> apk", so a copied backup can be compared by content.
        File apk = new File(context.getDataDir().getParentFile(), "app/" + pkg + "/base.apk");
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), (pkg + " apk").getBytes());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = name;
        // sourceDir points at the written file; failingRunPostsTheError deletes this file to make
        // a run fail.
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.enabled = true;
        // Registers the package with the shadowed PackageManager so it is seen as installed.
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    private static App2 app(String pkg) {
        return AppRepository.getInstance().getApps(Collections.singletonList(pkg)).get(0);
    }

    /** The MediaStore's Downloads: name -> "folder: bytes". */
    private Map<String, String> downloads() throws Exception {
        Map<String, String> found = new HashMap<>();
        // A null projection returns the provider's default columns, and the loop reads them by
        // position. Column 0 is appended to the collection URI to open the file, column 1 becomes
        // the map key and column 2 the folder. A repeated name keeps only its last row.
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            while (cursor.moveToNext()) {
                Uri uri = Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, cursor.getString(0));
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    found.put(cursor.getString(1), cursor.getString(2) + ": " + new String(in.readAllBytes()));
                }
            }
        }
        return found;
    }

    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Idling the main looper runs the work the click posted, such as showing the next dialog
        // of the chain.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Sets hour and minute on the date of day in the default time zone, zeroes seconds and
     * milliseconds, then adds amount of field. at(now, 21, 30, Calendar.DATE, 1) gives 21:30
     * tomorrow. Amount 0 gives 21:30 today even if that time has already passed.
     */
    private static long at(long day, int hour, int minute, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(field, amount);
        return calendar.getTimeInMillis();
    }

    private boolean offered(String source) {
        // True when any message logged under that tag names this source, as "premium offer:
        // set_auto_backup".
        return ShadowLog.getLogsForTag("PremiumHelperStandIn").stream().anyMatch(log -> log.msg.equals("premium offer: " + source));
    }

    @Test
    public void freeUserIsOfferedPremiumForTheAutomaticBackup() {
        // Tab 0 hosts the apps page. Premium is not set in this test, so the menu action only logs
        // the offer: no dialog shows and no activity starts.
        MainActivity main = TabTests.start(0);
        shadowOf(main).clickMenuItem(R.id.action_set_auto_backup);
        assertTrue(offered("set_auto_backup"));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void paidUserSchedulesTheBackupIntoAChosenFolder() throws Exception {
        // Registers the external storage provider and a primary volume rooted at the shared
        // storage directory. The tree URI for "primary:Backups" then maps to the Backups folder
        // made below.
        Robolectric.setupContentProvider(ExternalStorageProvider.class, ExternalStorageProvider.AUTHORITY);
        File storage = Environment.getExternalStorageDirectory();
        shadowOf(context.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "primary", storage, "Internal storage", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        new File(storage, "Backups").mkdirs();
        Purchases.setPremium(true);
        MainActivity main = TabTests.start(0);
        AppsFragment apps = TabTests.page(main, AppsFragment.class);

        // the sheet's backup tile: schedule, time, frequency, location
        apps.backup(app("com.example.notes"));
        // The first dialog's positive button leads to the time picker. Next comes a list whose
        // item 1 sets the frequency, stored as "weekly" as asserted later, and then the location
        // dialog.
        click(ShadowDialog.getLatestDialog(), Dialog.BUTTON_POSITIVE);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(21, 30);
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog location = (AlertDialog) ShadowDialog.getLatestDialog();
        // Before a folder is picked, the message names the default location.
        assertEquals("Backups are saved to Download/Share Apps. Tap the path to change it.", message(location));

        // the path opens the folder picker; the picked tree is kept and shown
        ((ViewGroup) location.findViewById(R.id.custom)).getChildAt(0).performClick();
        // The tap starts the system folder picker for a result. The reply carries the tree URI
        // with read and write grant flags; the location dialog stores it and then shows it as a
        // file path.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        Uri tree = DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:Backups");
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        assertEquals(tree, AppPreferences.getBackupLocation());
        String path = new File(storage, "Backups").getPath();
        assertEquals("Backups are saved to " + path + ". Tap the path to change it.", message(location));

        // Confirming writes the first backup at once into the picked folder, named
        // <label>_<version>.apk, and schedules the next run.
        click(location, Dialog.BUTTON_POSITIVE);
        TabTests.settle();
        assertEquals("com.example.notes apk", new String(Files.readAllBytes(new File(storage, "Backups/Notes_2.1.apk").toPath())));
        assertEquals("Backup saved to " + path, message(ShadowDialog.getLatestDialog()));
        assertEquals(Collections.singletonList("com.example.notes"), AppPreferences.getAppsForBackup());
        assertEquals("weekly", AppPreferences.getBackupFrequency());
        // a first run: the next 21:30
        long now = System.currentTimeMillis();
        long first = at(now, 21, 30, Calendar.DATE, 0);
        // With no last run, the alarm is today's 21:30, or tomorrow's if that time has already
        // passed when the test runs.
        assertEquals(first < now ? at(now, 21, 30, Calendar.DATE, 1) : first, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        // The boot receiver is enabled once a backup is scheduled, which lets the alarm be set
        // again after a reboot.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, BootReceiver.class)));
    }

    @Test
    public void nextRunFollowsTheLastByTheFrequency() {
        // The last run was an hour ago and the time is 7*60+30 minutes, that is 07:30. The next
        // run is counted from the last run's date, not from now.
        long last = System.currentTimeMillis() - 3_600_000L;
        AppPreferences.setBackupTime(7 * 60 + 30);
        AppPreferences.setBackupLastTime(last);
        String[] frequencies = context.getResources().getStringArray(R.array.frequency_values);
        // The periods line up with the entries of frequency_values in order: a day, seven days, a
        // month, a year. For a last run on day D, daily expects D+1 at 07:30 and monthly the same
        // day of the next month at 07:30.
        int[][] periods = {{Calendar.DATE, 1}, {Calendar.DATE, 7}, {Calendar.MONTH, 1}, {Calendar.YEAR, 1}};
        for (int i = 0; i < periods.length; i++) {
            AppPreferences.setBackupFrequency(frequencies[i]);
            AutoBackupService.scheduleBackup(context);
            // The frequency string is the assertion message, so a failure names its case.
            assertEquals(frequencies[i], at(last, 7, 30, periods[i][0], periods[i][1]),
                    shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        }
    }

    @Test
    public void scheduledRunWritesTheListedApks() throws Exception {
        Purchases.setPremium(true);
        AppPreferences.setBackupEnabled(true);
        // The third package is not installed, yet only two files reach Downloads and the run still
        // reports completion.
        AppPreferences.setAppsForBackup(Arrays.asList("com.example.notes", "com.example.chess", "com.example.gone"));
        long before = System.currentTimeMillis();
        // startCommand is called with flags 0 and start id 1. The service enters the foreground
        // with the progress notification before the backup work is settled.
        ServiceController<AutoBackupService> service = Robolectric.buildService(AutoBackupService.class).create().startCommand(0, 1);
        assertEquals(NotificationHelper.getProgressNotificationId(), shadowOf(service.get()).getLastForegroundNotificationId());
        TabTests.settle();

        assertEquals(2, downloads().size());
        // The result is posted under a separate content id, and tapping it opens SplashActivity.
        Notification result = shadowOf(notifications).getNotification(NotificationHelper.getContentNotificationId());
        assertEquals("Backup complete", result.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(SplashActivity.class.getName(), shadowOf(result.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(AppPreferences.getBackupLastTime() >= before);
        // No time or frequency is set here, so the expected next alarm is 03:00 tomorrow, one day
        // after the run that just finished.
        assertEquals(at(System.currentTimeMillis(), 3, 0, Calendar.DATE, 1), shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        // The service stops itself once the run is done.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void failingRunPostsTheError() throws Exception {
        Purchases.setPremium(true);
        AppPreferences.setBackupEnabled(true);
        AppPreferences.setAppsForBackup(Collections.singletonList("com.example.notes"));
        // Deleting the file that sourceDir names makes the copy fail.
        File apk = new File(app("com.example.notes").getApkPath());
        apk.delete();
        // Only create is called, with no start command, yet the run still happens and posts its
        // result.
        Robolectric.buildService(AutoBackupService.class).create();
        TabTests.settle();

        Notification result = shadowOf(notifications).getNotification(NotificationHelper.getContentNotificationId());
        String error = result.extras.getString(Notification.EXTRA_TITLE);
        // The title starts with "Backup failed: " and the missing path; passing it as the message
        // shows the actual title if the check fails.
        assertTrue(error, error.startsWith("Backup failed: " + apk.getPath()));
        // A failed run leaves the last backup time at 0.
        assertEquals(0L, AppPreferences.getBackupLastTime());
        // tried again at the next backup time
        long now = System.currentTimeMillis();
        // With no last run, the retry is the next 03:00: today if it is still ahead, otherwise
        // tomorrow.
        long today = at(now, 3, 0, Calendar.DATE, 0);
        assertEquals(today < now ? at(now, 3, 0, Calendar.DATE, 1) : today, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void bootReschedulesOnlyForPremium() {
        AppPreferences.setBackupEnabled(true);
        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        // Without premium, the boot broadcast schedules nothing and disables its own receiver,
        // even though backup is enabled.
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager().getComponentEnabledSetting(receiver));

        Purchases.setPremium(true);
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With premium, the same broadcast sets an alarm whose PendingIntent starts
        // AutoBackupService.
        assertEquals(AutoBackupService.class.getName(),
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }
}
