/*
 * Base fragment that exports a list of app items as a backup and manages where that backup is
 * written. startExport checks the write permission below Android 10 and the free-user size limit,
 * then runs BackupTask, which picks a destination from the saved location, writes through
 * BackupWriter, shows progress in a lazily created dialog and ends with a result dialog.
 * chooseBackupFolder stores a new location, through a document tree picker from Android 10 on or a
 * directory chooser below it. Request code 1 belongs to the write permission, code 2 to both the
 * read permission and the tree picker, and the progressDialog field is shared by the task
 * callbacks.
 */
package com.evmeria.fragments;

import permissions.PermissionEvent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.utils.AppPreferences;
import app.utils.BackupWriter;
import app.utils.DocumentPaths;
import app.utils.FileUtils;
import app.utils.PremiumFacade;

import com.evmeria.R;
import com.evmeria.activities.MainActivity;

import base.PermissionHost;

import chooser.FileChooserConfig;

import dialogs.FileChooserDialog;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import listeners.ActionSheetHost;

import models.FileItem;

/**
 * Subclasses supply the refresh run after each access result, the follow-up to a granted write
 * permission, the log tag for backup errors and a hook run when a backup ends while the fragment
 * is attached.
 */
public abstract class BackupFragment extends Fragment implements ActionSheetHost
{
  /**
   * Created on the first progress update that arrives while the fragment is visible, and cleared
   * in onPostExecute; null means no dialog is showing.
   */
  private ProgressDialog progressDialog;

  protected abstract void refreshContent();

  protected abstract void onStoragePermissionGranted();

  protected abstract String getLogTag();

  protected abstract void onBackupFinished();

