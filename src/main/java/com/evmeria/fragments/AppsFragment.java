/*
 * Shows the installed apps as a searchable, sortable list and lets the user share, back up,
 * uninstall or launch them, either one at a time from the app sheet or as a multi-selection
 * through an action mode. Loaded apps go from AppRepository through setApps into
 * updateDisplayedItems, which rebuilds the displayedItems list that the adapter shares, adding
 * native ads and a recently-shared section. Sharing copies APKs into the cache on a background
 * task, and uninstalling walks the selection one app at a time through the system uninstall
 * screen. Scheduled backups are set through a chain of time, frequency and location dialogs, and
 * every change is applied through updateAutoBackup.
 */
package com.evmeria.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evmeria.App;
import com.evmeria.R;
import com.evmeria.adapters.ApplicationsAdapter;
import com.evmeria.receivers.BootReceiver;
import com.evmeria.services.AutoBackupService;
import com.evmeria.util.Vars;
import com.google.android.gms.ads.nativead.NativeAd;

import app.details.AppSheet;
import models.App2;
import models.AppListItem;
import models.FileItem;
import models.HeaderItem;
import models.SeparatorItem;
import app.utils.AppPreferences;
import app.utils.AppRepository;
import app.utils.CacheCleaner;
import app.utils.ContentType;
import app.utils.DocumentPaths;
import app.utils.FileUtils;
import app.utils.NativeAdCache;
import app.utils.PremiumFacade;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@SuppressWarnings("deprecation")
public class AppsFragment extends BackupFragment implements AppSheet.AppActions {

    private static final String TAG = AppsFragment.class.getSimpleName();
    /**
     * Bound by ButterKnife in onCreateView, so it is null until that call has run.
     */
    @BindView(R.id.list)
    RecyclerView mList;
    /**
     * Holds either the loading dialog from loadApps or the share progress dialog; null means none
     * is showing, which also stops onLoadStarted from opening a second one.
     */
    private ProgressDialog progressDialog;
    /**
     * The full loaded list before search, ads and headers are applied; updateDisplayedItems always
     * rebuilds from this list.
     */
    private List<App2> apps = new ArrayList<>();
    private ApplicationsAdapter adapter;
    private ActionMode actionMode;
    /**
     * Stays false until the first load finishes, so search and sort changes made before then do
     * not rebuild the list from an empty apps list.
     */
    private boolean loaded;
    /**
     * The app whose uninstall screen is open; onActivityResult takes it and clears it before
     * acting on the result.
     */
    private App2 pendingApp;
    /**
     * Package names in most-recent-first order, at most three, reloaded from preferences each time
     * setApps runs.
     */
    private List<String> recentlyShared = new ArrayList<>();
    /**
     * The same list object is handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private final List<Object> displayedItems = new ArrayList<>();
    /**
     * An empty query means no filter and also turns on the recently-shared section.
     */
    private String searchQuery = "";
    /**
     * Set when a share chooser opens and read in onResume; -1 means no offer is pending.
     */
    private Long lastLaunchMillis = -1L;

