package com.evmeria.fragments;

import permissions.PermissionEvent;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
 * Base for screens that export FileItem lists as backups. Subclasses supply content refresh, the
 * log tag and what happens once storage permission is granted or a backup ends. The progress
 * dialog is owned here and cleared when a backup task finishes.
 */
public abstract class BackupFragment extends Fragment implements ActionSheetHost
{
  private ProgressDialog progressDialog;

  protected abstract void refreshContent();

  protected abstract void onStoragePermissionGranted();

  protected abstract String getLogTag();

  protected abstract void onBackupFinished();

  /**
   * Dismiss can throw if the dialog's window is already gone, so any exception is swallowed. A
   * null dialog is a no-op.
   */
  private void dismissSafely(Dialog paramDialog)
  {
    if (paramDialog == null)
      return;
    try
    {
      paramDialog.dismiss();
    }
    catch (Exception localException)
    {
    }
  }

  private void handleFilesAccess(PermissionEvent paramPermissionEvent)
  {
    refreshContent();
  }

  private void handleMediaAccess(PermissionEvent paramPermissionEvent)
  {
    refreshContent();
  }

  private void handleSyncAccess(PermissionEvent paramPermissionEvent)
  {
    refreshContent();
  }

  private void handleBackupAccess(PermissionEvent paramPermissionEvent)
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
      // Premium users skip the size sum, so totalSize stays 0 and the warning never fires for
      // them.
      boolean bool = PremiumFacade.isPremium();
      long totalSize = 0L;
      if (!bool)
      {
        Iterator localIterator = paramList.iterator();
        long nextSize;
        // Sums every item's size. For example, items of 60 MB and 50 MB give 110 MB, which is at
        // or over the limit, so the warning is shown instead of the backup.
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

  /**
   * Free users only get the premium screen. On API 29 and up, premium users pick a document tree.
   * Below that, they use the file chooser if they have read access, or a read permission request
   * is made whose result re-enters this method.
   */
  protected void chooseBackupFolder()
  {
    if (!PremiumFacade.isPremium())
    {
      PremiumFacade.trackScreen(requireActivity(), "backup_complete");
    }
    else if (Build.VERSION.SDK_INT >= 29)
    {
      Intent localIntent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
      // Flag 3 grants read and write URI permission, so the picked tree can later be persisted in
      // onActivityResult.
      localIntent.addFlags(3);
      startActivityForResult(localIntent, 2);
      PremiumFacade.restorePurchases();
    }
    else if (hasExternalStorageAccess())
    {
      FileChooserConfig localFileChooserConfig = new FileChooserConfig();
      localFileChooserConfig.selectionMode = FileChooserConfig.MODE_DIRECTORY;
      FileChooserDialog localFileChooserDialog = new FileChooserDialog(requireContext(), localFileChooserConfig);
      localFileChooserDialog.setTitle(R.string.choose_folder_title);
      localFileChooserDialog.setMessage(getString(R.string.choose_folder_message));
      // Only the first selected path is stored, as a file URI. doInBackground accepts file URIs
      // only below API 29.
      localFileChooserDialog.setOnSelected(paths -> AppPreferences.setBackupLocation(Uri.fromFile(new File(paths[0]))));
      localFileChooserDialog.show();
    }
    else
    {
      requestReadStoragePermission();
    }
  }

  protected boolean hasWriteAccess()
  {
    return FileUtils.hasStorageAccess(requireContext());
  }

  protected boolean hasReadAccess()
  {
    return FileUtils.hasImageAccess(requireContext());
  }

  protected boolean hasAudioAccess()
  {
    return FileUtils.hasAudioAccess(requireContext());
  }

  protected boolean hasExternalStorageAccess()
  {
    return FileUtils.hasStorageReadAccess(requireContext());
  }

  protected boolean hasBatteryAccess()
  {
    return FileUtils.hasVideoAccess(requireContext());
  }

  protected boolean hasStoragePermission()
  {
    return FileUtils.hasStorageWriteAccess(requireContext());
  }

  protected MainActivity getMainActivity()
  {
    return (MainActivity)requireActivity();
  }

  protected void onBackupPrepared()
  {
  }

  /**
   * Opens the per-app all-files-access screen. If that intent cannot be started, it falls back to
   * the general all-files-access settings list.
   */
  protected void openAllFilesAccessSettings()
  {
    try
    {
      Uri localUri = Uri.parse(String.format("package:%s", new Object[] { "com.evmeria.shrethis.appshare" }));
      startActivity(new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION", localUri));
      PremiumFacade.restorePurchases();
      return;
    }
    catch (Exception localException)
    {
      Intent localIntent = new Intent();
      localIntent.setAction("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
      startActivity(localIntent);
      PremiumFacade.restorePurchases();
    }
  }

  /**
   * API 30 and up go to the system settings screen rather than a runtime request. Nothing happens
   * if the activity is not a PermissionHost.
   */
  protected void observeFilesAccessResult()
  {
    if (Build.VERSION.SDK_INT >= 30)
      openAllFilesAccessSettings();
    else if ((requireActivity() instanceof PermissionHost))
      ((PermissionHost)requireActivity()).filesAccess.onResult(event -> handleFilesAccess(event)).launch();
  }

  protected void observeMediaAccessResult()
  {
    if ((requireActivity() instanceof PermissionHost))
      ((PermissionHost)requireActivity()).mediaAccess.onResult(event -> handleMediaAccess(event)).launch();
  }

  protected void observeSyncAccessResult()
  {
    if ((requireActivity() instanceof PermissionHost))
      ((PermissionHost)requireActivity()).syncAccess.onResult(event -> handleSyncAccess(event)).launch();
  }

  protected void requestWriteStoragePermission()
  {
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

  protected void observeBackupAccessResult()
  {
    if ((requireActivity() instanceof PermissionHost))
      ((PermissionHost)requireActivity()).backupAccess.onResult(event -> handleBackupAccess(event)).launch();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent paramIntent)
  {
    switch (requestCode)
    {
    default:
      super.onActivityResult(requestCode, resultCode, paramIntent);
      break;
    // Code 2 is the tree picker. Only RESULT_OK (-1) with data is handled, and the granted
    // read/write bits are persisted so the location survives restarts.
    case 2:
      if ((resultCode == -1) && (paramIntent != null))
      {
        Uri localUri = paramIntent.getData();
        int i = paramIntent.getFlags() & 0x3;
        requireContext().getContentResolver().takePersistableUriPermission(localUri, i);
        AppPreferences.setBackupLocation(localUri);
      }
      break;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] paramArrayOfString, int[] grantResults)
  {
    switch (requestCode)
    {
    default:
      super.onRequestPermissionsResult(requestCode, paramArrayOfString, grantResults);
      break;
    // Result 0 means the permission was granted. An empty result array, as in a cancelled request,
    // is treated as a denial.
    case 1:
      if ((grantResults.length != 0) && (grantResults[0] == 0))
        onStoragePermissionGranted();
      else
        Toast.makeText(requireContext(), R.string.permission_needed, Toast.LENGTH_LONG).show();
      break;
    case 2:
      if ((grantResults.length != 0) && (grantResults[0] == 0))
        chooseBackupFolder();
      else
        Toast.makeText(requireContext(), R.string.permission_needed, Toast.LENGTH_LONG).show();
      break;
    }
  }

  @Override
  public void showLargeSizeWarning()
  {
    PremiumFacade.trackScreen(requireActivity(), "large_size");
  }

  /**
   * Runs the export off the main thread and reports progress as (name, max, progress) triples,
   * consumed by onProgressUpdate in that order and with those types.
   */
  @SuppressLint({"StaticFieldLeak"})
  private class BackupTask extends AsyncTask<Void, Object, Void>
  {
    final Context context;
    private Exception error;
    final List<FileItem> files;

    BackupTask(Context paramContext, List<FileItem> paramList)
    {
      this.context = paramContext;
      this.files = paramList;
    }

    private void reportFirstProgress(String name, int max, int progress)
    {
      publishProgress(name, max, progress);
    }

    private void reportSecondProgress(String name, int max, int progress)
    {
      publishProgress(name, max, progress);
    }

    private void reportThirdProgress(String name, int max, int progress)
    {
      publishProgress(name, max, progress);
    }

    @Override
    protected Void doInBackground(Void[] paramArrayOfVoid)
    {
      try
      {
        Uri localUri = AppPreferences.getBackupLocation();
        // A stored location is only honoured for premium users. Otherwise it is erased and the
        // default destination is used.
        if (!PremiumFacade.isPremium())
        {
          AppPreferences.setBackupLocation(null);
          localUri = null;
        }
        if (localUri != null)
        {
          // file URIs are only usable below Android 10, document tree URIs only from Android 10 on
          boolean bool = "file".equalsIgnoreCase(localUri.getScheme());
          if (((bool) && (Build.VERSION.SDK_INT >= 29)) || ((!bool) && (Build.VERSION.SDK_INT < 29)))
          {
            AppPreferences.setBackupLocation(null);
            localUri = null;
          }
        }
        if (Build.VERSION.SDK_INT >= 29)
        {
          if (localUri != null)
            BackupWriter.writeToTreeUri(this.context, this.files, localUri, (name, max, progress) -> reportFirstProgress(name, max, progress));
          else
            BackupWriter.writeToMediaStore(this.context, this.files, (name, max, progress) -> reportSecondProgress(name, max, progress));
        }
        else
        {
          // The default folder below API 29 is "Share Apps" in external storage.
          File localFile = localUri != null ? new File(localUri.getPath()) : new File(Environment.getExternalStorageDirectory(), "Share Apps");
          BackupWriter.writeToFile(this.context, this.files, localFile, (name, max, progress) -> reportThirdProgress(name, max, progress));
        }
        // For multi-file exports, a final update pushes the bar to max with the last file's name.
        if (this.files.size() > 1)
        {
          List localList = this.files;
          publishProgress(new Object[] { ((FileItem)localList.get(localList.size() - 1)).getName(), Integer.valueOf(this.files.size()), Integer.valueOf(this.files.size()) });
        }
      }
      catch (Exception localException)
      {
        // Any failure is kept and reported in onPostExecute, never thrown on the worker thread.
        this.error = localException;
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void paramVoid)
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
          // A null location here also covers locations erased in doInBackground, so the
          // default-location text is shown.
          Uri localUri = AppPreferences.getBackupLocation();
          if (localUri == null)
          {
            if (Build.VERSION.SDK_INT >= 29)
              location = getString(R.string.default_backup_location);
            else
              location = getString(R.string.default_backup_location_android9);
          }
          else if ("file".equalsIgnoreCase(localUri.getScheme()))
            location = localUri.getPath();
          else
            location = DocumentPaths.getFullPath(localUri, this.context);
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
    protected void onProgressUpdate(Object[] paramArrayOfObject)
    {
      String str = (String)paramArrayOfObject[0];
      int i = ((Integer)paramArrayOfObject[1]).intValue();
      int j = ((Integer)paramArrayOfObject[2]).intValue();
      // The dialog is created lazily on the first update, sized by that update's max, and only if
      // the fragment is visible. Later updates change the title and progress but not max.
      if (BackupFragment.this.progressDialog == null)
      {
        if (BackupFragment.this.isVisible())
        {
          BackupFragment.this.progressDialog = new ProgressDialog(this.context);
          // Style 1 is the horizontal bar.
          BackupFragment.this.progressDialog.setProgressStyle(1);
          BackupFragment.this.progressDialog.setIndeterminate(false);
          BackupFragment.this.progressDialog.setMax(i);
          BackupFragment.this.progressDialog.setTitle(str);
          BackupFragment.this.progressDialog.show();
        }
      }
      else
        BackupFragment.this.progressDialog.setTitle(str);
      if (BackupFragment.this.progressDialog != null)
        BackupFragment.this.progressDialog.setProgress(j);
    }
  }
}
