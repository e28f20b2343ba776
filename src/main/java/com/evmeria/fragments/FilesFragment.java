/*
 * Browses device storage in a list, starting at the external storage root. A background
 * LoadFilesTask reads one folder and applyFiles stores the rows; refreshList then filters them by
 * the search query, sorts them, may insert native ads and redraws the adapter, which shares the
 * displayedItems list. Long-pressing a row opens an action mode whose copy, delete and share
 * actions work on the adapter's selection. The sheet callbacks send, backup and delete reuse those
 * same paths after replacing the selection with one file. Views must be bound and setupList run
 * before anything touches adapter or the bound views.
 */
package com.evmeria.fragments;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.details.FileSheet;
import app.utils.AppPreferences;
import app.utils.ContentType;
import app.utils.NativeAdCache;
import app.utils.PremiumFacade;

import com.evmeria.R;
import com.evmeria.adapters.FilesAdapter;
import com.evmeria.util.Vars;
import models.FileItem2;
import com.google.android.gms.ads.nativead.NativeAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FilesFragment extends BackupFragment
    implements FileSheet.FileActions {
  /**
   * Lists one folder off the main thread and hands the rows to applyFiles, skipping unreadable
   * entries; outside the root a "..." row for the parent folder is put first.
   */
  @SuppressLint("StaticFieldLeak")
  private class LoadFilesTask extends AsyncTask<Void, Object, List<FileItem2>> {
    final Context context;
    final File directory;
    final boolean scrollToTop;
    final boolean isRoot;

    LoadFilesTask(Context context, File directory, boolean isRoot, boolean scrollToTop) {
      this.context = context;
      this.directory = directory;
      this.isRoot = isRoot;
      this.scrollToTop = scrollToTop;
    }

    @Override
    protected List<FileItem2> doInBackground(Void... voids) {
      List<FileItem2> files = new ArrayList<>();

      // Add parent folder
      if (!isRoot) {
        // At the filesystem root getParentFile returns null, so no "..." row is added there.
        File parentFile = directory.getParentFile();

        if (parentFile != null) {
          FileItem2 parent = new FileItem2(parentFile);
          parent.setName("...");
          parent.setParent(true);

          files.add(parent);
        }
      }

      // listFiles returns null when the path is not a readable folder or an I/O error occurs; the
      // result is then just the "..." row, or an empty list at the root.
      File[] directoryFiles = directory.listFiles();

      if (directoryFiles != null) {
        for (File file : directoryFiles) {
          // loadDirectory cancels the previous task when another load starts, so the loop stops
          // instead of finishing a listing that will not be shown.
          if (isCancelled()) {
            break;
          }

          if (file.canRead()) {
            files.add(new FileItem2(file));
          }
        }
      }

      return files;
    }

    @Override
    protected void onPostExecute(List<FileItem2> files) {
      // Results are dropped if the fragment has left its activity or the task was cancelled, so an
      // older listing never replaces a newer one.
      if (isAdded() && !isDetached() && !isRemoving() && !isCancelled()) {
        // Removing the pending post keeps the delayed progress bar from appearing after the rows
        // have arrived.
        handler.removeCallbacksAndMessages(null);
        applyFiles(files, scrollToTop);
      }
    }
  }

  /**
   * Builds a share intent for a copy of the selected files in the background, then opens the
   * system chooser in onPostExecute; any exception raised while building is kept in error and
   * shown as a toast instead.
   */
  @SuppressLint("StaticFieldLeak")
  private class ShareFilesTask extends AsyncTask<Void, Object, Void> {
    final Context context;
    final List<FileItem2> selectedFiles;

    private String chooserTitle;
    private Intent shareIntent;
    private Exception error;

    ShareFilesTask(Context context, List<FileItem2> selectedFiles) {
      this.context = context;
      this.selectedFiles = selectedFiles;
    }

    @Override
    protected Void doInBackground(Void... voids) {
      try {
        // A single file gets a title naming it; any other count uses the generic title.
        String title =
            selectedFiles.size() == 1
                ? getString(R.string.share_x_to, selectedFiles.get(0).getName())
                : getString(R.string.share_files_to);

        ArrayList<Uri> uris = new ArrayList<>();

        // Each path becomes a content URI under the authority
        // "com.evmeria.shrethis.appshare.fileprovider"; getUriForFile throws for a file outside
        // the provider's configured paths, and the catch turns that into the error toast.
        for (FileItem2 file : selectedFiles) {
          //noinspection ConstantConditions
          Uri uri =
              FileProvider.getUriForFile(
                  context,
                  String.format("%s.fileprovider", "com.evmeria.shrethis.appshare"), new File(file.getPath()));

          uris.add(uri);
        }

        // ACTION_SEND carries one Uri in EXTRA_STREAM while ACTION_SEND_MULTIPLE expects an
        // ArrayList of them, so both the action and the extra follow the count.
        String action =
            uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE;
        Intent intent = new Intent(action);
        intent.setType("*/*");

        if (uris.size() == 1) {
          intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
          intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        // The read grant lets the receiving app open the content URIs without storage permission
        // of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);

        shareIntent = intent;
        chooserTitle = title;
      } catch (Exception error) {
        this.error = error;
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      // The action mode is finished before either outcome, so the selection is cleared whether
      // sharing worked or failed.
      if (isAdded() && !isDetached() && !isRemoving()) {
        if (actionMode != null) {
          actionMode.finish();
        }

        if (error != null) {
          String reportMessage = getString(R.string.report_error, error.getMessage());

          Log.e(TAG, reportMessage, error);

          Toast.makeText(context, reportMessage, Toast.LENGTH_LONG).show();
        } else if (getActivity() != null) {
          // The chooser wraps the intent, so a picker is shown rather than a default app being
          // launched directly.
          startActivity(Intent.createChooser(shareIntent, chooserTitle));
        }
      }
    }
  }

  private static final String TAG = "FilesFragment";

  /**
   * Posts the delayed progress bar; loadDirectory, LoadFilesTask.onPostExecute and onDestroy clear
   * it with removeCallbacksAndMessages(null).
   */
  private final Handler handler = new Handler();

  private FilesAdapter adapter;
  private ActionMode actionMode;

  private File currentDir;
  /**
   * Current search text, set by the search listener; empty means no filtering.
   */
  private String query = "";
  private SearchView searchView;
  private MenuItem searchMenuItem;
  /**
   * Start folder, the folder without a "..." row and the only folder where ads are inserted;
   * comparisons against it ignore case.
   */
  private final String rootPath = Environment.getExternalStorageDirectory().getPath();
  /**
   * Stays false until the first listing arrives, and sort or search changes redraw only once it is
   * true.
   */
  private boolean loaded;
  private LoadFilesTask loadTask;
  /**
   * Unfiltered rows of the current folder, replaced as a whole by applyFiles.
   */
  private List<FileItem2> files = new ArrayList<>();
  /**
   * Rows actually shown, FileItem2 entries mixed with NativeAd objects; the adapter holds this
   * same list, so it is cleared and refilled in place and never reassigned.
   */
  private final List<Object> displayedItems = new ArrayList<>();
  @BindView(R.id.list)
  RecyclerView mList;

  @BindView(R.id.progress)
  ProgressBar mProgress;
  @BindView(R.id.no_data_text)
  View mNoDataText;
  @BindView(R.id.no_storage_permission)
  View mNoStoragePermission;

  public FilesFragment() {
    currentDir = new File(rootPath);
  }

  /**
   * Runs only from LoadFilesTask.onPostExecute; updateViewState hides the progress bar before the
   * list is rebuilt.
   */
  private void applyFiles(List<FileItem2> files, boolean scrollToTop) {
    this.files = files;
    loaded = true;

    updateViewState();
    refreshList(scrollToTop);
  }

  /**
   * Preparing the action mode puts the adapter in selection mode and disables tabs; destroying it
   * clears the selection and enables them again.
   */
  private final ActionMode.Callback actionModeCallback =
      new ActionMode.Callback() {
        @Override
        public void onDestroyActionMode(ActionMode mode) {
          // The mode can be destroyed when the fragment is already gone, so views and the activity
          // are touched only while it is still added.
          if (isAdded() && !isDetached() && !isRemoving()) {
            actionMode = null;

            adapter.clearSelection();
            adapter.setSelectionMode(false);
            adapter.notifyDataSetChanged();

            getMainActivity().setTabsEnabled(true);
          }
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
          mode.getMenuInflater().inflate(R.menu.menu_files_selection, menu);

          return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
          switch (item.getItemId()) {
            case R.id.action_copy:
              exportSelected();

              return true;
            case R.id.action_delete:
              confirmDelete();

              return true;
            case R.id.action_share:
              startShare();

              return true;
          }

          return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
          getMainActivity().setTabsEnabled(false);

          adapter.setSelectionMode(true);
          adapter.notifyDataSetChanged();

          return false;
        }
      };

  /**
   * Export gets its own copy, so later selection changes don't alter the files being backed up.
   */
  private void exportSelected() {
    List<FileItem2> selectedFiles = adapter.getSelectedFiles();

    startExport(new ArrayList<>(selectedFiles));
  }

  /**
   * Needs onCreateOptionsMenu to have run first, since searchView and searchMenuItem are set
   * there.
   */
  private void collapseSearchView() {
    if (!searchView.isIconified()) {
      searchView.setIconified(true);
    }

    searchMenuItem.collapseActionView();
  }

  /**
   * Works on a copy of the list and stops at the first file that cannot be deleted, so earlier
   * deletions stay: with a, b, c and b failing, a is gone, b and c remain and one toast names b.
   * File.delete also fails on a non-empty folder. Either way the folder is reloaded, which ends
   * the action mode.
   */
  private void deleteFiles(List<FileItem2> fileItems) {
    for (FileItem2 file : new ArrayList<>(fileItems)) {
      if (!new File(file.getPath()).delete()) {
        Toast.makeText(
                requireContext(), getString(R.string.error_delete_file, file.getName()), Toast.LENGTH_SHORT)
            .show();

        reloadDirectory();

        return;
      }
    }

    reloadDirectory();
  }

  /**
   * The list read here is what a confirm deletes; only the message differs, plural text for more
   * than one file and the single-file text otherwise.
   */
  private void confirmDelete() {
    List<FileItem2> selectedFiles = adapter.getSelectedFiles();

    if (selectedFiles.size() > 1) {
      new AlertDialog.Builder(requireContext())
          .setMessage(R.string.delete_files_confirm)
          .setCancelable(true)
          .setPositiveButton(android.R.string.yes, (dialog, which) -> onDeleteMultipleConfirmed(selectedFiles, dialog, which))
          .setNegativeButton(android.R.string.no, null)
          .show();
    } else {
      new AlertDialog.Builder(requireContext())
          .setMessage(R.string.delete_file_confirm)
          .setCancelable(true)
          .setPositiveButton(android.R.string.yes, (dialog, which) -> onDeleteSingleConfirmed(selectedFiles, dialog, which))
          .setNegativeButton(android.R.string.no, null)
          .show();
    }
  }

  /**
   * Filters, sorts, inserts ads, then redraws, in that order; sorting must come before ads because
   * the comparators cast every element to FileItem2.
   */
  private void refreshList(boolean scrollToTop) {
    displayedItems.clear();

    // Case-insensitive substring match on the name, so "Pic" keeps "pictures" and "MyPic.jpg"; the
    // "..." row is filtered like any other row.
    if (!query.isEmpty()) {
      for (FileItem2 item : files) {
        if (item.getName().toLowerCase().contains(query.toLowerCase())) {
          displayedItems.add(item);
        }
      }
    } else {
      displayedItems.addAll(files);
    }

    if (displayedItems.size() > 0) {
      // Sort code 1 is size, 4 is last-modified and anything else is name; order value 1 gives a
      // multiplier of -1, which reverses the chosen key.
      int sort = AppPreferences.getFilesSortBy();
      int order = AppPreferences.getFilesOrder() == 1 ? -1 : 1;

      if (sort == 1) {
        Collections.sort(
            displayedItems,
            (e1, e2) -> {
              FileItem2 f1 = (FileItem2) e1;
              FileItem2 f2 = (FileItem2) e2;

              // The "..." row always comes first and folders always come before files, whatever
              // the order; only comparisons inside a group are reversed. With order -1, folders of
              // size 10 and 20 give -1 × compare(10, 20) = 1, so the larger folder comes first.
              if (!f1.isParent()) {
                if (!f2.isParent()) {
                  if (f1.isDirectory() && !f2.isDirectory()) {
                    return -1;
                  } else if (!f1.isDirectory() && f2.isDirectory()) {
                    return 1;
                  }

                  return order * Long.compare(f1.getSize(), f2.getSize());
                } else {
                  return 1;
                }
              }

              return -1;
            });
      } else if (sort == 4) {
        Collections.sort(
            displayedItems,
            (e1, e2) -> {
              FileItem2 f1 = (FileItem2) e1;
              FileItem2 f2 = (FileItem2) e2;

              if (!f1.isParent()) {
                if (!f2.isParent()) {
                  if (f1.isDirectory() && !f2.isDirectory()) {
                    return -1;
                  } else if (!f1.isDirectory() && f2.isDirectory()) {
                    return 1;
                  }

                  return order * Long.compare(f1.getLastModified(), f2.getLastModified());
                } else {
                  return 1;
                }
              }

              return -1;
            });
      } else {
        Collections.sort(
            displayedItems,
            (e1, e2) -> {
              FileItem2 f1 = (FileItem2) e1;
              FileItem2 f2 = (FileItem2) e2;

              if (!f1.isParent()) {
                if (!f2.isParent()) {
                  if (f1.isDirectory() && !f2.isDirectory()) {
                    return -1;
                  } else if (!f1.isDirectory() && f2.isDirectory()) {
                    return 1;
                  }

                  // Names differing only in case compare equal and keep their listing order, since
                  // Collections.sort is stable.
                  return order * f1.getName().compareToIgnoreCase(f2.getName());
                } else {
                  return 1;
                }
              }

              return -1;
            });
      }

      // Show ads
      if (currentDir.getPath().equalsIgnoreCase(rootPath) && !PremiumFacade.isPremium()) {
        // Ads are added only at the storage root and only for non-premium users.
        String placementId = ContentType.FILES.toString();
        List<NativeAd> ads = NativeAdCache.get(placementId).getAds();

        // Ads go at index 2 and then every NATIVE_ADS_OFFSET rows (i × NATIVE_ADS_OFFSET + 2)
        // until ads run out or the index reaches the end; the bound is the current size, which
        // grows with each insert. With three rows one ad lands at index 2, before the third row;
        // with two rows none is added.
        for (int i = 0; i * Vars.NATIVE_ADS_OFFSET + 2 < displayedItems.size(); i++) {
          if (i >= ads.size()) {
            break;
          }

          NativeAd ad = ads.get(i);
          int position = i * Vars.NATIVE_ADS_OFFSET + 2;

          displayedItems.add(position, ad);
        }
      }
    }

    adapter.syncSelection();
    adapter.notifyDataSetChanged();

    // True for folder, sort and search changes; reloads pass false so the scroll position is kept.
    if (scrollToTop) {
      mList.scrollToPosition(0);
    }

    // The empty-state text depends on what is displayed after filtering, not on what was loaded;
    // the "..." row alone counts as empty.
    mNoDataText.setVisibility(displayedItems.size() > 1 || displayedItems.size() == 1 && !((FileItem2) displayedItems.get(0)).isParent() ? View.GONE : View.VISIBLE);
  }

  /**
   * The dialog arguments are unused; both confirm paths delete the list captured in confirmDelete.
   */
  private void onDeleteMultipleConfirmed(
      List<FileItem2> fileItems, DialogInterface dialog, int which) {
    deleteFiles(fileItems);
  }

  private void onDeleteSingleConfirmed(
      List<FileItem2> fileItems, DialogInterface dialog, int which) {
    deleteFiles(fileItems);
  }

  /**
   * Runs from the 500 ms delayed post only if loading has not finished; updateViewState hides it
   * again.
   */
  private void showProgress() {
    mProgress.setVisibility(View.VISIBLE);
  }

  @Override
  protected String getLogTag() {
    return TAG;
  }

  /**
   * Retries the export with whatever is selected at that moment.
   */
  @Override
  protected void onStoragePermissionGranted() {
    exportSelected();
  }

  /**
   * Opens the file through a VIEW intent on its FileProvider URI with no MIME type set; when no
   * app handles it, a toast is shown. restorePurchases runs only if startActivity did not throw.
   */
  @Override
  public void open(FileItem2 fileItem) {
    try {
      //noinspection ConstantConditions
      Uri uri =
          FileProvider.getUriForFile(
              requireContext(),
              String.format("%s.fileprovider", "com.evmeria.shrethis.appshare"), new File(fileItem.getPath()));

      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);

      startActivity(intent);

      PremiumFacade.restorePurchases();
    } catch (ActivityNotFoundException exception) {
      Toast.makeText(requireContext(), R.string.error_open_file, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Stores 1 for size, 4 for date and 3 when neither is checked, which every reader treats as name
   * order; reverse stores order 1, otherwise 0.
   */
  private void applySortSettings(RadioButton sizeButton, RadioButton dateButton, RadioButton reverseOrderButton, DialogInterface dialog, int which) {
    if (sizeButton.isChecked()) {
      AppPreferences.setFilesSortBy(1);
    } else if (dateButton.isChecked()) {
      AppPreferences.setFilesSortBy(4);
    } else {
      AppPreferences.setFilesSortBy(3);
    }

    if (reverseOrderButton.isChecked()) {
      AppPreferences.setFilesOrder(1);
    } else {
      AppPreferences.setFilesOrder(0);
    }

    // Before the first load there is nothing to re-sort; that load is sorted with the saved
    // settings.
    if (loaded) {
      refreshList(true);
    }
  }

  /**
   * The task lists currentDir, so callers set currentDir first; isRoot comes from the argument,
   * and every caller here passes currentDir. The progress bar appears only if results take more
   * than 500 ms.
   */
  private void loadDirectory(File directory, boolean scrollToTop) {
    if (loadTask != null) {
      // The old task's listing loop checks isCancelled and stops.
      loadTask.cancel(true);
    }

    handler.removeCallbacksAndMessages(null);

    mNoDataText.setVisibility(View.GONE);

    boolean isRoot = directory.getPath().equalsIgnoreCase(rootPath);

    loadTask = new LoadFilesTask(requireContext(), currentDir, isRoot, scrollToTop);
    loadTask.execute();

    handler.postDelayed(() -> showProgress(), 500);
  }

  /**
   * Ending the action mode after a backup clears the selection through onDestroyActionMode.
   */
  @Override
  protected void onBackupFinished() {
    if (actionMode != null) {
      actionMode.finish();
    }
  }

  public static FilesFragment newInstance() {
    return new FilesFragment();
  }

  /**
   * Keeps the folder and scroll position; any action mode is ended first, which clears the
   * selection.
   */
  private void reloadDirectory() {
    if (actionMode != null) {
      actionMode.finish();
    }

    loadDirectory(currentDir, false);
  }

  /**
   * The adapter receives displayedItems itself, so refreshList's in-place changes show after
   * notifyDataSetChanged.
   */
  private void setupList() {
    mList.setLayoutManager(new LinearLayoutManager(requireContext()));
    mList.setHasFixedSize(true);

    adapter =
        new FilesAdapter(
            requireContext(),
            displayedItems,
            new FilesAdapter.FileActionListener() {
              @Override
              public void onFolderClick(FileItem2 fileItem) {
                // Clicks on files are ignored here; only folders navigate.
                if (!fileItem.isDirectory()) {
                  return;
                }

                collapseSearchView();

                currentDir = new File(fileItem.getPath());

                loadDirectory(currentDir, true);
              }

              @Override
              public void onSelectionChanged(FileItem2 fileItem) {
                if (adapter != null) {
                  int selectedCount = adapter.getSelectedFiles().size();

                  // When the last item is deselected the action mode ends; otherwise its title
                  // shows the count, such as "3".
                  if (selectedCount == 0) {
                    if (actionMode != null) {
                      actionMode.finish();
                    }
                  } else if (actionMode != null) {
                    actionMode.setTitle(String.valueOf(selectedCount));
                  }
                }
              }

              @Override
              @SuppressWarnings("ConstantConditions")
              public void onItemLongClick(FileItem2 fileItem) {
                // A long-press replaces any selection with this row; startSupportActionMode can
                // return null, so the title is set only when the mode started.
                if (adapter != null) {
                  adapter.clearSelection();
                  adapter.addSelectedFile(fileItem);

                  actionMode = getMainActivity().startSupportActionMode(actionModeCallback);
                  if (actionMode != null) {
                    actionMode.setTitle("1");
                  }
                }
              }

              @Override
              public void onItemClick(FileItem2 fileItem) {
                // Exceptions from showing the sheet, such as an IllegalStateException after state
                // is saved, are swallowed.
                try {
                  FileSheet.newInstance(fileItem)
                      .show(getChildFragmentManager(), null);
                } catch (Exception ignored) {
                }
              }
            });

    mList.setAdapter(adapter);
  }

  /**
   * Wired to the give_permission button by the generated binding.
   */
  @OnClick(R.id.give_permission)
  void onPermissionButtonClick() {
    observeFilesAccessResult();
  }

  private void startShare() {
    List<FileItem2> selectedFiles = adapter.getSelectedFiles();

    if (!PremiumFacade.isPremium()) {
      long totalBytes = 0;

      for (FileItem2 file : selectedFiles) {
        totalBytes += file.getSize();
      }

      // For example 60,000,000 + 50,000,000 = 110,000,000 bytes meets the 104,857,600-byte limit,
      // so the warning shows and nothing is shared; premium users skip this check.
      if (totalBytes >= 104857600L) {
        showLargeSizeWarning();

        return;
      }
    }

    // A copy is passed, so selection changes while the task runs don't affect the share.
    new ShareFilesTask(requireContext(), new ArrayList<>(selectedFiles)).execute();
  }

  /**
   * Preselects buttons from the stored values, reading any sort value other than 1 or 4 as name;
   * the choice is applied only through the positive button.
   */
  private void showSortDialog() {
    LayoutInflater inflater = getLayoutInflater();
    View view = inflater.inflate(R.layout.dialog_files_sort_directory, null);

    RadioButton nameButton = view.findViewById(R.id.name_button);
    RadioButton sizeButton = view.findViewById(R.id.size_button);
    RadioButton dateButton = view.findViewById(R.id.date_button);

    int sortValue = AppPreferences.getFilesSortBy();

    if (sortValue == 1) {
      sizeButton.setChecked(true);
    } else if (sortValue == 4) {
      dateButton.setChecked(true);
    } else {
      nameButton.setChecked(true);
    }

    RadioButton defaultOrderButton = view.findViewById(R.id.default_order_button);
    RadioButton reverseOrderButton = view.findViewById(R.id.reverse_order_button);

    int orderValue = AppPreferences.getFilesOrder();

    if (orderValue == 1) {
      reverseOrderButton.setChecked(true);
    } else {
      defaultOrderButton.setChecked(true);
    }

    new AlertDialog.Builder(requireContext())
        .setTitle(R.string.sorting_title)
        .setView(view)
        .setCancelable(true)
        .setPositiveButton(android.R.string.yes, (dialog, which) -> applySortSettings(sizeButton, dateButton, reverseOrderButton, dialog, which))
        .setNegativeButton(android.R.string.no, null)
        .show();
  }

  /**
   * Always hides the progress bar; the list shows only with storage access, and the permission
   * view takes its place otherwise.
   */
  private void updateViewState() {
    mProgress.setVisibility(View.INVISIBLE);

    if (hasStorageAccess()) {
      mList.setVisibility(View.VISIBLE);
      mNoStoragePermission.setVisibility(View.INVISIBLE);
    } else {
      mList.setVisibility(View.INVISIBLE);
      mNoStoragePermission.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Re-checks access and reloads the current folder, keeping the scroll position.
   */
  @Override
  protected void refreshContent() {
    updateViewState();
    loadDirectory(currentDir, false);
  }

  /**
   * Replacing the selection with this one file lets the selection-based share run on it alone;
   * backup and delete below do the same.
   */
  @Override
  public void send(FileItem2 fileItem) {
    adapter.clearSelection();
    adapter.addSelectedFile(fileItem);
    startShare();
  }

  @Override
  public void backup(FileItem2 fileItem) {
    adapter.clearSelection();
    adapter.addSelectedFile(fileItem);
    exportSelected();
  }

  @Override
  public void delete(FileItem2 fileItem) {
    adapter.clearSelection();
    adapter.addSelectedFile(fileItem);
    confirmDelete();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_files, menu);
    //noinspection ConstantConditions
    searchMenuItem = menu.findItem(R.id.action_search);
    searchView = (SearchView) searchMenuItem.getActionView();
    // Each text change sets query and, once loaded, redraws from the files already in memory
    // without reading the disk again.
    searchView.setOnQueryTextListener(
        new SearchView.OnQueryTextListener() {
          @Override
          public boolean onQueryTextChange(String newText) {
            query = newText;

            if (loaded) {
              refreshList(true);
            }

            return false;
          }

          @Override
          public boolean onQueryTextSubmit(String submittedQuery) {
            // Collapse the search view once the query is submitted
            collapseSearchView();

            return false;
          }
        });

    // The search starts collapsed whenever the menu is built.
    searchMenuItem.collapseActionView();

    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_files, container, false);

    // Binding must come before setupList, which uses the bound list.
    ButterKnife.bind(this, view);

    onBackupPrepared();
    setupList();

    setHasOptionsMenu(true);

    return view;
  }

  /**
   * Cancels loading and the pending progress post so neither runs after the fragment is destroyed.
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
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.action_sort) {
      showSortDialog();

      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // The permission view is decided before any load starts.
    updateViewState();

    // Reloads on every resume so changes made outside the app appear. Without all-files access,
    // only the permission view is shown.
    if (hasStorageAccess()) {
      loadDirectory(currentDir, false);
    }
  }
}
