/*
 * Lists the device's audio files from MediaStore, filters them by search text, sorts them by name
 * or modification date and, for non-premium users, mixes native ads into the list. onResume or
 * refreshContent calls loadSongs, which runs MediaLoadTask in the background; its onPostExecute
 * hands the rows to deliverSongs, and refreshList rebuilds visibleItems, the same list instance
 * the adapter draws. A long press starts a contextual action mode whose selection drives delete,
 * export through startExport, or share through a chooser intent. On Android R and later a delete
 * is one system request. On older versions the selected tracks are deleted one at a time, pausing
 * for user consent when a RecoverableSecurityException is thrown, and a delete that finishes or
 * fails ends by reloading the list.
 */
package com.evmeria.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evmeria.R;
import com.evmeria.adapters.MusicAdapter;
import com.evmeria.util.Vars;
import com.google.android.gms.ads.nativead.NativeAd;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import app.details.FileActionDialog;

import models.MusicItem;

import app.utils.AppPreferences;
import app.utils.ContentType;
import app.utils.NativeAdCache;
import app.utils.PremiumFacade;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows a sortable list of audio files from device storage.
 */
public class MusicFragment extends BackupFragment implements FileActionDialog.Listener {

    /**
     * Returned by getLogTag and used as the tag when a share failure is logged.
     */
    private static final String LOG_TAG = MusicFragment.class.getSimpleName();

    /**
     * Base URI that each track's ALBUM_ID is appended to when building its album art URI.
     */
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    /**
     * Bound by ButterKnife in onCreateView and hidden while the app has no audio access.
     */
    @BindView(R.id.list)
    RecyclerView mList;

    @BindView(R.id.progress)
    ProgressBar mProgress;

    @BindView(R.id.no_storage_permission)
    View mNoStoragePermission;

    @BindView(R.id.no_data)
    View mNoDataText;

    /**
     * Non-null only while the contextual selection bar is shown: set on long press and cleared in
     * onDestroyActionMode.
     */
    private ActionMode actionMode;
    private MusicAdapter adapter;
    /**
     * Most recent load task. It is cancelled before a new one starts and in onDestroy, so only one
     * result can reach deliverSongs.
     */
    private MediaLoadTask loadTask;
    /**
     * Becomes true after the first delivery. Search and sort rebuild the list only after that,
     * because songs is empty until then.
     */
    private boolean loaded;

    /**
     * Full unfiltered track list, replaced as a whole on each load.
     */
    private List<MusicItem> songs = new ArrayList<>();
    /**
     * Passed to MusicAdapter, so it is cleared and refilled in place and never reassigned. It
     * holds both MusicItem and NativeAd objects.
     */
    private final List<Object> visibleItems = new ArrayList<>();
    /**
     * An empty string means no filter is applied.
     */
    private String filterText = "";
    /**
     * Holds the delayed progress callback; removeCallbacksAndMessages(null) drops it before it can
     * run.
     */
    private final Handler handler = new Handler();