    /**
     * Drives the multi-selection mode: it turns on selection in the adapter and locks the main
     * activity tabs while active, and undoes both when the mode ends.
     */
    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.menu_ab_selection, menu);
            return true;
        }

        // Puts the adapter into selection mode and redraws every row so the selection state shows;
        // returning false reports that the menu itself was not changed.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            getMainActivity().setTabsEnabled(false);
            adapter.setSelectionMode(true);
            adapter.notifyDataSetChanged();
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            switch (id) {
                case R.id.action_backup:
                    showBackupDialog();
                    return true;

                // Shares open through a popup anchored to the toolbar view with the clicked item's
                // id; the chosen entry calls shareApps with false for a text-only share or true to
                // send the APK files.
                case R.id.action_share:
                    PopupMenu popup = new PopupMenu(requireContext(), requireActivity().findViewById(id));
                    popup.inflate(R.menu.menu_ab_selection_share);
                    popup.setOnMenuItemClickListener(this::handleSelectionItem);
                    // With more than one app selected the two share entries get different titles,
                    // as the files are then bundled into a single zip.
                    if (adapter.getSelectedApps().size() > 1) {
                        popup.getMenu().findItem(R.id.action_share_hidden).setTitle(R.string.export_without_root);
                        popup.getMenu().findItem(R.id.action_share_visible).setTitle(R.string.enable_root_export);
                    }
                    popup.show();
                    return true;

                case R.id.action_uninstall:
                    confirmUninstall();
                    return true;
            }
            return false;
        }

        private boolean handleSelectionItem(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_share_hidden:
                    shareApps(false);
                    return true;

                case R.id.action_share_visible:
                    shareApps(true);
                    return true;
            }
            return false;
        }

        // The guard skips the cleanup if the fragment is leaving, because the adapter and activity
        // may no longer be usable then.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (!isAdded() || isDetached() || isRemoving()) {
                return;
            }
            actionMode = null;
            adapter.clearSelectedApps();
            adapter.setSelectionMode(false);
            adapter.notifyDataSetChanged();
            getMainActivity().setTabsEnabled(true);
        }
    };

    /**
     * Must run after ButterKnife has bound mList; the adapter reads displayedItems directly and
     * reports taps, long presses and selection changes back here.
     */
    private void setupList() {
        mList.setLayoutManager(new LinearLayoutManager(requireContext()));
        mList.setHasFixedSize(true);
        adapter = new ApplicationsAdapter(requireContext(), displayedItems, new ApplicationsAdapter.ApplicationActionListener() {
            @Override
            public void onAppClicked(App2 app) {
                try {
                    // Failures while showing the sheet are caught and dropped, so a tap during a
                    // state change does nothing instead of crashing.
                    AppSheet.newInstance(app).show(getChildFragmentManager(), null);
                } catch (Exception ignored) {
                }
            }

            // Keeps the action mode in step with the selection: deselecting the last app ends the
            // mode, otherwise the title shows the count, such as "3".
            @Override
            public void onSelectionChanged(App2 app) {
                if (adapter != null) {
                    int count = adapter.getSelectedApps().size();
                    if (count == 0) {
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                    } else if (actionMode != null) {
                        actionMode.setTitle(String.valueOf(count));
                    }
                }
            }

            // A long press always starts a new selection holding only the pressed app and opens
            // the action mode with the title "1".
            @Override
            public void onAppLongClicked(App2 app) {
                if (adapter != null) {
                    adapter.clearSelectedApps();
                    adapter.addSelectedApp(app);
                    actionMode = getMainActivity().startSupportActionMode(actionModeCallback);
                    if (actionMode != null) {
                        actionMode.setTitle("1");
                    }
                }
            }
        });
        mList.setAdapter(adapter);
    }

    /**
     * Records the selection as recently shared before anything else, so it is stored even when the
     * size check below stops the share.
     */
    private void shareApps(boolean visible) {
        List<App2> apps = adapter.getSelectedApps();
        recordRecentlyShared(apps);
        // Only APK sharing by non-premium users is size-checked; a text-only share always
        // proceeds.
        if (!PremiumFacade.isPremium() && visible) {
            long size = 0L;
            for (App2 app : apps) {
                size += app.getSize();
            }
            // The limit is 1024 * 1024 * 100 = 104,857,600 bytes, so three apps of 40 MB each,
            // 120,000,000 bytes in total, reach it and show the warning instead of sharing.
            if (size >= 1024 * 1024 * 100) {
                showLargeSizeWarning();
                return;
            }
        }
        new ShareTask(requireContext(), apps, visible).execute();
    }

    /**
     * Several selected apps need one confirmation for the whole batch; a single app goes straight
     * to the system uninstall screen, which asks on its own.
     */
    private void confirmUninstall() {
        List<App2> selectedApps = adapter.getSelectedApps();
        recordRecentlyShared(selectedApps);
        if (selectedApps.size() > 1) {
            new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.alert_are_you_sure_to_uninstall)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> onUninstallConfirmed(dialog, which))
                    .setNegativeButton(android.R.string.no, null)
                    .show();
        } else {
            uninstallNext();
        }
    }

    private void onUninstallConfirmed(DialogInterface dialog, int which) {
        uninstallNext();
    }

    /**
     * Uninstalls the selection one app per call: each call takes the first entry off the list
     * getSelectedApps returns, and onActivityResult calls it again after each successful uninstall
     * until the list is empty, which ends the run through onUninstallFinished.
     */
    private void uninstallNext() {
        try {
            List<App2> apps = adapter.getSelectedApps();
            if (apps.size() == 0) {
                onUninstallFinished();
                return;
            }
            App2 app = apps.remove(0);
            // This app's own package and system apps are skipped with a toast, and the recursion
            // moves on to the next selected app.
            if (app.getPackageName().equalsIgnoreCase("com.evmeria.shrethis.appshare")) {
                Toast.makeText(requireContext(), R.string.error_cannot_uninstall_appshare, Toast.LENGTH_SHORT).show();
                uninstallNext();
                return;
            }
            String packageName = app.getPackageName();
            // getPackageInfo throws when the package is no longer installed, which lands in the
            // catch below and stops the run.
            PackageInfo packageInfo = requireContext().getPackageManager().getPackageInfo(packageName, 0);
            if (FileUtils.isSystemApp(packageInfo)) {
                Toast.makeText(requireContext(), R.string.error_cannot_uninstall_system, Toast.LENGTH_LONG).show();
                uninstallNext();
                return;
            }
            // Stored so onActivityResult knows which package was just removed.
            pendingApp = app;
            Uri packageUri = Uri.parse("package:" + packageName);
            Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
            uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            // Request code 100 is the value onActivityResult checks; EXTRA_RETURN_RESULT makes the
            // uninstall screen report success or cancel back here.
            startActivityForResult(uninstallIntent, 100);

            PremiumFacade.restorePurchases();

        } catch (Exception e) {
            // The error message is formatted into the error_cannot_uninstall string; no further
            // apps are processed after this.
            String msg = getString(R.string.error_cannot_uninstall, e.getMessage());
            Log.e(TAG, msg, e);
            Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Ends the batch: closes the selection mode, reloads bypassing the repository cache so removed
     * apps drop out, then shows the premium offer.
     */
    private void onUninstallFinished() {
        if (actionMode != null) {
            actionMode.finish();
        }

        loadApps(true);

        PremiumFacade.showOffer(((AppCompatActivity) requireActivity()), 1000);
    }

    /**
     * Builds the share intent off the main thread and opens the chooser afterwards; progress and
     * failures are passed back through publishProgress and the error field rather than thrown.
     */
    @SuppressLint("StaticFieldLeak")
    private class ShareTask extends AsyncTask<Void, Object, Void> {

        final Context context;
        final List<App2> apps;
        final boolean visible;
        Exception error;
        private Intent intent;
        private String chooserTitle;

        ShareTask(Context context, List<App2> apps, boolean visible) {
            this.context = context;
            this.apps = apps;
            this.visible = visible;
        }

        /**
         * Builds the subject as the saved dialog message plus the app names joined by ", ", and
         * the body as each name with its store link, separated by blank lines and ending with a
         * link to this app.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                String message = AppPreferences.getDialogMessage();
                StringBuilder subject = new StringBuilder(message)
                        .append(" ");
                StringBuilder text = new StringBuilder();

                List<File> files = new ArrayList<>();
                // For APK sharing, progress runs from 0 to apps.size() + 1; with three apps the
                // maximum is 4, the loop reports 0, 1 and 2, the line after the loop reports 3 and
                // the final packaging step reports 4.
                for (int i = 0; apps.size() > i; i++) {
                    App2 app = apps.get(i);
                    String appName = app.getName();
                    String apkPath = app.getApkPath();
                    String packageName = app.getPackageName();
                    String version = app.getVersion();

                    if (i > 0) {
                        subject.append(", ");
                        text.append("\n\n");
                    }
                    subject.append(appName);
                    text.append(appName)
                            .append("\n")
                            .append(getString(R.string.share_text_install_app, FileUtils.getPlayStoreUrl(packageName)));

                    // APKs are copied into the cache share folder so FileProvider can grant read
                    // access to the receiving app.
                    if (visible) {
                        if (apps.size() > 1) {
                            publishProgress(appName, apps.size() + 1, i);
                        }
                        File apkFile = new File(apkPath);
                        // Spaces in the name become underscores and the version is appended, so
                        // "My App" with version "1.2" becomes "My_App_1.2.apk".
                        String targetName = String.format("%s_%s.apk", appName.replace(' ', '_'), version);
                        File targetFile = new File(requireContext().getCacheDir(), String.format("share/%s", targetName));
                        FileUtils.copyFile(apkFile, targetFile);
                        files.add(targetFile);
                    }
                }

                // Marks the last copy as done before packaging starts; a single app skips every
                // progress update and no progress dialog appears.
                if (apps.size() > 1) {
                    publishProgress(apps.get(apps.size() - 1).getName(), apps.size() + 1, apps.size());
                }

                text.append("\n\n")
                        .append(getString(R.string.share_text_apps_from, getString(R.string.app_name)))
                        .append('\n')
                        .append(FileUtils.getPlayStoreUrl("com.evmeria.shrethis.appshare"));

                // One app gets a title naming it; several get the general chooser title.
                String title = apps.size() == 1 ? getString(R.string.share_apps_chooser_title_p_name, apps.get(0).getName()) : getString(R.string.share_apps_chooser_title);

                String action = Intent.ACTION_SEND;
                String mime = "text/plain";
                // Several files are zipped into one apps_<millis>.zip with type application/zip,
                // while one file is sent directly as an APK type; the millisecond suffix keeps
                // each zip name distinct.
                if (visible) {
                    ArrayList<Uri> uris = new ArrayList<>();
                    if (files.size() > 1) {
                        publishProgress("Zipping", apps.size() + 1, apps.size() + 1);
                        File zip = new File(requireContext().getCacheDir(), String.format(Locale.getDefault(), "share/apps_%d.zip", System.currentTimeMillis()));
                        FileUtils.zipFiles(files, zip);
                        uris.add(FileProvider.getUriForFile(context, String.format("%s.fileprovider", "com.evmeria.shrethis.appshare"), zip));
                        mime = "application/zip";
                    } else {
                        publishProgress(getString(R.string.share_preparing_download_link), apps.size() + 1, apps.size() + 1);
                        for (File file : files) {
                            Uri fileUri = FileProvider.getUriForFile(context, String.format("%s.fileprovider", "com.evmeria.shrethis.appshare"), file);
                            uris.add(fileUri);
                        }
                        mime = "application/vnd.android.package-archive";
                    }

                    // With the zip there is always a single URI, so ACTION_SEND_MULTIPLE is used
                    // only if more than one URI was added.
                    action = uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE;
                    Intent intent = new Intent(action);
                    intent.setType(mime);
                    if(uris.size() == 1)
                        intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                    else
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read the FileProvider
                    // URIs.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    this.intent = intent;
                }else{
                    // Text-only sharing sends a plain text intent with no attached files.
                    Intent intent = new Intent(action);
                    intent.setType(mime);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    this.intent = intent;
                }

                // Runs for both branches, so the intent field must already be set by one of them.
                this.intent.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
                this.intent.putExtra(Intent.EXTRA_TEXT, text.toString());
                chooserTitle = title;

            } catch (Exception e){
                // Any failure during copying, zipping or building is kept here and reported by
                // onPostExecute on the main thread.
                this.error = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The progress dialog is dismissed even when the task finishes after the fragment has
            // gone. In that case nothing else is done.
            dismissSafely(progressDialog);
            progressDialog = null;

            // Once detached, the share result is dropped without showing the chooser or an error.
            if (!isAdded() || isDetached() || isRemoving()) {
                return;
            }

            // Ending the action mode clears the selection after every share, whether it worked or
            // not.
            if (actionMode != null) {
                actionMode.finish();
            }

            if (error != null) {
                String msg = getString(R.string.error_cannot_share, error.getMessage());
                Log.e(TAG, msg, error);
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            } else {
                // Records when the chooser opened so onResume can show the premium offer after the
                // user returns.
                lastLaunchMillis = System.currentTimeMillis();
                if (getActivity() != null) startActivity(Intent.createChooser(intent, chooserTitle));
            }
        }

        /**
         * Values arrive as message, maximum and current step, in that order, from publishProgress
         * in doInBackground.
         */
        @Override
        protected void onProgressUpdate(Object... values) {
            if (!isAdded() || isDetached() || isRemoving())
                return;

            String message = (String) values[0];
            int maxProgress = (Integer) values[1];
            int progress = (Integer) values[2];

            // The dialog is created only while the fragment is visible; if it is not, later
            // updates find it null and are skipped.
            if (progressDialog == null) {
                if (isVisible()) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setMax(maxProgress);
                    progressDialog.setTitle(message);
                    progressDialog.show();
                }
            } else {
                progressDialog.setTitle(message);
            }
            if(progressDialog != null) {
                // When the step reaches the maximum, such as 4 of 4 during zipping, the bar
                // switches to indeterminate and the number and percent text are hidden, since how
                // long packaging takes is not known.
                if (maxProgress == progress) {
                    progressDialog.setProgressNumberFormat(null);
                    progressDialog.setProgressPercentFormat(null);
                    progressDialog.setIndeterminate(true);
                }
                progressDialog.setProgress(progress);
            }
        }
    }

    /**
     * Dismissing can throw if the dialog's window is already gone, so errors are ignored.
     */
    private void dismissSafely(Dialog dialog) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Passing true bypasses the repository cache; onResume passes false and the end of an
     * uninstall run passes true.
     */
    private void loadApps(boolean skipCache) {
        final Context context = requireContext();
        AppRepository repo = AppRepository.getInstance();
        repo.load(context, skipCache, new AppRepository.LoadListener() {
            @Override
            public void onLoadStarted() {
                // A loading dialog appears only if the fragment is visible and no other dialog is
                // showing; updateDisplayedItems later dismisses it.
                if (!isAdded() || isDetached() || isRemoving() || !isVisible() || progressDialog != null)
                    return;

                String message = context.getString(R.string.loading_apps);
                progressDialog = ProgressDialog.show(context, "", message, false, false);
            }

            @Override
            public void onLoadFinished() {

                if (!isAdded() || isDetached() || isRemoving())
                    return;

                // The repository filters out system apps unless the user has chosen to show them.
                List<App2> apps = repo.getApps(AppPreferences.isShowSystemApps());

                setApps(apps);

            }
        });
    }

    private void setApps(List<App2> apps) {
        // requireContext() throws IllegalStateException if the fragment is not attached, so a late
        // result stops here before any state changes.
        requireContext();

        this.apps = apps;
        loaded = true;
        // Reloaded on every set so section contents follow shares recorded since the last load.
        this.recentlyShared = loadRecentlyShared();

        updateDisplayedItems();
    }

    /**
     * Stored as a count key plus one indexed key per entry; missing entries are skipped, so the
     * result may be shorter than the count.
     */
    private List<String> loadRecentlyShared() {
        SharedPreferences prefs = App.getInstance().getSharedPreferences(AppsFragment.class.getSimpleName(), Context.MODE_PRIVATE);
        int count = prefs.getInt("PREFS_KEY_RECENTLY_SHARED_COUNT", 0);
        List<String> apps = new ArrayList<>();
        for (int i = 0; count > i; i++) {
            String packageName = prefs.getString(String.format(Locale.getDefault(), "PREFS_KEY_RECENTLY_SHARED_APP_%d", i), null);
            if (packageName != null) {
                apps.add(packageName);
            }
        }
        return apps;
    }

    public static AppsFragment newInstance() {
        return new AppsFragment();
    }

    /**
     * Moves the package to the front of the stored list, removing any earlier match ignoring case,
     * and trims the list to three; with [A, B, C] stored, adding B gives [B, A, C] and adding D
     * gives [D, A, B].
     */
    private void addRecentlyShared(String packageName) {
        List<String> apps = loadRecentlyShared();

        // Walking backwards lets removal by index leave the entries still to be checked in place.
        for (int i = apps.size() - 1; i >= 0; i--) {
            if (apps.get(i).equalsIgnoreCase(packageName)) {
                apps.remove(i);
            }
        }
        apps.add(0, packageName);
        while (apps.size() > 3) {
            apps.remove(apps.size() - 1);
        }
        SharedPreferences prefs = App.getInstance().getSharedPreferences(AppsFragment.class.getSimpleName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PREFS_KEY_RECENTLY_SHARED_COUNT", apps.size());
        // Any indexed keys beyond the new count are left in place but are ignored because
        // loadRecentlyShared stops at the count.
        for (int i = 0; apps.size() > i; i++)
            editor.putString(String.format(Locale.getDefault(), "PREFS_KEY_RECENTLY_SHARED_APP_%d", i), apps.get(i));
        editor.apply();
    }

    /**
     * Adds in reverse so the first selected app ends up first; selecting [A, B, C] adds C, then B,
     * then A, leaving [A, B, C].
     */
    private void recordRecentlyShared(List<App2> selectedApps) {
        for (int i = selectedApps.size() - 1; i >= 0; i--) {
            addRecentlyShared(selectedApps.get(i).getPackageName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_apps, container, false);
        ButterKnife.bind(this, view);

        // Runs the base class preparation before the list is built.
        onBackupPrepared();

        setupList();

        setHasOptionsMenu(true);

        // Brings the backup schedule and boot receiver into line with the current premium and
        // settings state each time the view is created.
        updateAutoBackup();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_ab_apps, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke refilters, but only once the first load has finished.
                searchQuery = newText;
                if (loaded) {
                    updateDisplayedItems();
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting closes the search field, which empties it and so clears the filter.
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                }
                item.collapseActionView();
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Both entries open dialogs; any other item goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_set_auto_backup: {
                showTimeDialog();
                return true;
            }
            case R.id.action_sort: {
                showSortDialog();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sort field values are 0 for name, 1 for size and 2 for date, and order 1 means descending;
     * any other stored field value checks the name option.
     */
    private void showSortDialog() {
        View contentView = getLayoutInflater().inflate(R.layout.dialog_apps_sort, null);

        RadioButton radioName = contentView.findViewById(R.id.radio_name);
        RadioButton radioSize = contentView.findViewById(R.id.radio_size);
        RadioButton radioDate = contentView.findViewById(R.id.radio_date);

        int sortBy = AppPreferences.getAppsSortBy();
        if (sortBy == 1) {
            radioSize.setChecked(true);
        } else if (sortBy == 2) {
            radioDate.setChecked(true);
        } else {
            radioName.setChecked(true);
        }

        RadioButton radioAsc = contentView.findViewById(R.id.radio_asc);
        RadioButton radioDesc = contentView.findViewById(R.id.radio_desc);

        if (AppPreferences.getAppsOrder() == 1) {
            radioDesc.setChecked(true);
        } else {
            radioAsc.setChecked(true);
        }

        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.appearance)
                .setView(contentView)
                .setCancelable(true)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> onSortChosen(radioSize, radioDate, radioDesc, dialog, which))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Reads the radio buttons at the moment the positive button is pressed, saves both choices and
     * re-sorts if apps are loaded.
     */
    private void onSortChosen(RadioButton radioSize, RadioButton radioDate, RadioButton radioDesc, DialogInterface dialog, int which) {
        if (radioSize.isChecked()) {
            AppPreferences.setAppsSortBy(1);
        } else if (radioDate.isChecked()) {
            AppPreferences.setAppsSortBy(2);
        } else {
            AppPreferences.setAppsSortBy(0);
        }
        if (radioDesc.isChecked()) {
            AppPreferences.setAppsOrder(1);
        } else {
            AppPreferences.setAppsOrder(0);
        }
        if (loaded) {
            updateDisplayedItems();
        }
    }

    /**
     * Reloads from the repository cache every time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        loadApps(false);

        // The offer appears only after a share chooser was opened and at least two seconds have
        // passed; resetting to -1 keeps it to once per share.
        if (lastLaunchMillis != -1 && System.currentTimeMillis() - lastLaunchMillis >= TimeUnit.SECONDS.toMillis(2)) {
            PremiumFacade.showOffer(((AppCompatActivity) requireActivity()), 1000);
            lastLaunchMillis = -1L;
        }
    }

    /**
     * Rebuilds displayedItems in a fixed order: filter, sort, insert ads, then add the
     * recently-shared section. Sorting must come first because the comparators cast every item to
     * App2, which is only true before ads and headers are added.
     */
    private void updateDisplayedItems() {
        // Any loading dialog is closed here because the list is now ready.
        dismissSafely(progressDialog);
        progressDialog = null;

        displayedItems.clear();
        boolean searching = false;
        // Matching is a case-insensitive substring test on the app name, so "cam" matches
        // "Camera"; a search also suppresses the recently-shared section.
        if (!searchQuery.isEmpty()) {
            for (App2 app : apps) {
                if (app.getName().toLowerCase().contains(searchQuery.toLowerCase())) {
                    displayedItems.add(app);
                }
            }
            searching = true;
        } else {
            displayedItems.addAll(apps);
        }

        // An empty result skips sorting, ads and the section, leaving an empty list.
        if (displayedItems.size() > 0) {

            int sort = AppPreferences.getAppsSortBy();
            // direction flips each comparison result, so descending reverses the same comparators.
            int direction = AppPreferences.getAppsOrder() == 1 ? -1 : 1;
            if (sort == 1) {
                Collections.sort(displayedItems, (o1, o2) -> direction * Long.compare(((App2) o1).getSize(), ((App2) o2).getSize()));
            } else if (sort == 2) {
                Collections.sort(displayedItems, (o1, o2) -> direction * Long.compare(((App2) o1).getDate(), ((App2) o2).getDate()));
            } else {
                Collections.sort(displayedItems, (o1, o2) -> direction * ((App2) o1).getName().compareToIgnoreCase(((App2) o2).getName()));
            }

            if (!PremiumFacade.isPremium()) {
                // one native ad every 12 rows, starting at row 2
                List<NativeAd> nativeAds = NativeAdCache.get(ContentType.APPS.toString()).getAds();
                // Ad i goes at index i * NATIVE_ADS_OFFSET + 2, and since each insert shifts later
                // rows down by one, the spacing includes the ads. While searching, i starts at 1,
                // so the first ad lands at NATIVE_ADS_OFFSET + 2. Insertion stops at the end of
                // the list or when the cached ads run out.
                for (int i = searching ? 1 : 0, index = i * Vars.NATIVE_ADS_OFFSET + 2; index < displayedItems.size() && i < nativeAds.size(); i++, index += Vars.NATIVE_ADS_OFFSET) {
                    NativeAd nativeAd = nativeAds.get(i);
                    displayedItems.add(index, nativeAd);
                }
            }

            if (!searching) {
                // "recently shared" section above the full list
                List<App2> recentApps = new ArrayList<>();
                // Matches are taken from the full apps list in recently-shared order, so a recent
                // app hidden by nothing still appears both here and in the main list below.
                for (String packageName : recentlyShared) {
                    for (App2 app : apps) {
                        if (app.getPackageName().equalsIgnoreCase(packageName)) {
                            recentApps.add(app);
                        }
                    }
                }
                // The section is added in front of everything, giving header, recent apps,
                // separator and an "all apps" header, followed by the sorted list with its ads.
                if (recentApps.size() > 0) {
                    displayedItems.add(0, new HeaderItem(getString(R.string.recently_shared)));
                    int index = 1;
                    for (App2 app : recentApps) {
                        displayedItems.add(index++, app);
                    }
                    displayedItems.add(index++, new SeparatorItem());
                    displayedItems.add(index, new HeaderItem(getString(R.string.all_apps)));
                }
            }
        }
        // Lets the adapter bring its selection in line with the rebuilt list before redrawing.
        adapter.syncSelectedApps();
        adapter.notifyDataSetChanged();
    }

    private void updateAutoBackup() {
        updateAutoBackup(requireContext());
    }

    /**
     * Backups run only for premium users who turned them on; otherwise the job is cancelled and
     * the boot receiver disabled, so nothing restarts after a reboot.
     */
    public static void updateAutoBackup(Context context) {
        if (!PremiumFacade.isPremium() || !AppPreferences.isBackupEnabled()) {
            AutoBackupService.cancelBackup(context);
            BootReceiver.disableBootReceiver(context);
        } else {
            AutoBackupService.scheduleBackup(context);
            BootReceiver.enableBootReceiver(context);
        }
    }

    /**
     * Called from the app sheet: records the app, makes it the only selection, then follows the
     * same dialog as the selection mode.
     */
    @Override
    public void backup(App2 app) {
        addRecentlyShared(app.getPackageName());
        adapter.clearSelectedApps();
        adapter.addSelectedApp(app);
        showBackupDialog();
    }

    /**
     * Below API 29 writing backups needs storage permission; the request's grant comes back
     * through onStoragePermissionGranted, which calls this again.
     */
    private void showBackupDialog() {

        // The dialog offers scheduling, which starts the time, frequency and location chain, or an
        // immediate backup of the selection.
        if (Build.VERSION.SDK_INT < 29 && !hasStoragePermission()) {

            requestWriteStoragePermission();

        } else {

            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.automatic_backup)
                    .setMessage(R.string.alert_enable_and_backup)
                    .setPositiveButton(R.string.schedule, this::onScheduleClicked)
                    .setNegativeButton(R.string.backup_now, this::onBackupNowClicked)
                    .show();
        }
    }

    @Override
    protected void onStoragePermissionGranted() {

        showBackupDialog();

    }

    /**
     * This fragment has nothing to refresh when the base class asks, so the override is empty.
     */
    @Override
    protected void refreshContent() {

    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    private void onScheduleClicked(DialogInterface dialog, int which) {
        showTimeDialog();
    }

    private void onBackupNowClicked(DialogInterface dialog, int which) {
        backupSelectedApps();
    }

    /**
     * Wraps each selected app as an AppListItem and hands them to the base class export, which
     * calls onBackupFinished when done.
     */
    private void backupSelectedApps() {

        List<App2> selectedApps = adapter.getSelectedApps();
        recordRecentlyShared(selectedApps);

        List<FileItem> items = new ArrayList<>();
        for (App2 app : selectedApps) {
            items.add(new AppListItem(app));
        }
        startExport(items);
    }

    /**
     * Closes the selection mode once an export is done.
     */
    @Override
    protected void onBackupFinished() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    private void showTimeDialog() {

        // Non-premium users are sent to the premium screen instead, and no dialog opens.
        if (!PremiumFacade.isPremium()) {
            PremiumFacade.trackScreen(requireActivity(), "set_auto_backup");
            return;
        }

        // Backup time is stored as minutes since midnight; 870 gives hour 870 / 60 = 14 and minute
        // 870 % 60 = 30, which is 14:30.
        int backupTime = AppPreferences.getBackupTime();
        int hour = backupTime / 60;
        int min = backupTime % 60;

        new TitledTimePickerDialog(requireContext(), (v, hourOfDay, minute) -> onTimeSet(v, hourOfDay, minute), getString(R.string.set), hour, min, DateFormat.is24HourFormat(requireContext())).show();
    }

    /**
     * Stores the chosen time in the same minutes form, so 14:30 becomes 14 * 60 + 30 = 870,
     * reschedules, then moves on to the frequency step.
     */
    private void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        AppPreferences.setBackupTime(hourOfDay * 60 + minute);

        updateAutoBackup();

        showFrequencyDialog();
    }

    /**
     * The stored frequency is matched against the values array ignoring case; if nothing matches
     * the selection stays -1 and no item is checked.
     */
    private void showFrequencyDialog() {
        String[] values = getResources().getStringArray(R.array.frequency_values);

        int selection = -1;
        for (int i = 0; values.length > i; i++) {
            if (values[i].equalsIgnoreCase(AppPreferences.getBackupFrequency())) {
                selection = i;
                break;
            }
        }

        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.frequency)
                .setSingleChoiceItems(R.array.frequencies, selection, (dialog, which) -> onFrequencySelected(values, dialog, which))
                .setPositiveButton(R.string.location, (dialog, which) -> onShowLocationClick(dialog, which))
                .setNegativeButton(R.string.back, (dialog, which) -> onBackToTimeClick(dialog, which))
                .show();
    }

    /**
     * The values array and the displayed frequencies array are indexed together, so position which
     * selects both the label and the stored value.
     */
    private void onFrequencySelected(String[] values, DialogInterface dialog, int which) {

        dialog.dismiss();

        AppPreferences.setBackupFrequency(values[which]);

        updateAutoBackup();

        showLocationDialog();

    }

    /**
     * The path shown is a version-dependent default when no location is set, the plain path for
     * file URIs, and otherwise a path resolved from the document URI.
     */
    private void showLocationDialog() {
        Uri backupFolderUri = AppPreferences.getBackupLocation();
        String fullPath;
        if (backupFolderUri == null) {
            if (Build.VERSION.SDK_INT >= 29) {
                fullPath = getString(R.string.default_backup_location);
            } else {
                fullPath = getString(R.string.default_backup_location_android9);
            }
        } else if ("file".equalsIgnoreCase(backupFolderUri.getScheme())) {
            fullPath = backupFolderUri.getPath();
        } else {
            fullPath = DocumentPaths.getFullPath(backupFolderUri, requireContext());
        }
        TextView pathView = (TextView) getLayoutInflater().inflate(R.layout.text_path, null, false);
        pathView.setText(fullPath);
        pathView.setOnClickListener((v) -> onLocationClick(v));

        // The listener below is created before the dialog exists, so it reaches the dialog through
        // this holder, which is filled just before showing.
        AtomicReference<AlertDialog> dialogRef = new AtomicReference<>();

        // Updates the shown path whenever the backup location changes, such as after the folder
        // picker returns; the dismiss listener unregisters it so it cannot touch a closed dialog.
        AppPreferences.BackupListener backupListener = () -> refreshLocationText(dialogRef, pathView);
        AppPreferences.addBackupListener(backupListener);

        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.backup_location)
                .setMessage(getString(R.string.backup_location_summary, fullPath))
                .setView(pathView)
                .setPositiveButton(R.string.enable, (d, which) -> onEnableBackupClick(d, which))
                .setNegativeButton(R.string.back, (d, which) -> onBackToFrequencyClick(d, which))
                .setOnDismissListener(d -> AppPreferences.removeBackupListener(backupListener))
                .create();

        dialogRef.set(dialog);

        dialog.show();
    }

    private void onBackToFrequencyClick(DialogInterface dialog, int which) {
        showFrequencyDialog();
    }

    /**
     * Adds the selected packages to the stored backup list without duplicates, turns backups on,
     * reschedules and runs a backup of the selection right away.
     */
    private void onEnableBackupClick(DialogInterface dialog, int which) {

        List<App2> backupApps = adapter.getSelectedApps();
        List<String> appsForBackup = AppPreferences.getAppsForBackup();
        for (App2 backupApp : backupApps) {
            String packageName = backupApp.getPackageName();
            if (!appsForBackup.contains(packageName)) {
                appsForBackup.add(packageName);
            }
        }
        AppPreferences.setAppsForBackup(appsForBackup);
        AppPreferences.setBackupEnabled(true);

        updateAutoBackup();

        backupSelectedApps();
    }

    /**
     * Repeats the path resolution from showLocationDialog and writes the result into both the
     * dialog message and the path view.
     */
    private void refreshLocationText(AtomicReference<AlertDialog> dialogRef, TextView pathView) {
        Uri backupFolderUri;
        String fullPath;
        backupFolderUri = AppPreferences.getBackupLocation();
        if (backupFolderUri == null) {
            if (Build.VERSION.SDK_INT >= 29) {
                fullPath = getString(R.string.default_backup_location);
            } else {
                fullPath = getString(R.string.default_backup_location_android9);
            }
        } else if ("file".equalsIgnoreCase(backupFolderUri.getScheme())) {
            fullPath = backupFolderUri.getPath();
        } else {
            fullPath = DocumentPaths.getFullPath(backupFolderUri, requireContext());
        }
        dialogRef.get().setMessage(getString(R.string.backup_location_summary, fullPath));
        pathView.setText(fullPath);
    }

    private void onLocationClick(View v) {
        chooseBackupFolder();
    }

    private void onBackToTimeClick(DialogInterface dialog, int which) {

        showTimeDialog();
    }

    private void onShowLocationClick(DialogInterface dialog, int which) {
        showLocationDialog();
    }


    /**
     * Called from the app sheet with includeApp choosing between sending the APK and sending only
     * text; the app becomes the only selection before sharing.
     */
    @Override
    public void setHidden(App2 app, boolean includeApp) {

        addRecentlyShared(app.getPackageName());
        adapter.clearSelectedApps();
        adapter.addSelectedApp(app);

        shareApps(includeApp);

    }

    /**
     * Makes the app the only selection so the shared uninstall flow processes just this one
     * package.
     */
    @Override
    public void uninstall(App2 app) {

        addRecentlyShared(app.getPackageName());
        adapter.clearSelectedApps();
        adapter.addSelectedApp(app);

        confirmUninstall();
    }

    @Override
    public void launch(App2 app) {

        // Launching this app's own package is refused with a toast.
        if (app.getPackageName().equalsIgnoreCase("com.evmeria.shrethis.appshare")) {
            Toast.makeText(requireContext(), R.string.error_cannot_launch_appshare, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Any failure starting the activity is caught below and shown as a toast with its
            // message.
            Intent launchIntent = requireContext().getPackageManager().getLaunchIntentForPackage(app.getPackageName());

            startActivity(launchIntent);

            PremiumFacade.restorePurchases();

        } catch (Exception e) {
            String msg = getString(R.string.error_cannot_launch, e.getMessage());
            Log.e(TAG, msg, e);
            Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only request code 100, the uninstall screen, is handled here; other codes go to the base
     * class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode != 100) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // The field is cleared first so a result is never applied to the same app twice.
        App2 pendingApp = this.pendingApp;
        this.pendingApp = null;

        // A confirmed uninstall cleans the removed package's cache and continues with the next
        // app; a cancel or failure ends the whole batch.
        if (resultCode == Activity.RESULT_OK) {
            if (pendingApp != null) {
                CacheCleaner.clean(pendingApp.getPackageName());
            }
            uninstallNext();
        } else {
            onUninstallFinished();
        }
    }

    /**
     * A time picker whose confirm button shows custom text.
     */
    private static class TitledTimePickerDialog extends TimePickerDialog {

        private CharSequence buttonText;

        public TitledTimePickerDialog(Context context, OnTimeSetListener listener, CharSequence buttonText, int hourOfDay, int minute, boolean is24HourView) {
            super(context, listener, hourOfDay, minute, is24HourView);

            this.buttonText = buttonText;
        }

        @Override
        public void show() {
            super.show();

            getButton(DialogInterface.BUTTON_POSITIVE)
                    .setText(buttonText);
        }
    }
}