  /**
   * Ignores a null dialog and swallows any exception thrown by dismiss, so finishing a backup
   * never fails while closing the progress dialog.
   */
  private void dismissSafely(Dialog dialog)
  {
    if (dialog == null)
      return;
    try
    {
      dialog.dismiss();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * All four access handlers ignore the event and only refresh the content, whatever the outcome
   * of the request was.
   */
  private void handleFilesAccess(PermissionEvent event)
  {
    refreshContent();
  }

  private void handleImageAccess(PermissionEvent event)
  {
    refreshContent();
  }

  private void handleAudioAccess(PermissionEvent event)
  {
    refreshContent();
  }

  private void handleVideoAccess(PermissionEvent event)
  {
    refreshContent();
  }

  /**
   * From Android 10 (API 29) on, no write permission is needed because output goes to a document
   * tree or MediaStore. Below that, a missing permission triggers a request with code 1, whose
   * grant reaches onStoragePermissionGranted; the export is not retried automatically.
   */
  protected void startExport(List<FileItem> paramList)
  {
    if ((Build.VERSION.SDK_INT >= 29) || (hasStoragePermission()))
    {
      boolean bool = PremiumFacade.isPremium();
      // Premium users skip the sum, so totalSize stays 0 and the size limit below never applies to
      // them.
      long totalSize = 0L;
      if (!bool)
      {
        Iterator localIterator = paramList.iterator();
        long nextSize;
        // Adds each item's size; for example two items of 60 MB sum to 125829120 bytes, which
        // reaches the 104857600 limit and shows the warning instead of exporting.
        for (totalSize = 0L; ; totalSize = nextSize)
        {
          boolean hasNext = localIterator.hasNext();
          nextSize = totalSize;
          if (!hasNext)
            break;
          nextSize = totalSize + ((FileItem)localIterator.next()).getSize();
        }
      }
      // free users are limited to 100 MB per export
      if (totalSize >= 104857600L)
        showLargeSizeWarning();
      else
        new BackupTask(requireContext(), paramList).execute(new Void[0]);
    }
    else
    {
      requestWriteStoragePermission();
    }
  }

  protected void chooseBackupFolder()
  {
    // Free users only get the premium screen tracked, and no location is chosen.
    if (!PremiumFacade.isPremium())
    {
      PremiumFacade.trackScreen(requireActivity(), "backup_complete");
    }
    else if (Build.VERSION.SDK_INT >= 29)
    {
      Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
      // Read and write URI permission, so the picked tree can later be persisted in
      // onActivityResult.
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      // Request code 2 delivers the picked tree to onActivityResult.
      startActivityForResult(intent, 2);
      PremiumFacade.restorePurchases();
    }
    else if (hasStorageReadAccess())
    {
      // Below Android 10 with read access, a directory chooser stores the first selected path as a
      // file URI.
      FileChooserConfig config = new FileChooserConfig();
      config.selectionMode = FileChooserConfig.MODE_DIRECTORY;
      FileChooserDialog chooser = new FileChooserDialog(requireContext(), config);
      chooser.setTitle(R.string.choose_folder_title);
      chooser.setMessage(getString(R.string.choose_folder_message));
      chooser.setOnSelected(paths -> AppPreferences.setBackupLocation(Uri.fromFile(new File(paths[0]))));
      chooser.show();
    }
    else
    {
      // Code 2 brings a granted read permission back into this method through
      // onRequestPermissionsResult.
      requestReadStoragePermission();
    }
  }

  protected boolean hasStorageAccess()
  {
    return FileUtils.hasStorageAccess(requireContext());
  }

  protected boolean hasImageAccess()
  {
    return FileUtils.hasImageAccess(requireContext());
  }

  protected boolean hasAudioAccess()
  {
    return FileUtils.hasAudioAccess(requireContext());
  }

  protected boolean hasStorageReadAccess()
  {
    return FileUtils.hasStorageReadAccess(requireContext());
  }

  protected boolean hasVideoAccess()
  {
    return FileUtils.hasVideoAccess(requireContext());
  }

  /**
   * Reports write access, which startExport requires below Android 10.
   */
  protected boolean hasStoragePermission()
  {
    return FileUtils.hasStorageWriteAccess(requireContext());
  }

  /**
   * Throws ClassCastException when the host activity is not a MainActivity.
   */
  protected MainActivity getMainActivity()
  {
    return (MainActivity)requireActivity();
  }

  protected void onBackupPrepared()
  {
  }

  protected void openAllFilesAccessSettings()
  {
    try
    {
      // Opens the all-files-access settings page for the package named in this URI; if starting
      // that intent throws, the catch opens the general all-files-access list instead, and
      // purchases are restored on either path.
      Uri uri = Uri.parse(String.format("package:%s", new Object[] { "com.evmeria.shrethis.appshare" }));
      startActivity(new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", uri));
      PremiumFacade.restorePurchases();
      return;
    }
    catch (Exception e)
    {
      Intent intent = new Intent();
      intent.setAction("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
      startActivity(intent);
      PremiumFacade.restorePurchases();
    }
  }

  protected void observeFilesAccessResult()
  {
    // From Android 11 on, files access is granted in the system settings, so that page is opened
    // instead of the host's launcher and no result callback is registered.
    if (Build.VERSION.SDK_INT >= 30)
      openAllFilesAccessSettings();
    else if ((requireActivity() instanceof PermissionHost))
      ((PermissionHost)requireActivity()).filesAccess.onResult(event -> handleFilesAccess(event)).launch();
  }

  protected void observeImageAccessResult()
  {
    // Each observe method does nothing when the host activity is not a PermissionHost.
    if ((requireActivity() instanceof PermissionHost))
      ((PermissionHost)requireActivity()).imageAccess.onResult(event -> handleImageAccess(event)).launch();
  }

  protected void observeAudioAccessResult()
  {
    if ((requireActivity() instanceof PermissionHost))
      ((PermissionHost)requireActivity()).audioAccess.onResult(event -> handleAudioAccess(event)).launch();
  }

  protected void requestWriteStoragePermission()
  {
    // The explanatory toast is shown before requesting again only when the system reports that a
    // rationale is due.
    if (shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE"))
      Toast.makeText(requireContext(), R.string.permission_needed, Toast.LENGTH_LONG).show();
    // Request code 1 routes the result to onStoragePermissionGranted in onRequestPermissionsResult.
    requestPermissions(new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 1);
  }

  protected void requestReadStoragePermission()
  {
    if (shouldShowRequestPermissionRationale("android.permission.READ_EXTERNAL_STORAGE"))
      Toast.makeText(requireContext(), R.string.permission_needed, Toast.LENGTH_LONG).show();
    requestPermissions(new String[] { "android.permission.READ_EXTERNAL_STORAGE" }, 2);
  }

  protected void observeVideoAccessResult()
  {
    if ((requireActivity() instanceof PermissionHost))
      ((PermissionHost)requireActivity()).videoAccess.onResult(event -> handleVideoAccess(event)).launch();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    switch (requestCode)
    {
    default:
      super.onActivityResult(requestCode, resultCode, data);
      break;
    // Code 2 is the tree picker. Only RESULT_OK with data is handled, and the granted
    // read/write bits are persisted so the location survives restarts.
    case 2:
      if ((resultCode == Activity.RESULT_OK) && (data != null))
      {
        Uri uri = data.getData();
        // Only the read and write grant bits of the result are kept, since
        // takePersistableUriPermission accepts just those flags.
        int grantFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        requireContext().getContentResolver().takePersistableUriPermission(uri, grantFlags);
        AppPreferences.setBackupLocation(uri);
      }
      break;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode)
    {
    default:
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      break;
    // An empty result array, as in a cancelled request,
    // is treated as a denial.
    case 1:
      if ((grantResults.length != 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
        onStoragePermissionGranted();
      else
        Toast.makeText(requireContext(), R.string.permission_needed, Toast.LENGTH_LONG).show();
      break;
    case 2:
      // A granted read permission reruns chooseBackupFolder so the folder choice carries on.
      if ((grantResults.length != 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
        chooseBackupFolder();
      else
        Toast.makeText(requireContext(), R.string.permission_needed, Toast.LENGTH_LONG).show();
      break;
    }
  }

  @Override
  public void showLargeSizeWarning()
  {
    // The large-size case only tracks the premium screen; the export does not start.
    PremiumFacade.trackScreen(requireActivity(), "large_size");
  }

  /**
   * Runs the export off the main thread; an exception from writing is kept in error rather than
   * thrown, so onPostExecute always runs and chooses which dialog to show.
   */
  @SuppressLint({"StaticFieldLeak"})
  private class BackupTask extends AsyncTask<Void, Object, Void>
  {
    final Context context;
    private Exception error;
    final List<FileItem> files;

    BackupTask(Context context, List<FileItem> files)
    {
      this.context = context;
      this.files = files;
    }

    // The three report methods forward the same name, max and progress triple; onProgressUpdate
    // reads the values in that order and casts them to String, Integer and Integer.
    private void reportTreeUriProgress(String name, int max, int progress)
    {
      publishProgress(name, max, progress);
    }

    private void reportMediaStoreProgress(String name, int max, int progress)
    {
      publishProgress(name, max, progress);
    }

    private void reportFileProgress(String name, int max, int progress)
    {
      publishProgress(name, max, progress);
    }

    @Override
    protected Void doInBackground(Void[] params)
    {
      try
      {
        Uri uri = AppPreferences.getBackupLocation();
        // Free users always export to the default destination, and their saved location is
        // cleared.
        if (!PremiumFacade.isPremium())
        {
          AppPreferences.setBackupLocation(null);
          uri = null;
        }
        if (uri != null)
        {
          // file URIs are only usable below Android 10, document tree URIs only from Android 10 on
          boolean isFileUri = "file".equalsIgnoreCase(uri.getScheme());
          // A location saved under the other Android range is cleared, falling back to the
          // default; for example a file URI saved on Android 9 and read on Android 10 leads to the
          // MediaStore export.
          if (((isFileUri) && (Build.VERSION.SDK_INT >= 29)) || ((!isFileUri) && (Build.VERSION.SDK_INT < 29)))
          {
            AppPreferences.setBackupLocation(null);
            uri = null;
          }
        }
        if (Build.VERSION.SDK_INT >= 29)
        {
          if (uri != null)
            BackupWriter.writeToTreeUri(this.context, this.files, uri, (name, max, progress) -> reportTreeUriProgress(name, max, progress));
          else
            BackupWriter.writeToMediaStore(this.context, this.files, (name, max, progress) -> reportMediaStoreProgress(name, max, progress));
        }
        else
        {
          // Below Android 10 the saved file URI's path is the target folder, otherwise the Share
          // Apps folder at the root of external storage.
          File backupDir = uri != null ? new File(uri.getPath()) : new File(Environment.getExternalStorageDirectory(), "Share Apps");
          BackupWriter.writeToFile(this.context, this.files, backupDir, (name, max, progress) -> reportFileProgress(name, max, progress));
        }
        if (this.files.size() > 1)
        {
          // For more than one file, a last update with progress equal to the count fills the bar;
          // for 3 files it publishes the last name, 3 and 3.
          publishProgress(new Object[] { this.files.get(this.files.size() - 1).getName(), Integer.valueOf(this.files.size()), Integer.valueOf(this.files.size()) });
        }
      }
      catch (Exception e)
      {
        this.error = e;
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
      // The progress dialog is dismissed even when the fragment has gone. Other UI is touched only
      // while the fragment is still attached, and otherwise no callback runs.
      dismissSafely(BackupFragment.this.progressDialog);
      BackupFragment.this.progressDialog = null;
      if ((BackupFragment.this.isAdded()) && (!BackupFragment.this.isDetached()) && (!BackupFragment.this.isRemoving()))
      {
        onBackupFinished();
        if (this.error != null)
        {
          // The exception message is formatted into one error text that is both logged and shown
          // in the dialog.
          String errorMessage = getString(R.string.backup_error, new Object[] { this.error.getMessage() });
          Log.e(getLogTag(), errorMessage, this.error);
          new AlertDialog.Builder(this.context).setTitle(R.string.backup_error_title).setMessage(errorMessage).setPositiveButton(android.R.string.cancel, null).setNegativeButton(R.string.change_location, new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int which)
            {
              chooseBackupFolder();
            }
          }).show();
        }
        else
        {
          String location;
          // The location is read again here, so it reflects any clearing done in doInBackground
          // and then names the default place.
          Uri uri = AppPreferences.getBackupLocation();
          if (uri == null)
          {
            if (Build.VERSION.SDK_INT >= 29)
              location = getString(R.string.default_backup_location);
            else
              location = getString(R.string.default_backup_location_android9);
          }
          else if ("file".equalsIgnoreCase(uri.getScheme()))
            location = uri.getPath();
          else
            location = DocumentPaths.getFullPath(uri, this.context);
          new AlertDialog.Builder(this.context).setTitle(R.string.backup_done_title).setMessage(getString(R.string.backup_done_message, new Object[] { location })).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int which)
            {
              PremiumFacade.showOffer((AppCompatActivity)requireActivity(), 1000);
            }
          }).setNegativeButton(R.string.change_location, new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int which)
            {
              chooseBackupFolder();
            }
          }).show();
        }
      }
    }

    @Override
    protected void onProgressUpdate(Object[] values)
    {
      String title = (String)values[0];
      int max = (Integer)values[1];
      int progress = (Integer)values[2];
      // The dialog is only created on an update that arrives while the fragment is visible, and
      // its max comes from that first update alone; later updates change just the title and
      // progress.
      if (BackupFragment.this.progressDialog == null)
      {
        if (BackupFragment.this.isVisible())
        {
          BackupFragment.this.progressDialog = new ProgressDialog(this.context);
          BackupFragment.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
          BackupFragment.this.progressDialog.setIndeterminate(false);
          BackupFragment.this.progressDialog.setMax(max);
          BackupFragment.this.progressDialog.setTitle(title);
          BackupFragment.this.progressDialog.show();
        }
      }
      else
        BackupFragment.this.progressDialog.setTitle(title);
      // When no dialog could be created, the progress value is dropped.
      if (BackupFragment.this.progressDialog != null)
        BackupFragment.this.progressDialog.setProgress(progress);
    }
  }
}