    /**
     * Registered during construction, which registerForActivityResult requires. A single delete
     * that throws RecoverableSecurityException launches it, and RESULT_OK resumes the delete loop.
     */
    ActivityResultLauncher<IntentSenderRequest> recoverableDeleteLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartIntentSenderForResult(),
                    result -> onRecoverableDeleteResult(result));

    /**
     * Launched with a MediaStore.createDeleteRequest on Android R and later. Any result, including
     * cancel, reloads the list.
     */
    ActivityResultLauncher<IntentSenderRequest> deleteRequestLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartIntentSenderForResult(),
                    result -> onDeleteRequestResult(result));

    public static MusicFragment newInstance() {
        return new MusicFragment();
    }

    /**
     * Drives selection mode: tabs are disabled while it is active and re-enabled when it ends.
     */
    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // The mode can be destroyed after the fragment has left its activity, so adapter and
            // activity access are skipped then.
            if (!isAdded() || isDetached() || isRemoving()) {
                return;
            }
            // Clearing the field first means later finish() calls elsewhere skip a mode that has
            // already ended.
            actionMode = null;
            adapter.clearSelection();
            adapter.setSelectionMode(false);
            adapter.notifyDataSetChanged();
            getMainActivity().setTabsEnabled(true);
        }

        // Inflates the contextual menu.
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.contextual_action_bar_main, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Each handled action returns true so the framework treats the click as consumed;
            // unknown ids return false.
            switch (item.getItemId()) {
                case R.id.action_delete:
                    confirmDelete();
                    return true;
                case R.id.action_share:
                    exportSelected();
                    return true;
                case R.id.action_share_file:
                    shareSelectedFiles();
                    return true;
            }
            return false;
        }

        // Switches the list into selection mode.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            getMainActivity().setTabsEnabled(false);
            adapter.setSelectionMode(true);
            adapter.notifyDataSetChanged();
            // Returning false tells the framework the menu itself was not changed.
            return false;
        }
    };

    /**
     * Rebuilds visibleItems from songs in three steps: case-insensitive substring filter, sort,
     * then ad insertion. For example, the filter "ro" keeps "Rock.mp3" and drops "Jazz.mp3".
     */
    private void refreshList(boolean scrollToTop) {
        visibleItems.clear();
        if (!filterText.isEmpty()) {
            for (MusicItem item : songs) {
                if (item.getName().toLowerCase().contains(filterText.toLowerCase())) {
                    visibleItems.add(item);
                }
            }
        } else {
            visibleItems.addAll(songs);
        }

        if (visibleItems.size() > 0) {
            int sortBy = AppPreferences.getMusicSortBy();
            int order = AppPreferences.getMusicOrder();

            // Order 1 flips the comparator's sign. Names "a" and "b" compare negative, and
            // multiplied by -1 the result is positive, so "b" is placed first.
            int direction = order == 1 ? -1 : 1;

            // Sort key 4, which onSortConfirmed writes for the date choice, sorts by modification
            // time; any other value sorts by name.
            if (sortBy == 4) {
                Collections.sort(visibleItems, (lhs, rhs) ->
                        direction * Long.compare(
                                ((MusicItem) lhs).getDateModified(),
                                ((MusicItem) rhs).getDateModified()));
            } else {
                Collections.sort(visibleItems, (lhs, rhs) ->
                        direction * ((MusicItem) lhs).getName()
                                .compareToIgnoreCase(((MusicItem) rhs).getName()));
            }

            // Ads are inserted after sorting, so they land at fixed positions between the sorted
            // songs.
            if (!PremiumFacade.isPremium()) {
                List<NativeAd> nativeAds =
                        NativeAdCache.get(ContentType.MUSIC.toString()).getAds();

                // One ad after the second item, then one every 12 items.
                for (int j = 0; j * Vars.NATIVE_ADS_OFFSET + 2 < visibleItems.size()
                        && j < nativeAds.size(); j++) {
                    NativeAd nativeAd = nativeAds.get(j);
                    // Each insert shifts later items down by one, and the loop condition reads the
                    // grown size. With three songs, one ad goes at index 2 after the second song,
                    // and the list grows to four.
                    visibleItems.add(j * Vars.NATIVE_ADS_OFFSET + 2, nativeAd);
                }
            }
        }

        adapter.syncSelection();
        adapter.notifyDataSetChanged();

        // True only after a sort change, so a search keeps the current scroll position.
        if (scrollToTop) {
            mList.scrollToPosition(0);
        }

        // Ads are added only when at least one song matched, so an empty list here means no song
        // matched the filter or none were loaded.
        mNoDataText.setVisibility(visibleItems.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs on the main thread from MediaLoadTask.onPostExecute. updateVisibility also hides the
     * progress indicator before the list is redrawn.
     */
    private void deliverSongs(List<MusicItem> result) {
        songs = result;
        loaded = true;
        updateVisibility();
        refreshList(false);
    }

    @Override
    protected void refreshContent() {
        // Visibility is updated first, so the permission view is correct before the load starts.
        updateVisibility();
        loadSongs();
    }

    /**
     * Starts a fresh background load. The progress indicator appears only if loading takes longer
     * than 500 ms, because onPostExecute removes the pending callback and updateVisibility hides
     * the indicator.
     */
    private void loadSongs() {
        if (loadTask != null) {
            // cancel(true) sets the cancelled flag that doInBackground checks per row and that
            // onPostExecute checks before delivering.
            loadTask.cancel(true);
        }

        handler.removeCallbacksAndMessages(null);
        mNoDataText.setVisibility(View.GONE);

        loadTask = new MediaLoadTask(requireContext());
        loadTask.execute();
        handler.postDelayed(() -> showProgress(), 500L);
    }

    private void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Always hides the progress indicator, then shows either the list or the permission prompt
     * depending on hasAudioAccess.
     */
    private void updateVisibility() {
        mProgress.setVisibility(View.INVISIBLE);
        if (hasAudioAccess()) {
            mList.setVisibility(View.VISIBLE);
            mNoStoragePermission.setVisibility(View.INVISIBLE);
        } else {
            mList.setVisibility(View.INVISIBLE);
            mNoStoragePermission.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStoragePermissionGranted() {
        // Retries the export for the current selection once storage permission has been granted.
        exportSelected();
    }

    @OnClick(R.id.permission_button)
    void onPermissionButtonClick() {
        // Wired in MusicFragment_ViewBinding through a debounced click listener.
        observeAudioAccessResult();
    }

    @Override
    protected void onBackupFinished() {
        // Finishing the mode triggers onDestroyActionMode, which clears the selection.
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // ButterKnife.bind must run before setupList, because setupList uses mList.
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        ButterKnife.bind(this, view);
        onBackupPrepared();
        setupList();
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onDestroy() {
        // Cancels the load and any pending progress callback so neither touches views after the
        // fragment is destroyed.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_svg, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) searchItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Applies the typed text as the list filter.
            @Override
            public boolean onQueryTextChange(String text) {
                // The text is stored even before loading, so the first delivery already applies
                // it.
                filterText = text;
                if (loaded) {
                    refreshList(false);
                }
                // Returning false leaves the default SearchView handling in place.
                return false;
            }

            // Closes the search field.
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                }
                searchItem.collapseActionView();
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected String getLogTag() {
        return LOG_TAG;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The sort item opens the dialog; every other item is passed to the superclass.
        if (itemId == R.id.action_sort) {
            showSortDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupList() {
        mList.setLayoutManager(new LinearLayoutManager(requireContext()));
        mList.setHasFixedSize(true);

        // The adapter receives visibleItems itself, so refreshList only needs
        // notifyDataSetChanged.
        adapter = new MusicAdapter(requireContext(), visibleItems, new MusicAdapter.MusicActionListener() {
            @Override
            public void onItemClick(MusicItem item) {
                // Any exception while creating or showing the dialog is ignored, and the tap then
                // does nothing.
                try {
                    FileActionDialog dialog = FileActionDialog.newInstance(item);
                    dialog.show(getChildFragmentManager(), null);
                } catch (Exception ignored) {}
            }

            @Override
            public void onItemLongClick(MusicItem item) {
                // A long press makes the tapped track the only selection, and the title "1"
                // matches that count.
                if (adapter != null) {
                    adapter.clearSelection();
                    adapter.addSelectedTrack(item);
                    actionMode = getMainActivity().startSupportActionMode(actionModeCallback);
                    if (actionMode != null) {
                        actionMode.setTitle("1");
                    }
                }
            }

            @Override
            public void onSelectionChanged(MusicItem item) {
                if (adapter != null) {
                    // Runs after each selection toggle; the count shown in the title is read back
                    // from the adapter.
                    int selectedSize = adapter.getSelectedTracks().size();
                    // When the last track is deselected, finish() is called instead of showing a count
                    // of zero.
                    if (selectedSize == 0) {
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                    } else if (actionMode != null) {
                        actionMode.setTitle(String.valueOf(selectedSize));
                    }
                }
            }
        });

        mList.setAdapter(adapter);
    }

    private void exportSelected() {
        List<MusicItem> selectedItems = adapter.getSelectedTracks();
        // Hands startExport a copy of the selection rather than the adapter's list.
        startExport(new ArrayList<>(selectedItems));
    }

    /**
     * Premium users skip the size limit. For others, for example, three 40 MiB tracks total
     * 125829120 bytes, which reaches the limit, so a warning is shown and nothing is shared.
     */
    private void shareSelectedFiles() {
        List<MusicItem> musicItems = adapter.getSelectedTracks();
        if (!PremiumFacade.isPremium()) {
            long totolSize = 0;
            for (final MusicItem item : musicItems) {
                // The sum is kept in a long, so many large files add up without int overflow.
                totolSize += item.getSize();
            }

            // 100 MB
            if (totolSize >= 104857600L) {
                showLargeSizeWarning();
                return;
            }
        }

        // A copy is passed, so selection changes while the task runs don't affect the share.
        new ShareTask(requireContext(), new ArrayList<>(musicItems)).execute();
    }

    /**
     * Builds the share intent off the main thread and shows the chooser or an error toast on the
     * main thread. Any exception is stored in error and reported in onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private class ShareTask extends AsyncTask<Void, Object, Void> {

        final Context context;
        final List<MusicItem> items;

        private String chooserTitle;
        private Intent shareIntent;
        private Exception error;

        ShareTask(Context context, List<MusicItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A single item uses its own name in the chooser title; several items use a
                // generic title.
                final String title = items.size() == 1
                        ? getString(R.string.app_share_file_item_title, items.get(0).getName())
                        : getString(R.string.app_share_file);

                final ArrayList<Uri> uris = new ArrayList<>();
                for (MusicItem item : items) {
                    uris.add(item.getUri());
                }

                // One URI uses ACTION_SEND with a single EXTRA_STREAM; more URIs use
                // ACTION_SEND_MULTIPLE with an ArrayList extra.
                final Intent intent = new Intent(uris.size() == 1
                        ? Intent.ACTION_SEND
                        : Intent.ACTION_SEND_MULTIPLE);
                intent.setType("audio/*");

                if (uris.size() == 1) {
                    intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                } else {
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                }

                // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the content URIs.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                chooserTitle = title;
                shareIntent = intent;
            } catch (Exception e) {
                error = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (!isAdded() || isDetached() || isRemoving()) {
                return;
            }

            // Selection mode ends whether the share succeeded or failed.
            if (actionMode != null) {
                actionMode.finish();
            }

            if (error != null) {
                final String message = getString(R.string.file_manager_menu_share_failure,
                        error.getMessage());
                Log.e(LOG_TAG, message, error);
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            } else {
                // The chooser is started only while the fragment still has an activity.
                if (getActivity() != null) {
                    startActivity(Intent.createChooser(shareIntent, chooserTitle));
                }
            }
        }
    }

    @Override
    public void onPlayRequested(MusicItem item) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(item.getUri(), "audio/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            PremiumFacade.restorePurchases();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(requireContext(), R.string.file_manager_menu_open_failure, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackupRequested(MusicItem item) {
        adapter.clearSelection();
        adapter.addSelectedTrack(item);
        exportSelected();
    }

    @Override
    public void onSendRequested(MusicItem item) {
        adapter.clearSelection();
        adapter.addSelectedTrack(item);
        shareSelectedFiles();
    }

    @Override
    public void onDeleteRequested(MusicItem item) {
        adapter.clearSelection();
        adapter.addSelectedTrack(item);
        confirmDelete();
    }

    /**
     * On R and later the system dialog does the confirming, so no app dialog is shown. Older
     * versions pick a plural or singular message based on the selection size.
     */
    private void confirmDelete() {
        List<MusicItem> items = adapter.getSelectedTracks();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            List<Uri> uris = new ArrayList<>();
            for (MusicItem item : items) {
                uris.add(item.getUri());
            }
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(requireContext().getContentResolver(), uris);
            IntentSenderRequest request = new IntentSenderRequest.Builder(pendingIntent).build();
            deleteRequestLauncher.launch(request);
        } else if (items.size() > 1) {
            new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.dialog_delete_svg_files_msg)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.yes,
                            (dialog, which) -> onDeleteConfirmed(dialog, which))
                    .setNegativeButton(android.R.string.no, null).show();
        } else {
            new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.dialog_delete_svg_file_msg)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.yes,
                            (dialog, which) -> onSingleDeleteConfirmed(dialog, which))
                    .setNegativeButton(android.R.string.no, null).show();
        }
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        // Both confirmation dialogs lead to the same one-by-one delete.
        deleteItemsOneByOne();
    }

    private void onSingleDeleteConfirmed(DialogInterface dialog, int which) {
        deleteItemsOneByOne();
    }

    /**
     * Recursive delete. Each success removes the head of the list returned by getSelectedTracks
     * and recurses, and the recursion ends only when that list comes back empty.
     */
    private void deleteItemsOneByOne() {
        List<MusicItem> remaining = adapter.getSelectedTracks();

        if (remaining.size() == 0) {
            reloadAfterDelete();
            return;
        }

        MusicItem item = remaining.get(0);

        try {
            requireContext().getContentResolver().delete(
                    item.getUri(), null, null);

            remaining.remove(0);
            deleteItemsOneByOne();

        } catch (Exception e) {
            // On Q and later, a RecoverableSecurityException carries a consent intent. The head
            // item was not removed, so after RESULT_OK the same item is tried again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (e instanceof RecoverableSecurityException) {
                    IntentSender sender =
                            ((RecoverableSecurityException) e).getUserAction()
                                    .getActionIntent().getIntentSender();
                    IntentSenderRequest request =
                            new IntentSenderRequest.Builder(sender).build();
                    recoverableDeleteLauncher.launch(request);

                    return;
                }
            }

            // Any other failure shows a toast for this item and reloads; the remaining selected
            // items are not tried.
            Toast.makeText(requireContext(),
                    getString(R.string.delete_failed, item.getName()),
                    Toast.LENGTH_SHORT).show();

            reloadAfterDelete();
        }
    }

    private void onRecoverableDeleteResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            deleteItemsOneByOne();
        } else {
            // A cancelled consent reloads without deleting the rest of the selection.
            reloadAfterDelete();
        }
    }

    private void onDeleteRequestResult(ActivityResult result) {
        // The result code is ignored; the reload shows whatever the system actually deleted.
        reloadAfterDelete();
    }

    private void reloadAfterDelete() {
        // Ending the mode clears the selection before the fresh load starts.
        if (actionMode != null) {
            actionMode.finish();
        }
        loadSongs();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded on every resume, so changes made outside the app show up.
        updateVisibility();
        // Loads only with audio access. refreshContent loads without this check.
        if (hasAudioAccess()) {
            loadSongs();
        }
    }

    /**
     * Preselects the radio buttons from the stored preferences; only the positive button saves a
     * choice.
     */
    private void showSortDialog() {
        final View view = getLayoutInflater().inflate(R.layout.sort_svg, null);

        final RadioButton radioButtonTypeName = view.findViewById(R.id.type_name);
        final RadioButton radioButtonTypeDate = view.findViewById(R.id.type_date);
        if (AppPreferences.getMusicSortBy() == 4) {
            radioButtonTypeDate.setChecked(true);
        } else {
            radioButtonTypeName.setChecked(true);
        }

        final RadioButton radioButtonOrderAsc = view.findViewById(R.id.order_asc);
        final RadioButton radioButtonOrderDesc = view.findViewById(R.id.order_desc);
        if (AppPreferences.getMusicOrder() == 1) {
            radioButtonOrderDesc.setChecked(true);
        } else {
            radioButtonOrderAsc.setChecked(true);
        }

        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.sort_by)
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> onSortConfirmed(radioButtonTypeDate, radioButtonOrderDesc, dialog, which))
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Writes 4 for date or 3 for name, and 1 for descending or 0 for ascending; refreshList reads
     * these same values. The list is re-sorted and scrolled to the top.
     */
    private void onSortConfirmed(RadioButton radioButtonTypeDate, RadioButton radioButtonOrderDesc, DialogInterface dialog, int which) {
        if (radioButtonTypeDate.isChecked()) {
            AppPreferences.setMusicSortBy(4);
        } else {
            AppPreferences.setMusicSortBy(3);
        }
        if (radioButtonOrderDesc.isChecked()) {
            AppPreferences.setMusicOrder(1);
        } else {
            AppPreferences.setMusicOrder(0);
        }

        if (loaded) {
            refreshList(true);
        }
    }

    /**
     * Queries MediaStore audio rows in the background and delivers them on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class MediaLoadTask extends AsyncTask<Void, Object, List<MusicItem>> {

        final Context context;

        MediaLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected List<MusicItem> doInBackground(Void... params) {
            List<MusicItem> tracks = new ArrayList<>();

            ContentResolver contentResolver = context.getContentResolver();
            Uri musicUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

            // Only the columns that MusicItem needs are requested.
            String[] projection = {
                    MediaStore.Audio.AudioColumns._ID,
                    MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                    MediaStore.Audio.AudioColumns.ARTIST,
                    MediaStore.Audio.AudioColumns.ALBUM_ID,
                    MediaStore.Audio.AudioColumns.DATE_MODIFIED,
                    MediaStore.Audio.AudioColumns.SIZE
            };

            // try-with-resources closes the cursor; a null cursor yields an empty list.
            try (Cursor cursor = contentResolver.query(musicUri, projection, null, null, null)) {
                if (cursor != null) {
                    int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID);
                    int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME);
                    int artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST);
                    int albumIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID);
                    int dateModColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATE_MODIFIED);
                    int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.SIZE);

                    // Stops early on cancellation. onPostExecute then drops the partial list.
                    while (cursor.getCount() > 0 && cursor.moveToNext() && !isCancelled()) {
                        long id = cursor.getLong(idColumn);
                        String name = cursor.getString(nameColumn);
                        String artist = cursor.getString(artistColumn);
                        long albumId = cursor.getLong(albumIdColumn);
                        // DATE_MODIFIED is stored in seconds and converted here to milliseconds,
                        // so 1000 becomes 1000000.
                        long dateMod = cursor.getLong(dateModColumn) * 1000;
                        long size = cursor.getLong(sizeColumn);

                        Uri contentUri = ContentUris.withAppendedId(musicUri, id);
                        Uri albumArtUri = ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
                        // A null display name becomes an empty string so filtering and sorting can
                        // call methods on it; artist is passed as read.
                        tracks.add(new MusicItem(name == null ? "" : name, contentUri, albumArtUri, artist, dateMod, size));
                    }
                }
            }

            return tracks;
        }

        @Override
        protected void onPostExecute(List<MusicItem> result) {
            // Drops the result if the fragment has left its activity or this task was cancelled by
            // a newer load.
            if (!isAdded() || isDetached() || isRemoving() || isCancelled()) {
                return;
            }
            // Removes the pending progress callback so the indicator cannot appear after the data
            // has arrived.
            handler.removeCallbacksAndMessages(null);
            deliverSongs(result);
        }
    }
}
