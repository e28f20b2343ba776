/*
 * Shows the device's MediaStore videos in a list that can be filtered, sorted and selected for
 * actions. LoadVideosTask reads all rows in the background and hands them to onVideosLoaded, which
 * stores them in videos. refreshList then rebuilds displayedVideos, the list the adapter draws, by
 * filtering on query, sorting by the stored preferences and, for non-premium users, inserting
 * cached native ads. A long click starts a contextual action mode over the adapter's selection,
 * and share, back up and delete all read that selection. Every delete path ends in
 * finishActionModeAndReload. A Handler shows the spinner only when a load takes more than 500 ms.
 */
package com.evmeria.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.RecoverableSecurityException;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.details.VideoSheet;
import app.utils.AppPreferences;
import app.utils.ContentType;
import app.utils.NativeAdCache;
import app.utils.PremiumFacade;

import com.evmeria.R;
import com.evmeria.adapters.VideosAdapter;
import com.evmeria.util.Vars;
import com.google.android.gms.ads.nativead.NativeAd;

import models.Video;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the device's videos from MediaStore, with search, sort, selection mode, and share,
 * back up and delete actions. Non-premium users also see native ads mixed into the list.
 */
public class VideosFragment extends BackupFragment implements VideoSheet.VideoActions {
    private static final String TAG = VideosFragment.class.getSimpleName();
    /**
     * The load currently in flight, kept so that a new load or onDestroy can cancel it first.
     */
    private LoadVideosTask loadTask;
    private VideosAdapter adapter;
    private ActionMode actionMode;
    /**
     * Full, unfiltered result of the last completed load. It is replaced wholesale by
     * onVideosLoaded and is never shown directly.
     */
    private List<Video> videos = new ArrayList<>();
    /**
     * Holds Video entries and NativeAd items, hence Object. The field is final and refreshList
     * only clears and refills it, so the instance passed to the adapter in setupList stays the one
     * being filled.
     */
    private final List<Object> displayedVideos = new ArrayList<>();
    /**
     * Current search text; empty means no filter. It starts empty so that refreshList's isEmpty
     * check works before any search.
     */
    private String query = "";
    /**
     * Becomes true after the first load finishes. Search and sort changes only refresh the list
     * after that, so they never show the no-data text before any data has arrived.
     */
    private boolean loaded;
    /**
     * Bound to the looper of the thread that constructs the fragment. It carries only the delayed
     * spinner callback, which is cleared when a load finishes, when a new one starts and in
     * onDestroy.
     */
    private final Handler handler = new Handler();
    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        // Runs whenever the bar closes, whether the user dismisses it, an action calls finish(),
        // or the selection becomes empty. While the fragment is attached it clears the reference
        // and the selection, leaves selection mode and re-enables the tabs.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (VideosFragment.this.isAdded() && !VideosFragment.this.isDetached() && !VideosFragment.this.isRemoving()) {
                VideosFragment.this.actionMode = null;
                VideosFragment.this.adapter.clearSelected();
                VideosFragment.this.adapter.setSelectionMode(false);
                VideosFragment.this.adapter.notifyDataSetChanged();
                VideosFragment.this.getMainActivity().setTabsEnabled(true);
            }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.videos_selection, menu);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // The mode is not finished here, so the selection is still intact when the action
            // reads it. Unknown items return false.
            switch (item.getItemId()) {
                case R.id.share: {
                    VideosFragment.this.shareSelected();
                    return true;
                }
                case R.id.move: {
                    VideosFragment.this.exportSelected();
                    return true;
                }
                case R.id.delete: {
                    VideosFragment.this.deleteSelected();
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Runs each time the mode is prepared, disabling the tabs and switching the adapter
            // into selection mode. Returning false reports that the menu is unchanged.
            VideosFragment.this.getMainActivity().setTabsEnabled(false);
            VideosFragment.this.adapter.setSelectionMode(true);
            VideosFragment.this.adapter.notifyDataSetChanged();
            return false;
        }
    };
    /**
     * Assigned by VideosFragment_ViewBinding when ButterKnife.bind runs in onCreateView.
     */
    @BindView(R.id.list)
    RecyclerView mList;
    @BindView(R.id.no_storage_permission)
    View mNoStoragePermission;
    @BindView(R.id.no_data_text)
    View mNoDataText;
    @BindView(R.id.progress)
    ProgressBar mProgress;

    /**
     * Builds the share intent in doInBackground and opens the chooser in onPostExecute. Any
     * exception is stored in error and reported as a toast on the main thread instead of being
     * thrown.
     */
    @SuppressLint("StaticFieldLeak")
    private class ShareVideosTask extends AsyncTask<Void, Object, Void> {
        private Intent intent;
        private String chooserTitle;
        private Exception error;
        final Context context;
        final List<Video> videos;

        ShareVideosTask(Context context, List<Video> videos) {
            this.context = context;
            this.videos = videos;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // With one video, for example clip.mp4, the title is share_video_description
                // formatted with clip.mp4, and ACTION_SEND carries a single EXTRA_STREAM Uri. With
                // three videos the title is the plural string, and ACTION_SEND_MULTIPLE carries a
                // list of three Uris.
                this.chooserTitle = this.videos.size() == 1 ? VideosFragment.this.getString(R.string.share_video_description, this.videos.get(0).getName()) : VideosFragment.this.getString(R.string.share_videos_description);
                ArrayList<Uri> uris = new ArrayList<>();
                for (Video video : this.videos) {
                    uris.add(video.getUri());
                }
                this.intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
                this.intent.setType("video/*");
                if (uris.size() == 1) {
                    this.intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                } else {
                    this.intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                }
                // The read grant lets the receiving app open the content Uris. setFlags replaces
                // any flags already set on the intent.
                this.intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                return null;
            } catch (Exception e) {
                this.error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(Void ignored) {
            // If the fragment has left, nothing happens. Otherwise the selection bar is closed
            // first, then either the error toast or the chooser is shown.
            if (VideosFragment.this.isAdded() && !VideosFragment.this.isDetached() && !VideosFragment.this.isRemoving()) {
                if (VideosFragment.this.actionMode != null) {
                    VideosFragment.this.actionMode.finish();
                }
                if (this.error != null) {
                    String message = VideosFragment.this.getString(R.string.error_occurred, this.error.getMessage());
                    Log.e(VideosFragment.TAG, message, this.error);
                    Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
                } else if (VideosFragment.this.getActivity() != null) {
                    VideosFragment.this.startActivity(Intent.createChooser(this.intent, this.chooserTitle));
                }
            }
        }
    }

    /**
     * Queries every MediaStore video row into Video objects off the main thread. The result
     * reaches the fragment only through onPostExecute.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadVideosTask extends AsyncTask<Void, Object, List<Video>> {
        final Context context;

        LoadVideosTask(Context context) {
            this.context = context;
        }

        @Override
        protected List<Video> doInBackground(Void... params) {
            List<Video> videos = new ArrayList<>();
            Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = new String[]{"_id", "_display_name", "date_modified", "duration", "_size"};
            // With no selection or sort order, all rows come back and the ordering is left to
            // refreshList.
            Cursor cursor = this.context.getContentResolver().query(collection, projection, null, null, null);
            if (cursor != null) {
                try {
                    int idColumn = cursor.getColumnIndexOrThrow("_id");
                    int nameColumn = cursor.getColumnIndexOrThrow("_display_name");
                    int dateColumn = cursor.getColumnIndexOrThrow("date_modified");
                    int durationColumn = cursor.getColumnIndexOrThrow("duration");
                    int sizeColumn = cursor.getColumnIndexOrThrow("_size");
                    // The loop stops on an empty cursor, after the last row, or once the task is
                    // cancelled. A superseded load therefore ends early, and its partial list is
                    // never applied.
                    while (true) {
                        if (cursor.getCount() <= 0) {
                            break;
                        }
                        if (!cursor.moveToNext() || isCancelled()) {
                            break;
                        }
                        long id = cursor.getLong(idColumn);
                        String name = cursor.getString(nameColumn);
                        // MediaStore stores date_modified in seconds; for example, 1,700,000,000
                        // becomes 1,700,000,000,000 ms.
                        long millis = cursor.getLong(dateColumn) * 1000;
                        int duration = cursor.getInt(durationColumn);
                        long size = cursor.getLong(sizeColumn);
                        Uri uri = ContentUris.withAppendedId(collection, id);
                        // refreshList calls toLowerCase and compareToIgnoreCase on names, and both
                        // would throw on null.
                        if (name == null) {
                            name = "";
                        }
                        videos.add(new Video(name, uri, millis, duration, size));
                    }
                } catch (Throwable th) {
                    try {
                        cursor.close();
                    } catch (Throwable closeError) {
                        th.addSuppressed(closeError);
                    }
                    throw th;
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            return videos;
        }

        @Override
        protected void onPostExecute(List<Video> list) {
            // Cancelled or detached results are dropped. Removing handler messages cancels the
            // spinner callback if the load finished within 500 ms.
            if (VideosFragment.this.isAdded() && !VideosFragment.this.isDetached() && !VideosFragment.this.isRemoving() && !isCancelled()) {
                VideosFragment.this.handler.removeCallbacksAndMessages(null);
                VideosFragment.this.onVideosLoaded(list);
            }
        }
    }

    /**
     * updatePermissionState also hides the spinner. The list is rebuilt without scrolling so that
     * the user's position is kept.
     */
    private void onVideosLoaded(List<Video> list) {
        this.videos = list;
        this.loaded = true;
        updatePermissionState();
        refreshList(false);
    }

    public static VideosFragment newInstance() {
        return new VideosFragment();
    }

    @Override
    protected void onStoragePermissionGranted() {
        // Called after storage permission is granted, to resume the back up action that needed
        // it.
        exportSelected();
    }

    /**
     * Refreshes the permission views and starts a new load, which cancels any load still running.
     */
    @Override
    protected void refreshContent() {
        updatePermissionState();
        loadVideos();
    }

    /**
     * Closing the bar also clears the selection through actionModeCallback.
     */
    @Override
    protected void onBackupFinished() {
        if (this.actionMode != null) {
            this.actionMode.finish();
        }
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public void play(Video video) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(video.getUri(), "video/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
            PremiumFacade.restorePurchases();
        } catch (ActivityNotFoundException unused) {
            Toast.makeText(requireContext(), R.string.error_activity_not_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Single-item actions from the details sheet reuse the selection-based paths by making the
     * given video the only selected item.
     */
    @Override
    public void backup(Video video) {
        this.adapter.clearSelected();
        this.adapter.addSelected(video);
        exportSelected();
    }

    @Override
    public void send(Video video) {
        this.adapter.clearSelected();
        this.adapter.addSelected(video);
        shareSelected();
    }

    @Override
    public void delete(Video video) {
        this.adapter.clearSelected();
        this.adapter.addSelected(video);
        deleteSelected();
    }

    /**
     * Each text change stores the query and, once data is loaded, refilters the list at once.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.videos, menu);
        final MenuItem searchItem = menu.findItem(R.id.search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                VideosFragment.this.query = newText;
                if (VideosFragment.this.loaded) {
                    VideosFragment.this.refreshList(false);
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String submittedQuery) {
                // Submitting closes the search field, which empties it, so the full list shows
                // again.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos, container, false);
        // Views must be bound before onBackupPrepared and setupList, because both use the bound
        // fields.
        ButterKnife.bind(this, view);
        onBackupPrepared();
        setupList();
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Cancelling the load keeps its result from reaching a destroyed fragment. Removing the
     * messages drops the pending spinner callback, which touches the bound views.
     */
    @Override
    public void onDestroy() {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
        this.handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.sort) {
            return super.onOptionsItemSelected(item);
        }
        showSortDialog();
        return true;
    }

    /**
     * Reached through the binding class's debouncing listener, so rapid repeated taps on the
     * permission button produce one call.
     */
    @OnClick(R.id.button_permission)
    void onPermissionButtonClick() {
        observeVideoAccessResult();
    }

    /**
     * Runs on every return to the fragment, so the list reloads each time access exists. Without
     * access the notice is shown and no query is made.
     */
    @Override
    public void onResume() {
        super.onResume();
        updatePermissionState();
        if (hasVideoAccess()) {
            loadVideos();
        }
    }

    /**
     * When scrollToTop is true the list scrolls to the top afterwards, which is used when the sort
     * order changes.
     */
    private void refreshList(boolean scrollToTop) {
        // The list is rebuilt from scratch on each call by filtering, sorting and then inserting
        // ads, so ads never carry over from a previous build.
        this.displayedVideos.clear();
        // Case-insensitive substring match: the query "Trip" matches "summer_trip.mp4" but not
        // "tr-ip.mp4".
        if (!this.query.isEmpty()) {
            String lowerQuery = this.query.toLowerCase();
            for (Video video : this.videos) {
                if (video.getName().toLowerCase().contains(lowerQuery)) {
                    this.displayedVideos.add(video);
                }
            }
        } else {
            this.displayedVideos.addAll(this.videos);
        }
        // When nothing matches, sorting and ads are skipped and the list stays empty.
        if (this.displayedVideos.size() > 0) {
            int videosSortBy = AppPreferences.getVideosSortBy();
            int videosOrder = AppPreferences.getVideosOrder();
            // Order 1 means descending, and direction -1 flips every comparison. Sort-by 4 is the
            // date choice written by showSortDialog; any other value sorts by name.
            int direction = videosOrder == 1 ? -1 : 1;
            if (videosSortBy == 4) {
                // Sorting happens before any ad is inserted, so the comparators only ever see
                // Video objects and the casts hold.
                Collections.sort(this.displayedVideos, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return direction * Long.compare(((Video) lhs).getDateModified(), ((Video) rhs).getDateModified());
                    }
                });
            } else {
                Collections.sort(this.displayedVideos, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return direction * ((Video) lhs).getName().compareToIgnoreCase(((Video) rhs).getName());
                    }
                });
            }
            if (!PremiumFacade.isPremium()) {
                // Place a native ad at position 2 and then after every 12 entries
                List<NativeAd> ads = NativeAdCache.get(ContentType.VIDEOS.toString()).getAds();
                // The insert index is checked against the size of the list as it grows. With 2
                // videos no ad is placed, since 2 is not below 2. With 3 videos the first ad goes
                // between the second and third video. Ads already inserted count toward later
                // indices, so NATIVE_ADS_OFFSET minus one videos separate consecutive ads. Ads
                // also stop when the cache runs out.
                for (int i = 0; i * Vars.NATIVE_ADS_OFFSET + 2 < this.displayedVideos.size() && i < ads.size(); i++) {
                    this.displayedVideos.add((i * Vars.NATIVE_ADS_OFFSET) + 2, ads.get(i));
                }
            }
        }
        this.adapter.refreshSelected();
        this.adapter.notifyDataSetChanged();
        if (scrollToTop) {
            this.mList.scrollToPosition(0);
        }
        // loadVideos hides this text while loading, so it appears only after a load or refresh
        // finds nothing.
        this.mNoDataText.setVisibility(this.displayedVideos.size() > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * The adapter draws displayedVideos. A click opens the details sheet, a long click starts
     * selection with that video, and selection changes keep the bar's title equal to the selected
     * count.
     */
    private void setupList() {
        this.mList.setLayoutManager(new LinearLayoutManager(requireContext()));
        this.mList.setHasFixedSize(true);
        this.adapter = new VideosAdapter(requireContext(), this.displayedVideos, new VideosAdapter.VideoActionListener() {
            @Override
            public void onVideoClick(Video video) {
                try {
                    VideoSheet.newInstance(video).show(VideosFragment.this.getChildFragmentManager(), null);
                } catch (Exception unused) {
                }
            }

            @Override
            public void onVideoLongClick(Video video) {
                if (VideosFragment.this.adapter != null) {
                    VideosFragment.this.adapter.clearSelected();
                    VideosFragment.this.adapter.addSelected(video);
                    // startSupportActionMode can return null, so the title is set only when a mode
                    // actually started.
                    VideosFragment.this.actionMode = VideosFragment.this.getMainActivity().startSupportActionMode(VideosFragment.this.actionModeCallback);
                    if (VideosFragment.this.actionMode != null) {
                        VideosFragment.this.actionMode.setTitle("1");
                    }
                }
            }

            @Override
            public void onVideoSelectionChanged(Video video) {
                if (VideosFragment.this.adapter != null) {
                    int size = VideosFragment.this.adapter.getSelected().size();
                    // When the last item is deselected the mode ends, and its destroy callback
                    // leaves selection mode.
                    if (size == 0) {
                        if (VideosFragment.this.actionMode != null) {
                            VideosFragment.this.actionMode.finish();
                        }
                    } else if (VideosFragment.this.actionMode != null) {
                        VideosFragment.this.actionMode.setTitle(String.valueOf(size));
                    }
                }
            }
        });
        this.mList.setAdapter(this.adapter);
    }

    /**
     * The spinner is always hidden here. INVISIBLE, unlike GONE, keeps the hidden view's layout
     * space.
     */
    private void updatePermissionState() {
        this.mProgress.setVisibility(View.INVISIBLE);
        if (hasVideoAccess()) {
            this.mList.setVisibility(View.VISIBLE);
            this.mNoStoragePermission.setVisibility(View.INVISIBLE);
            return;
        }
        this.mList.setVisibility(View.INVISIBLE);
        this.mNoStoragePermission.setVisibility(View.VISIBLE);
    }

    /**
     * Only one load runs at a time. The previous task is cancelled with interruption, and its
     * spinner callback is dropped before the new task starts. Loads that finish within 500 ms
     * never show the spinner, because onPostExecute removes the callback.
     */
    private void loadVideos() {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
        }
        this.handler.removeCallbacksAndMessages(null);
        this.mNoDataText.setVisibility(View.GONE);
        this.loadTask = new LoadVideosTask(requireContext());
        this.loadTask.execute();
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                VideosFragment.this.showProgress();
            }
        }, 500);
    }

    /**
     * For non-premium users, a combined size of 104857600 bytes (100 MiB) or more shows a warning
     * and shares nothing. For example, two 60 MiB videos total 120 MiB and are blocked. Premium
     * users skip the check.
     */
    private void shareSelected() {
        List<Video> selected = this.adapter.getSelected();
        long j = 0;
        if (!PremiumFacade.isPremium()) {
            for (Video size : selected) {
                j += size.getSize();
            }
            if (j >= 104857600) {
                showLargeSizeWarning();
                return;
            }
        }
        // A copy is passed, so selection changes while the task runs don't affect the share.
        new ShareVideosTask(requireContext(), new ArrayList<>(selected)).execute(new Void[0]);
    }

    /**
     * The radios are pre-checked from the stored preferences. Both preferences are written only on
     * the positive button: date is stored as 4, name as 3, descending as 1 and ascending as 0. If
     * data is loaded the list is then re-sorted and scrolled to the top. Cancelling changes
     * nothing.
     */
    private void showSortDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_videos_sort_options, null);
        final RadioButton nameButton = dialogView.findViewById(R.id.sort_name);
        final RadioButton dateButton = dialogView.findViewById(R.id.sort_date_modified);
        if (AppPreferences.getVideosSortBy() == 4) {
            dateButton.setChecked(true);
        } else {
            nameButton.setChecked(true);
        }
        final RadioButton ascButton = dialogView.findViewById(R.id.order_ascending);
        final RadioButton descButton = dialogView.findViewById(R.id.order_descending);
        if (AppPreferences.getVideosOrder() == 1) {
            descButton.setChecked(true);
        } else {
            ascButton.setChecked(true);
        }
        new AlertDialog.Builder(requireContext())
            .setTitle(R.string.sort_by_title)
            .setView(dialogView)
            .setCancelable(true)
            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (dateButton.isChecked()) {
                        AppPreferences.setVideosSortBy(4);
                    } else {
                        AppPreferences.setVideosSortBy(3);
                    }
                    if (descButton.isChecked()) {
                        AppPreferences.setVideosOrder(1);
                    } else {
                        AppPreferences.setVideosOrder(0);
                    }
                    if (VideosFragment.this.loaded) {
                        VideosFragment.this.refreshList(true);
                    }
                }
            })
            .setNegativeButton(android.R.string.no, null)
            .show();
    }

    private void exportSelected() {
        List<Video> selected = this.adapter.getSelected();
        // Passes a copy, so later changes to the selection do not alter the list handed to
        // startExport.
        startExport(new ArrayList<>(selected));
    }

    /**
     * On Android 11 (R) and later, one system consent dialog covers every selected Uri, and the
     * system deletes them if the user approves. Earlier versions confirm in the app, with plural
     * or singular text chosen by count, and then delete one video at a time.
     */
    private void deleteSelected() {
        List<Video> selected = this.adapter.getSelected();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            List<Uri> uris = new ArrayList<>();
            for (Video video : selected) {
                uris.add(video.getUri());
            }
            this.deleteRequestLauncher.launch(new IntentSenderRequest.Builder(MediaStore.createDeleteRequest(requireContext().getContentResolver(), uris)).build());
        } else if (selected.size() > 1) {
            new AlertDialog.Builder(requireContext())
                .setMessage(R.string.dialog_delete_videos)
                .setCancelable(true)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        VideosFragment.this.onConfirmDeleteAll(dialogInterface, i);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
        } else {
            new AlertDialog.Builder(requireContext())
                .setMessage(R.string.dialog_delete_video)
                .setCancelable(true)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        VideosFragment.this.onConfirmDeleteSingle(dialogInterface, i);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
        }
    }

    /**
     * Both confirmations start the same sequential delete.
     */
    private void onConfirmDeleteAll(DialogInterface dialogInterface, int i) {
        deleteNextVideo();
    }

    private void onConfirmDeleteSingle(DialogInterface dialogInterface, int i) {
        deleteNextVideo();
    }

    private void showProgress() {
        this.mProgress.setVisibility(View.VISIBLE);
    }

    // Deletes the selected videos one at a time; on Android 10+ a recoverable
    // security error asks the user for consent and resumes after the result.
    private void deleteNextVideo() {
        // Each successful delete removes the head of the list getSelected returned and recurses,
        // so the recursion depth equals the number of videos deleted. An empty list ends the run.
        List<Video> selected = this.adapter.getSelected();
        if (selected.size() == 0) {
            finishActionModeAndReload();
            return;
        }
        Video video = selected.get(0);
        try {
            requireContext().getContentResolver().delete(video.getUri(), null, null);
            selected.remove(0);
            deleteNextVideo();
        } catch (Exception e) {
            // Below Android 10 (Q) any failure stops the run: a toast names the video, the mode
            // ends and the list reloads, and later videos are left undeleted.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                Toast.makeText(requireContext(), getString(R.string.error_delete_file, video.getName()), Toast.LENGTH_SHORT).show();
                finishActionModeAndReload();
            } else if (e instanceof RecoverableSecurityException) {
                // On Q and later, a RecoverableSecurityException launches the system consent
                // prompt. onDeleteResult retries this same video if the user approves and ends the
                // run otherwise.
                this.recoverableDeleteLauncher.launch(new IntentSenderRequest.Builder(((RecoverableSecurityException) e).getUserAction().getActionIntent().getIntentSender()).build());
            } else {
                Toast.makeText(requireContext(), getString(R.string.error_delete_file, video.getName()), Toast.LENGTH_SHORT).show();
                finishActionModeAndReload();
            }
        }
    }

    /**
     * registerForActivityResult must be called before the fragment is created, so both launchers
     * are field initializers. This one receives the result of the Android 11+ batch request, and
     * any outcome just reloads.
     */
    ActivityResultLauncher<IntentSenderRequest> deleteRequestLauncher =
            registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> onDeleteRequestResult(result));

    /**
     * Receives the result of a per-file consent prompt launched by deleteNextVideo.
     */
    ActivityResultLauncher<IntentSenderRequest> recoverableDeleteLauncher =
            registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), result -> onDeleteResult(result));

    private void onDeleteResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            deleteNextVideo();
        } else {
            finishActionModeAndReload();
        }
    }

    private void onDeleteRequestResult(ActivityResult activityResult) {
        finishActionModeAndReload();
    }

    /**
     * Shared end of every delete path. Closing the bar clears the selection through its callback,
     * and reloading from MediaStore removes deleted videos from the list.
     */
    private void finishActionModeAndReload() {
        if (this.actionMode != null) {
            this.actionMode.finish();
        }
        loadVideos();
    }
}
