/*
 * Runs a scheduled backup of the apps the user picked, as a foreground service started by an
 * alarm. onCreate goes foreground with a progress notification and loads the app repository; when
 * loading finishes, it starts BackupTask with the apps named in AppPreferences.getAppsForBackup.
 * BackupTask writes those apps on a background thread to a tree URI, the MediaStore or a
 * directory, depending on the Android version and the stored location, and feeds progress into the
 * progress notification. On the main thread it then posts a result notification, records the time
 * on success, schedules the next alarm and stops the service. scheduleBackup and cancelBackup
 * build the same PendingIntent, with request code 0 and the same intent, so a cancel matches the
 * alarm that a schedule set.
 */
package com.evmeria.services;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.evmeria.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.utils.AppPreferences;
import app.utils.AppRepository;
import app.utils.BackupWriter;
import app.utils.PremiumFacade;
import models.App2;
import models.AppListItem;
import models.FileItem;
import notifications.NotificationHelper;

public class AutoBackupService extends Service {
    private static final String logTag = AutoBackupService.class.getSimpleName();

    @SuppressLint("StaticFieldLeak")
    class BackupTask extends AsyncTask<Void, Object, Void> {
        final Context context;
        final List<App2> items;

        /**
         * Set on the background thread when the backup throws and read in onPostExecute; null
         * means the backup succeeded.
         */
        private Exception error;

        BackupTask(Context context, List<App2> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Each App2 is wrapped as an AppListItem so BackupWriter receives FileItems.
                List<FileItem> toCopy = new ArrayList<>();
                for (App2 info : items) {
                    toCopy.add(new AppListItem(info));
                }

                Uri backupLocation = AppPreferences.getBackupLocation();
                if (!PremiumFacade.isPremium()) {
                    // a custom backup location is only kept while premium is active
                    backupLocation = null;
                    // Clearing the stored preference as well means later runs also start without a
                    // custom location.
                    AppPreferences.setBackupLocation(backupLocation);
                }
                if (backupLocation != null) {
                    // reset the stored location if its kind of uri does not suit this android version
                    boolean isFileUri = "file".equalsIgnoreCase(backupLocation.getScheme());
                    // For example, a file URI on API 29 or higher is cleared here, so the write
                    // goes to the MediaStore below; a content URI below API 29 falls back to the
                    // default folder.
                    if (isFileUri && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
                            !isFileUri && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        AppPreferences.setBackupLocation(null);
                        backupLocation = null;
                    }
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (backupLocation != null)
                        BackupWriter.writeToTreeUri(context, toCopy, backupLocation, new BackupWriter.ProgressListener() {

                            @Override
                            public void onProgress(String item, int count, int total) {
                                publishProgress(item, count, total);
                            }
                        });
                    else
                        BackupWriter.writeToMediaStore(context, toCopy, new BackupWriter.ProgressListener() {

                            @Override
                            public void onProgress(String item, int count, int total) {
                                publishProgress(item, count, total);
                            }
                        });
                }
                else {
                    if(backupLocation != null) {
                        // Below API 29, a stored location is used as a plain directory path taken
                        // from the file URI.
                        BackupWriter.writeToFile(context, toCopy, new File(backupLocation.getPath()), new BackupWriter.ProgressListener() {

                            @Override
                            public void onProgress(String item, int count, int total) {
                                publishProgress(item, count, total);
                            }
                        });
                    }
                    else {
                        // Default target is a "Share Apps" folder at the root of external storage.
                        BackupWriter.writeToFile(context,
                                toCopy, new File(Environment.getExternalStorageDirectory(), "Share Apps"),
                                new BackupWriter.ProgressListener() {
                                    @Override
                                    public void onProgress(String item, int count, int total) {
                                        publishProgress(item, count, total);
                                    }
                                });
                    }
                }

                // For more than one item, a closing update is sent at total of total; with 3 items
                // that is (third item's name, 3, 3). A single item gets no extra update.
                if(toCopy.size() > 1)
                    publishProgress(toCopy.get(toCopy.size() - 1).getName(), toCopy.size(), toCopy.size());

            } catch (Exception ex) {
                // Any Exception from the writers is kept rather than rethrown, so onPostExecute
                // can report it.
                error = ex;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if( error != null) {
                String errorString = getString(R.string.backup_error, error.getMessage());
                Log.e(logTag, errorString, error);
                showNotification(errorString);
            }
            else {
                showNotification(getString(R.string.backup_success));
                // The time is stored only on success, so after a failure scheduleBackup still
                // counts from the last successful backup.
                AppPreferences.setBackupLastTime(System.currentTimeMillis());
            }
            // the alarm fires once: the next run is set from this one, failed or not, while
            // automatic backup is premium and on
            if (PremiumFacade.isPremium() && AppPreferences.isBackupEnabled())
                scheduleBackup(AutoBackupService.this);
            // Stopping the service leads to onDestroy, which removes the foreground progress
            // notification.
            stopSelf();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            String msg = (String) values[0];
            int count = ((Integer) values[1]).intValue();
            int total = ((Integer) values[2]).intValue();
            updateProgressNotification(msg, count, total);

        }
    }

