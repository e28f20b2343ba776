/*
 * Lists the device's images from MediaStore in a grid grouped by calendar day, and lets the user
 * open, share, export or delete single photos or whole day groups. LoadTask queries the image
 * collection in the background, onPhotosLoaded stores the result, and updateList rebuilds the
 * shared items list the adapter renders. That list holds the sorted photos, a PhotoAlbum header
 * before each day and, for non-premium users, cached native ads between some groups. Selection
 * lives in the adapter: long clicks start an action mode whose menu routes to delete, share or
 * export, and ending that mode clears the selection and re-enables tabs. Deleting uses a system
 * delete request on Android R and later, and a confirm dialog with one-by-one deletes before that;
 * both paths end with a reload.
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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evmeria.R;
import com.evmeria.adapters.PhotosAdapter;
import models.Photo;
import models.PhotoAlbum;
import com.google.android.gms.ads.nativead.NativeAd;

import app.details.GroupDetailsDialog;
import app.details.PhotoSheet;

import app.utils.AppPreferences;
import app.utils.ContentType;
import app.utils.DateUtils;
import app.utils.NativeAdCache;
import app.utils.PremiumFacade;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class PhotosFragment extends BackupFragment implements PhotoSheet.PhotoActions, GroupDetailsDialog.GroupActions {

    private static final String TAG = PhotosFragment.class.getSimpleName();

    /**
     * ButterKnife fills these views in onCreateView, so they are usable only after the view is
     * created.
     */
    @BindView(R.id.progress) ProgressBar mProgress;
    @BindView(R.id.list) RecyclerView mList;
    @BindView(R.id.no_data_text) View mNoDataText;
    @BindView(R.id.no_storage_permission) View mNoStoragePermission;

    /**
     * An inner, non-static task, so it can call isAdded and onPhotosLoaded on the fragment; it
     * keeps the fragment and the given context until it ends.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadTask extends AsyncTask<Void, Object, List<Photo>> {

        final Context context;

        LoadTask(Context context) {
            super();

            this.context = context;
        }

        @Override
        protected List<Photo> doInBackground(Void... params) {

            List<Photo> items = new ArrayList<>();

            ContentResolver resolver = context.getContentResolver();
            String[] projection = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.ImageColumns.DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED,
                    MediaStore.Images.ImageColumns.SIZE
            };
            Uri collectionUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            // With no selection and no sort order the query returns every image row, so ordering
            // is left to updateList; try-with-resources closes the cursor even if a column lookup
            // throws.
            try (Cursor cursor = resolver.query(collectionUri, projection, null, null, null)) {

                if (cursor != null) {

                    int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                    int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                    int dateColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED);
                    int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);

                    // The count check stops an empty cursor at once. isCancelled is checked on
                    // every row, so cancel(true) from loadPhotos or onDestroy cuts a long scan
                    // short.
                    while (cursor.getCount() > 0 && cursor.moveToNext()) {
                        if (isCancelled()) {
                            break;
                        }

                        long id = cursor.getLong(idColumn);
                        String name = cursor.getString(nameColumn);
                        // DATE_MODIFIED is stored in seconds and the rest of the code works in
                        // milliseconds, so a stored 90 becomes 90000.
                        long date = cursor.getLong(dateColumn) * 1000;
                        long size = cursor.getLong(sizeColumn);

                        // A null display name becomes empty, so share titles and delete toasts
                        // later get a string from getName.
                        if (name == null) {
                            name = "";
                        }
                        // The per-row content URI is the one later used to view, share and delete
                        // the image.
                        Uri contentUri = ContentUris.withAppendedId(collectionUri, id);

                        items.add(new Photo(name, contentUri, date, size));
                    }
                }
            }

            return items;
        }

        @Override
        protected void onPostExecute(List<Photo> results) {
            // Results are dropped when the fragment has left its host or the task was cancelled,
            // so a stale load can't overwrite a newer one or touch views that are gone.
            if (isAdded() && !isDetached() && !isRemoving() && !isCancelled()) {

                // Removes the showProgress posted by loadPhotos before it fires, so a load under
                // 500 ms never shows the spinner.
                handler.removeCallbacksAndMessages(null);
                onPhotosLoaded(results);
            }
        }
    }

    /**
     * Builds the share intent off the main thread and shows the chooser in onPostExecute; any
     * exception is kept in error and reported with a toast instead.
     */
    @SuppressLint("StaticFieldLeak")
    private class ShareTask extends AsyncTask<Void, Object, Void> {

        final Context context;
        final List<Photo> photos;
        private String title;
        private Intent intent;
        private Exception error;

        ShareTask(Context context, List<Photo> photos) {
            super();

            this.context = context;
            this.photos = photos;
        }

        @Override
        protected Void doInBackground(Void... e) {
            try {
                String title;
                // One photo gets a title built from its name; two or more get a generic title.
                if (photos.size() == 1) {
                    title = getString(R.string.share_template, photos.get(0).getName());
                } else {
                    title = getString(R.string.share_photos);
                }

                ArrayList<Uri> uris = new ArrayList<>();
                for (Photo photo : photos) {
                    uris.add(photo.getUri());
                }

                String action;
                // A single Uri goes out as ACTION_SEND with one EXTRA_STREAM, and several go out
                // as ACTION_SEND_MULTIPLE with an ArrayList, the shape each action expects.
                if (uris.size() == 1) {
                    action = Intent.ACTION_SEND;
                } else {
                    action = Intent.ACTION_SEND_MULTIPLE;
                }
                Intent intent = new Intent(action);
                intent.setType("image/*");

                if (uris.size() == 1) {
                    intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
                } else {
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                }

                // The two flags are separate bits, so adding them gives the same value as OR-ing
                // them; the read grant lets the chosen app open the content URIs.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION + Intent.FLAG_ACTIVITY_NO_HISTORY);

                // The fields are set only after the whole intent is built, so on failure intent
                // stays null and only error is set.
                this.title = title;
                this.intent = intent;
            } catch (Exception ex) {
                this.error = ex;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (isAdded() && !isDetached() && !isRemoving()) {

                // Ends any action mode whether or not the share worked, and onDestroyActionMode
                // then clears the selection.
                if (actionMode != null) {
                    actionMode.finish();
                }

                if (error != null) {

                    String message = getString(R.string.error_template, error.getMessage());
                    Log.e(TAG, message, error);
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                } else if (getActivity() != null) {
                    startActivity(Intent.createChooser(intent, title));
                }
            }
        }
    }

    public static PhotosFragment newInstance() {
        return new PhotosFragment();
    }

    /**
     * Created in setupList and null until the view exists; it holds the selection that share,
     * export and delete all read.
     */
    private PhotosAdapter adapter;
    /**
     * Non-null while the selection action mode is showing. The long-click handlers set it and
     * onDestroyActionMode clears it.
     */
    private ActionMode actionMode;
    private LoadTask loadTask;
    /**
     * Stays false until the first load is delivered, so a sort change before that does not rebuild
     * an empty list.
     */
    private boolean dataLoaded;
    /**
     * The raw photos from the last load; updateList copies them into items so that rebuilding
     * never loses them.
     */
    private List<Photo> loadedPhotos = new ArrayList<>();

    /**
     * The very list handed to PhotosAdapter, so it is final and is cleared and refilled in place
     * rather than replaced.
     */
    private final List<Object> items = new ArrayList<>();

    /**
     * Used only for the delayed spinner; removeCallbacksAndMessages(null) drops everything posted
     * to it.
     */
    private final Handler handler = new Handler();

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater()
                    .inflate(R.menu.photos_item_action, menu);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Tabs are disabled and the adapter enters selection mode while the mode is active;
            // returning false says the menu was not changed.
            getMainActivity().setTabsEnabled(false);

            adapter.setSelectionMode(true);
            adapter.notifyDataSetChanged();

            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Each action works on adapter.getSelected(). Delete leaves the mode open; the delete
            // path finishes it when it ends.
            switch (item.getItemId()) {
                case R.id.action_delete:
                    confirmDelete();
                    return true;
                case R.id.action_share:
                    shareSelectedPhotos();
                    return true;
                case R.id.action_export:
                    exportSelected();
                    return true;
            }

            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // While the fragment is leaving, this returns before clearing actionMode, the
            // adapter's selection or the tab state.
            if (!isAdded() || isDetached() || isRemoving()) {
                return;
            }

            actionMode = null;

            adapter.clearSelected();
            adapter.setSelectionMode(false);
            adapter.notifyDataSetChanged();

            getMainActivity().setTabsEnabled(true);
        }
    };

    /**
     * dataLoaded is set before the rebuild, so onSortChosen can rebuild from here on.
     */
    private void onPhotosLoaded(List<Photo> items) {
        loadedPhotos = items;
        dataLoaded = true;

        updateVisibility();
        updateList(false);
    }

    private void loadPhotos() {

        // Cancelling the previous task means only the newest load reaches onPhotosLoaded, since a
        // cancelled AsyncTask skips onPostExecute.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        handler.removeCallbacksAndMessages(null);
        mNoDataText.setVisibility(View.GONE);

        loadTask = new LoadTask(requireContext());
        loadTask.execute();

        // The spinner appears only if loading takes longer than 500 ms; a load finishing at 300 ms
        // removes this callback first.
        handler.postDelayed(this::showProgress, 500);
    }

    private void updateList(boolean scrollToTop) {
        // Rebuilt from loadedPhotos every time, so headers and ads from the previous build are
        // thrown away.
        items.clear();
        items.addAll(loadedPhotos);

        if (items.size() > 0) {
            // sort order 5 lists the newest photos first
            int direction;
            if (AppPreferences.getPhotosSortBy() == 5) {
                direction = -1;
            } else {
                direction = 1;
            }

            // The lambda captures direction, so it must stay effectively final and be assigned exactly
            // once in the branch above. Long.compare keeps large millisecond values from overflowing,
            // as a subtraction could.
            Collections.sort(items, (l, r) -> direction * Long.compare(((Photo) l).getDate(), ((Photo) r).getDate()));

            // Ads come from a cache shared under the PHOTOS content type, and there may be fewer
            // ads than groups.
            List<NativeAd> ads = NativeAdCache.get(ContentType.PHOTOS.toString()).getAds();
            int scroll = 0;
            int groups = 0;
            PhotoAlbum currentAlbum = null;
            List<Photo> albumPhotos = new ArrayList<>();
            // items grows while the loop runs. Each insertion at i pushes the current photo one
            // place right, so i is raised after each one to keep pointing at currentPhoto.
            for (int i = 0; i < items.size(); i++) {
                Photo currentPhoto = (Photo) items.get(i);

                // A new day group starts when the photo falls on another calendar day than the
                // current group. Ascending order opens a group once the photo's start-of-day is
                // after the group's. Descending order opens one once a photo is before the group's
                // start-of-day. The group start is always truncated to midnight, so each group
                // covers one calendar day, however long that day is on the clock.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(currentPhoto.getDate());
                DateUtils.startOfDay(calendar);
                if (currentAlbum == null ||
                        AppPreferences.getPhotosSortBy() != 5 && currentAlbum.getDate() < calendar.getTimeInMillis() ||
                        AppPreferences.getPhotosSortBy() == 5 && currentPhoto.getDate() < currentAlbum.getDate()) {

                    // Ad number scroll goes in once groups reaches 12*scroll+2. Traced: with two
                    // groups opened the first ad goes before the third header; the second needs 14
                    // groups, so it lands before the fifteenth; insertion stops when the ads run
                    // out or the user is premium.
                    if (items.size() > 0 && !PremiumFacade.isPremium() &&
                            12 * scroll + 2 <= groups && scroll < ads.size()) {

                        // The ad goes at i, before the new header, so it sits between the previous
                        // day's photos and the next day.
                        items.add(i, ads.get(scroll));
                        scroll++;
                        i++;
                    }

                    // Closes the previous group: its count and total bytes come from albumPhotos
                    // before that list is cleared.
                    if (currentAlbum != null) {
                        currentAlbum.setCount(albumPhotos.size());
                        long size = 0;
                        for (Photo photo : albumPhotos) {
                            size += photo.getSize();
                        }
                        currentAlbum.setSize(size);
                    }

                    // The header carries the start-of-day time, with count and size at 0 until the
                    // group is closed.
                    currentAlbum = new PhotoAlbum(calendar.getTimeInMillis(), 0, 0);
                    items.add(i, currentAlbum);
                    groups++;
                    albumPhotos.clear();

                    i++;
                }

                albumPhotos.add(currentPhoto);
            }

            // The last group has no later header to close it, so its totals are set after the
            // loop.
            if (currentAlbum != null) {
                currentAlbum.setCount(albumPhotos.size());
                long size = 0;
                for (Photo photo : albumPhotos) {
                    size += photo.getSize();
                }
                currentAlbum.setSize(size);
            }
        }

        adapter.refreshSelected();
        adapter.notifyDataSetChanged();
        if (scrollToTop) {
            mList.scrollToPosition(0);
        }

        // Headers and ads are added only inside the photo loop, so a non-empty items always holds
        // at least one photo.
        mNoDataText.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
    }

    private void setupList() {

        // The column count is read from resources, so it can differ by device configuration;
        // full-row items span all of them.
        int columns = getResources().getInteger(R.integer.photos_item_columns);
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), columns);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                // these view types fill the whole row
                if (viewType == 1 || viewType == 2) {
                    return columns;
                }

                return 1;
            }
        });

        mList.setLayoutManager(layoutManager);
        // Tells RecyclerView that changes to the adapter do not change the size of the list view
        // itself.
        mList.setHasFixedSize(true);

        // The adapter gets the same items list, so it renders what updateList builds there once
        // notified.
        adapter = new PhotosAdapter(requireContext(), items, new PhotosAdapter.PhotoActionListener() {
            @Override
            public void onPhotoClick(Photo photo) {
                try {
                    // Any exception while showing the sheet is swallowed, so a tap never crashes
                    // the screen.
                    PhotoSheet.newInstance(photo).show(getChildFragmentManager(), null);
                } catch (Exception e) {
                    // ignore
                }
            }

            @Override
            public void onAlbumMoreClick(PhotoAlbum album) {
                try {
                    Photo photo = null;
                    // Walks forward from the header to the first Photo before the next header,
                    // skipping ads; photo stays null when none is found and is passed to the
                    // dialog as is.
                    int i = items.indexOf(album);
                    while (items.size() > ++i) {
                        if (items.get(i) instanceof PhotoAlbum) {
                            break;
                        }
                        if (items.get(i) instanceof Photo) {
                            photo = (Photo) items.get(i);
                            break;
                        }
                    }

                    GroupDetailsDialog.newInstance(album, photo).show(getChildFragmentManager(), null);
                } catch (Exception e) {
                    // ignore
                }
            }

            @Override
            public void onPhotoLongClick(Photo photo) {
                if (adapter == null) {
                    return;
                }

                // A long click replaces any selection with just this photo, which is why the
                // subtitle starts at "1".
                adapter.clearSelected();
                adapter.addSelected(photo);
                actionMode = getMainActivity().startSupportActionMode(actionModeCallback);
                if (actionMode != null) {
                    actionMode.setSubtitle("1");
                }
            }

            @Override
            public void onAlbumLongClick(PhotoAlbum album) {
                if (adapter == null) {
                    return;
                }

                List<Photo> selection = new ArrayList<>();
                // Collects every photo between this header and the next one, skipping ads, and
                // makes them the whole selection.
                int i = items.indexOf(album);
                while (items.size() > ++i) {
                    if (items.get(i) instanceof PhotoAlbum) {
                        break;
                    }
                    if (items.get(i) instanceof Photo) {
                        selection.add((Photo) items.get(i));
                    }
                }

                adapter.clearSelected();
                for (Photo photo : selection) {
                    adapter.addSelected(photo);
                }

                actionMode = getMainActivity().startSupportActionMode(actionModeCallback);
                if (actionMode != null) {
                    actionMode.setSubtitle(String.valueOf(selection.size()));
                }
            }

            @Override
            public void onPhotoSelectionChanged(Photo photo) {
                if (adapter == null) {
                    return;
                }

                // When the last item is deselected the mode is finished, which turns off selection
                // mode through onDestroyActionMode.
                int count = adapter.getSelected().size();
                if (count == 0) {
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                } else if (actionMode != null) {
                    actionMode.setSubtitle(String.valueOf(count));
                }
            }
        });

        mList.setAdapter(adapter);
    }

    private void exportSelected() {
        // The export gets a new list, so later changes to the selection do not change what is
        // exported.
        List<Photo> items = adapter.getSelected();
        startExport(new ArrayList<>(items));
    }

    private void shareItems(List<Photo> items) {
        // Non-premium users are limited by total size: 104857600 is 100*1024*1024, so three 40 MiB
        // photos (125829120 bytes) show the warning and share nothing; premium users skip the
        // check.
        long k = 0;
        if (!PremiumFacade.isPremium()) {
            for (Photo p : items) {
                k += p.getSize();
            }
            // 100 MB
            if (k >= 104857600L) {
                showLargeSizeWarning();
                return;
            }
        }

        // A copy is passed, so selection changes while the task runs don't affect the share.
        ShareTask shareTask = new ShareTask(requireContext(), new ArrayList<>(items));
        shareTask.execute();
    }

    private void shareSelectedPhotos() {
        shareItems(adapter.getSelected());
    }

    private void deleteSelected() {
        // Deletes the first photo in the list, removes it from the list and recurses until the
        // list is empty, then finishes the mode and reloads.
        List<Photo> items = adapter.getSelected();
        if (items.size() == 0) {
            finishActionAndLoad();
            return;
        }

        Photo photo = items.get(0);
        try {
            requireContext()
                    .getContentResolver()
                    .delete(photo.getUri(), null, null);

            items.remove(0);
            deleteSelected();
        } catch (Exception ex) {
            // On Q and later a RecoverableSecurityException carries a system prompt, and this
            // launches it. After OK, onRecoverResult calls deleteSelected again, which retries the
            // same first photo. Any other failure shows a toast and reloads, leaving the remaining
            // photos undeleted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                if (ex instanceof RecoverableSecurityException) {
                    RecoverableSecurityException securityException = (RecoverableSecurityException) ex;
                    IntentSender intentSender = securityException.getUserAction()
                            .getActionIntent()
                            .getIntentSender();

                    IntentSenderRequest request = new IntentSenderRequest.Builder(intentSender).build();
                    recoverLauncher.launch(request);
                } else {
                    Toast.makeText(requireContext(), getString(R.string.delete_failed, photo.getName()), Toast.LENGTH_SHORT).show();
                    finishActionAndLoad();
                }
            } else {
                Toast.makeText(requireContext(), getString(R.string.delete_failed, photo.getName()), Toast.LENGTH_SHORT).show();
                finishActionAndLoad();
            }
        }
    }

    private void confirmDelete() {
        List<Photo> items = adapter.getSelected();

        // On R and later the system shows its own confirmation for all URIs at once, and
        // onDeleteResult reloads whatever the user chose.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            List<Uri> urisToModify = new ArrayList<>();
            for (Photo item: items) {
                urisToModify.add(item.getUri());
            }

            PendingIntent deletePendingIntent = MediaStore.createDeleteRequest(requireContext().getContentResolver(), urisToModify);
            IntentSenderRequest request = new IntentSenderRequest.Builder(deletePendingIntent).build();
            deleteLauncher.launch(request);

        } else {
            // Before R the app's own dialog picks its wording by count; both confirm handlers run
            // the same deleteSelected.
            if (items.size() > 1) {
                new AlertDialog.Builder(requireContext())
                        .setMessage(R.string.delete_multi_message)
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.yes, this::onConfirmMultiDelete)
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            } else {
                new AlertDialog.Builder(requireContext())
                        .setMessage(R.string.delete_message)
                        .setCancelable(true)
                        .setPositiveButton(android.R.string.yes, this::onConfirmSingleDelete)
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            }
        }
    }

    private void onConfirmMultiDelete(DialogInterface dialog, int which) {
        deleteSelected();
    }

    private void onConfirmSingleDelete(DialogInterface dialog, int which) {
        deleteSelected();
    }

    /**
     * Ending the mode clears the selection before the reload shows the result of the deletes.
     */
    private void finishActionAndLoad() {
        if (actionMode != null) {
            actionMode.finish();
        }

        loadPhotos();
    }

    private void showProgress() {
        mProgress.setVisibility(View.VISIBLE);
    }

    private void updateVisibility() {
        // The spinner is hidden whenever visibility is recalculated; hasImageAccess decides
        // between the grid and the permission message.
        mProgress.setVisibility(View.INVISIBLE);
        if (hasImageAccess()) {
            mList.setVisibility(View.VISIBLE);
            mNoStoragePermission.setVisibility(View.INVISIBLE);
        } else {
            mList.setVisibility(View.INVISIBLE);
            mNoStoragePermission.setVisibility(View.VISIBLE);
        }
    }

    private void showSortDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_sort, null);
        RadioButton dateAscButton = view.findViewById(R.id.sort_by_date_asc);
        RadioButton dateDescButton = view.findViewById(R.id.sort_by_date_desc);
        // The dialog starts with the current order checked.
        if (AppPreferences.getPhotosSortBy() == 5) {
            dateDescButton.setChecked(true);
        } else {
            dateAscButton.setChecked(true);
        }

        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.sort_by)
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> onSortChosen(dateDescButton, dialog, which))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Stores 5 for descending and 6 otherwise; updateList reads that preference and rebuilds
     * scrolled to the top, but only once data has loaded.
     */
    private void onSortChosen(RadioButton dateDescButton, DialogInterface dialog, int which) {
        if (dateDescButton.isChecked()) {
            AppPreferences.setPhotosSortBy(5);
        } else {
            AppPreferences.setPhotosSortBy(6);
        }

        if (dataLoaded) {
            updateList(true);
        }
    }

    /**
     * Both launchers are registered in field initialisers, because the Activity Result API
     * requires registration before the fragment is created.
     */
    ActivityResultLauncher<IntentSenderRequest> recoverLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
            result -> onRecoverResult(result)
    );

    ActivityResultLauncher<IntentSenderRequest> deleteLauncher = registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(),
            result -> onDeleteResult(result)
    );

    /**
     * Only OK retries the pending delete; a cancel drops the remaining photos and reloads.
     */
    private void onRecoverResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            deleteSelected();
        } else {
            finishActionAndLoad();
        }
    }

    private void onDeleteResult(ActivityResult result) {
        finishActionAndLoad();
    }

    @OnClick(R.id.button_permission)
    void onPermissionButtonClick() {
        observeImageAccessResult();
    }

    /* lifecycle handlers */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main_sort, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sort) {
            showSortDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photos, container, false);
        ButterKnife.bind(this, view);

        onBackupPrepared();

        setupList();
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * Cancelling the load and clearing the handler means neither the task nor the delayed spinner
     * touches views after destroy.
     */
    @Override
    public void onDestroy() {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list reloads every time the fragment resumes with image access, so changes made
        // outside the app show up.
        updateVisibility();
        if (hasImageAccess()) {
            loadPhotos();
        }
    }

    /* PhotoActions implementation */

    @Override
    public void open(Photo photo) {
        try {
            // Opens the photo in a viewer app with a read grant; without such an app a toast is
            // shown.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(photo.getUri(), "image/*");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION + Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);

            PremiumFacade.restorePurchases();
        } catch (ActivityNotFoundException ex) {

            Toast
                    .makeText(requireContext(),
                            R.string.share_message_missing_app,
                            Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public void send(Photo photo) {
        // The sheet actions reuse the selection-based paths by making the tapped photo the only
        // selection.
        adapter.clearSelected();
        adapter.addSelected(photo);
        shareSelectedPhotos();
    }

    @Override
    public void backup(Photo photo) {
        adapter.clearSelected();
        adapter.addSelected(photo);
        exportSelected();
    }

    @Override
    public void delete(Photo photo) {
        adapter.clearSelected();
        adapter.addSelected(photo);
        confirmDelete();
    }

    /* GroupActions implementation */

    @Override
    public void onAlbumShare(PhotoAlbum album) {
        // Sharing a group reads its photos straight from items and leaves the adapter's selection
        // untouched.
        List<Photo> selection = new ArrayList<>();
        int i = items.indexOf(album);
        while (items.size() > ++i) {
            if (items.get(i) instanceof PhotoAlbum) {
                break;
            }
            if (items.get(i) instanceof Photo) {
                selection.add((Photo) items.get(i));
            }
        }

        shareItems(selection);
    }

    @Override
    public void onAlbumExport(PhotoAlbum album) {
        List<Photo> selection = new ArrayList<>();
        int i = items.indexOf(album);
        while (items.size() > ++i) {
            if (items.get(i) instanceof PhotoAlbum) {
                break;
            }
            if (items.get(i) instanceof Photo) {
                selection.add((Photo) items.get(i));
            }
        }

        startExport(new ArrayList<>(selection));
    }

    @Override
    public void onAlbumDelete(PhotoAlbum album) {
        List<Photo> selection = new ArrayList<>();
        int i = items.indexOf(album);
        while (items.size() > ++i) {
            if (items.get(i) instanceof PhotoAlbum) {
                break;
            }
            if (items.get(i) instanceof Photo) {
                selection.add((Photo) items.get(i));
            }
        }

        // Delete must go through the selection, because confirmDelete and deleteSelected both read
        // adapter.getSelected().
        adapter.clearSelected();
        for (Photo photo : selection) {
            adapter.addSelected(photo);
        }

        confirmDelete();
    }

    @Override
    protected void onBackupFinished() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    protected void onStoragePermissionGranted() {
        // Once storage permission is granted, the export runs again with the current selection.
        exportSelected();
    }

    @Override
    protected void refreshContent() {
        // Recomputes visibility first, so the permission message updates even before the new load
        // finishes.
        updateVisibility();
        loadPhotos();
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