    private void showNotification(String summary) {
        int id = NotificationHelper.getContentNotificationId();
        Notification notification = NotificationHelper.createContentNotification(this, summary).build();
        NotificationManager mgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if(mgr != null)
            mgr.notify(id, notification);
    }

    /**
     * Uses the same id as the startForeground notification, so each update replaces the foreground
     * notification in place.
     */
    private void updateProgressNotification(String msg, int count, int total) {
        int id = NotificationHelper.getProgressNotificationId();
        Notification notification = NotificationHelper.createUpdateNotification(this, msg, count, total).build();
        NotificationManager mgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if(mgr != null)
            mgr.notify(id, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate() {
        super.onCreate();
        // Going foreground comes before the repository load, so the notification is up while apps
        // load; the backup itself waits for onLoadFinished.
        startForegroundNotification();
        AppRepository.getInstance().load(this, false,
                new AppRepository.LoadListener() {
                    @Override
                    public void onLoadStarted() {

                    }

                    @Override
                    public void onLoadFinished() {
                        List<String> pkgNames = AppPreferences.getAppsForBackup();
                        // Apps are looked up by the package names stored in the preferences.
                        List<App2> infos = AppRepository.getInstance().getApps(pkgNames);

                        new BackupTask(AutoBackupService.this, infos).execute();
                    }
                });
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after it is killed, and a recreated
        // service runs onCreate and starts a backup again.
        return START_STICKY;
    }

    private void startForegroundNotification() {
        int id = NotificationHelper.getProgressNotificationId();
        Notification notification = NotificationHelper.createProgressNotification(this).build();
        startForeground(id, notification);
    }

    public static void scheduleBackup(Context context) {
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AutoBackupService.class);
        // From API 31, a PendingIntent must state its mutability, hence FLAG_IMMUTABLE.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            flags |= PendingIntent.FLAG_IMMUTABLE;
        // The service goes foreground at once; from Android 8 only a foreground start may launch it
        // from the background.
        final PendingIntent pendingIntent = PendingIntent.getForegroundService(context, 0, intent, flags);
        if(pendingIntent == null || mgr == null)
            return;

        // The time is stored as minutes of the day, so 450 gives hour 7 and minute 30.
        int time = AppPreferences.getBackupTime();
        int hour = time / 60;
        int min = time % 60;
        String frequency = AppPreferences.getBackupFrequency();
        long lastTimeMillis = AppPreferences.getBackupLastTime();


        Calendar calendar = Calendar.getInstance();
        // With no last backup (0), the calendar sits at the epoch, which is in the past, so the
        // block below picks the next occurrence.
        calendar.setTimeInMillis(lastTimeMillis);

        // next run follows the last backup by the configured period
        if(lastTimeMillis > 0L) {
            // For example, with a last backup on 2 March at 22:10, a time of 450 and daily
            // frequency, the next run is 3 March at 07:30.
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // Any frequency other than yearly, monthly or weekly, including null, is treated as
            // daily.
            if("yearly".equalsIgnoreCase(frequency))
                calendar.add(Calendar.YEAR, 1);
            else if("monthly".equalsIgnoreCase(frequency))
                calendar.add(Calendar.MONTH, 1);
            else if("weekly".equalsIgnoreCase(frequency))
                calendar.add(Calendar.WEEK_OF_MONTH, 1);
            else
                calendar.add(Calendar.DATE, 1);    // daily
        }

        // never schedule in the past: use the next occurrence of the configured time
        if(calendar.getTimeInMillis() < System.currentTimeMillis()) {
            // If it is now 09:00 and the time is 07:30, today's 07:30 has passed, so the run moves
            // to 07:30 tomorrow; at 06:00 it stays at 07:30 today.
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if(calendar.getTimeInMillis() < System.currentTimeMillis())
                calendar.add(Calendar.DATE, 1);
        }

        // The alarm is one-shot and wakes the device; onPostExecute sets the next one.
        mgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }

    public static void cancelBackup(Context context) {
        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AutoBackupService.class);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, in which case there
        // is no alarm to cancel.
        int flags = PendingIntent.FLAG_NO_CREATE;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            flags |= PendingIntent.FLAG_IMMUTABLE;
        final PendingIntent pendingIntent = PendingIntent.getForegroundService(context, 0, intent, flags);
        if(pendingIntent == null || mgr == null)
            return;
        mgr.cancel(pendingIntent);
    }
}
