/*
 * Builds a per-app action dialog whose six rows, by position, share the APK or store link, launch
 * the app, start uninstall, copy the APK to external storage, open the system app-details screen,
 * and open the store page. The constructor keeps the search field, grid and shared app list so
 * that refreshAppList can reload them through ApplicationLoaderTask when the dialog is dismissed
 * after the uninstall row was tapped. Each action catches its own failures and reports them with a
 * toast, a log line or a false result.
 */
package com.evmeria.dialogs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmeria.asynctasks.ApplicationLoaderTask;
import com.evmeria.model.ApplicationBean;
import com.evmeria.shrethis.appshare.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SingleAppDialog
{
    private static final String SCHEME = "package";
    /**
     * Extra keys for the pre-API-9 details screen: API 8 takes the short key, lower levels the
     * longer one.
     */
    private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
    private static final String APP_PKG_NAME_22 = "pkg";
    private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
    private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";

    // Application objects
    Context app_Context;
    ApplicationBean appBean;
    EditText et_search;
    GridView gv;
    List<ApplicationBean> applist;

    // Android framework objects
    Activity activity;

    public SingleAppDialog(Context app_Context, Activity activity, ApplicationBean appBean, EditText et_search, GridView gv,
	    List<ApplicationBean> applist)
    {
	this.app_Context = app_Context;
	this.activity = activity;
	this.appBean = appBean;
	this.gv = gv;
	this.applist = applist;
	this.et_search = et_search;

    }

    /**
     * Starts a new activity, which shows the application screen of the given application.
     * 
     * @param context
     *            The context.
     * @param packageName
     *            The package name of the application.
     */
    @TargetApi(9)
    public static void showInstalledAppDetails(Context context, String packageName)
    {
	Intent intent = new Intent();
	final int apiLevel = Build.VERSION.SDK_INT;
	// From API 9 the public settings action is used with a package URI such as
	// package:com.example.app; older releases are reached by naming the settings component
	// directly.
	if (apiLevel >= 9)
	{ // above 2.3
	    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	    Uri uri = Uri.fromParts(SCHEME, packageName, null);
	    intent.setData(uri);
	} else
	{ // below 2.3

	    final String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22 : APP_PKG_NAME_21);
	    intent.setAction(Intent.ACTION_VIEW);
	    intent.setClassName(APP_DETAILS_PACKAGE_NAME, APP_DETAILS_CLASS_NAME);
	    intent.putExtra(appPkgName, packageName);
	}
	context.startActivity(intent);
    }

    // Share Dialog method
    public Dialog shareDialog()
    {
	// Row order here fixes the position numbers tested in the click listener below, so reordering
	// these strings means changing those branches too.
	String[] dialog_texts = { app_Context.getString(R.string.single_share),
		app_Context.getString(R.string.single_open),
		app_Context.getString(R.string.single_uninstall),
		app_Context.getString(R.string.single_backup),
		app_Context.getString(R.string.single_movetosdcard),
		app_Context.getString(R.string.single_playstorelink) };
	// Dialog code
	final Dialog dialog = new Dialog(app_Context);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	dialog.setContentView(R.layout.apkdialog);
	TextView tv = (TextView) dialog.findViewById(R.id.grid_dialog_text);
	ListView lv_app_dialog = (ListView) dialog.findViewById(R.id.grid_dialog_listview);
	tv.setText(appBean.getAppName());
	lv_app_dialog.setAdapter(new ArrayAdapter<String>(app_Context, R.layout.list_item_textview, dialog_texts));
	lv_app_dialog.setOnItemClickListener(new AdapterView.OnItemClickListener()
	{
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	    {
		if (position == 0)
		{
		    shareApp(appBean.getAppApkPath(), appBean.getAppPackage(), appBean.getAppName());
		    dialog.dismiss();
		} else if (position == 1)
		{

		    // The dialog does not launch its own host package; it shows a toast and stays open
		    // instead.
		    if (!appBean.getAppPackage().equals("com.evmeria.shrethis.appshare"))
		    {
			openApp(appBean.getAppPackage());
			dialog.dismiss();
		    } else
		    {
			Toast.makeText(app_Context, R.string.single_toast_appopened, Toast.LENGTH_SHORT)
				.show();
		    }

		} else if (position == 2)
		{
		    if (!appBean.getAppPackage().equals("com.evmeria.shrethis.appshare"))
		    {
			// The dialog stays open after the uninstall screen is started; only its later
			// dismissal triggers the list reload.
			UninstallApp(appBean.getAppPackage());

		    } else
		    {
			Toast.makeText(app_Context, R.string.single_toast_cantuninstall, Toast.LENGTH_SHORT)
				.show();
		    }

		    // Set on every tap of this row, including the refused case, replacing any earlier
		    // listener; the reload then runs whenever the dialog is next dismissed, by any means.
		    dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		    {

			@Override
			public void onDismiss(DialogInterface dialog)
			{
			    refreshAppList();
			}
		    });

		} else if (position == 3)
		{
		    // The done message shows only when backUpApp reports success.
		    String msg = backUpApp(appBean.getAppApkPath(), appBean.getAppName())
			    ? app_Context.getString(R.string.single_bu_done) + " Share Apps " + app_Context.getString(R.string.single_bu_folder)
			    : app_Context.getString(R.string.backup_error_title);
		    Toast.makeText(app_Context, msg, Toast.LENGTH_SHORT).show();
		    dialog.dismiss();
		} else if (position == 4)
		{
		    try
		    {
			// A failure here dismisses the dialog, and it is dismissed again right after either
			// way.
			showInstalledAppDetails(app_Context, appBean.getAppPackage());
		    } catch (Exception err)
		    {
			dialog.dismiss();
		    }
		    dialog.dismiss();
		} else if (position == 5)
		{
		    playStroeLink(appBean.getAppPackage());
		    dialog.dismiss();
		}

	    }

	});
	return dialog;

    }

    public void shareApp(String appApk, String appPkg, String appName)
    {
	try
	{
	    // The subject prefix comes from settings and is empty by default; with prefix "Try " and
	    // app name "Notes" the subject is "Try Notes".
	    String dialog_message = PreferenceManager.getDefaultSharedPreferences(app_Context).getString(
		    "preference_dialog_message", "");
	    boolean share_apk = PreferenceManager.getDefaultSharedPreferences(app_Context).getBoolean("preference_share_apk",
		    true);
	    // Defaults to sending the APK file itself; when the setting is off, only the store link is
	    // sent as plain text.
	    if (share_apk)
	    {
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		ArrayList<Uri> uris = new ArrayList<Uri>();
		uris.add(Uri.fromFile(new File(appApk)));
		// The single APK still goes in a one-element list under the multiple-send action, with the
		// store link as accompanying text.
		final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("application/vnd.android.package-archive");
		intent.putExtra(Intent.EXTRA_SUBJECT, dialog_message + appName);
		intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + appPkg);
		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		app_Context.startActivity(Intent.createChooser(intent, "Share " + appName));

	    } else
	    {
		String playStoreLink = "http://play.google.com/store/apps/details?id=" + appPkg;
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, dialog_message + appName);
		share.putExtra(Intent.EXTRA_TEXT, playStoreLink);
		app_Context.startActivity(Intent.createChooser(share, "Share " + appName));
	    }

	} catch (Exception e)
	{
	    Toast.makeText(app_Context, e.getMessage(), Toast.LENGTH_LONG).show();
	}
    }

    public void openApp(String packageName)
    {
	try
	{
	    // This is null for packages with no launcher entry; the resulting failure is caught and
	    // shown with a toast.
	    Intent appOpenIntent = app_Context.getPackageManager().getLaunchIntentForPackage(packageName);
	    app_Context.startActivity(appOpenIntent);
	} catch (Exception err)
	{
	    err.printStackTrace();
	    Toast.makeText(app_Context, R.string.cant_start_activity, Toast.LENGTH_SHORT).show();
	}

    }

    public void UninstallApp(String packageName)
    {
	try
	{
	    PackageManager pm = app_Context.getPackageManager();
	    // A package that is no longer installed throws here and ends in the generic failure toast.
	    PackageInfo info = pm.getPackageInfo(packageName, 0);
	    // System packages get a toast rather than the delete intent.
	    if (!isSystemPackage(info))
	    {
		final Uri packageUri = Uri.parse("package:" + packageName);
		final Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
		app_Context.startActivity(uninstallIntent);
	    } else
	    {
		Toast.makeText(app_Context, app_Context.getString(R.string.single_toast_cantuninstallsystemapp), Toast.LENGTH_LONG)
			.show();
	    }
	} catch (Exception e)
	{
	    Toast.makeText(app_Context, "Can't Uninstall now", Toast.LENGTH_LONG).show();
	}

    }

    private boolean isSystemPackage(PackageInfo pkgInfo)
    {
	// Tests the FLAG_SYSTEM bit of the application flags.
	return ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) ? true : false;
    }

    public void refreshAppList()
    {
	try
	{
	    // The list is cleared in place and the same object is handed to the loader, so anything
	    // holding this list sees it empty right away.
	    applist.clear();
	    new ApplicationLoaderTask(app_Context, activity, et_search, gv, applist).execute();
	} catch (Exception e)
	{
	    e.printStackTrace();
	}

    }

    public boolean backUpApp(String apkPath, String appName)
    {
	try
	{
	    // Reading file
	    File appApkFile = new File(apkPath);

	    // Setting up output folder
	    File folderExt = null;

	    try
	    {
		// The fallback paths are used only if building the first path throws; the folder itself is
		// never created here.
		folderExt = new File(Environment.getExternalStorageDirectory() + "/Share Apps");
	    } catch (Exception e)
	    {
		try
		{
		    folderExt = new File("/sdcard/Share Apps");
		} catch (Exception e2)
		{
		    folderExt = new File("/mnt/sdcard/Share Apps");
		}

	    }

	    String extPath = folderExt.getPath();
	    // The file is named after the app's display name, with any path separator made an
	    // underscore, so two apps with the same name overwrite each other's backup.
	    String filePath = extPath + "/" + appName.replace('/', '_') + ".apk";
	    File f = new File(filePath);

	    // If the folder does not exist, createNewFile throws an IOException outside the inner try,
	    // which the outer catch turns into false.
	    f.createNewFile();
	    // The streams are closed on success and on an IO error alike.
	    try (InputStream input = new FileInputStream(appApkFile);
		 OutputStream output = new FileOutputStream(f))
	    {
		// Copies in 1 KB chunks until read reports end of stream: a 2500-byte APK is written as
		// 1024, 1024 and 452 bytes.
		byte[] buf = new byte[1024];
		int len;
		while ((len = input.read(buf)) > 0)
		{
		    output.write(buf, 0, len);
		}
	    } catch (IOException e)
	    {
		// On an IO error the caller is told that the backup failed.
		Log.e("IOEXCEPTION", e.getMessage());
		e.printStackTrace();
		return false;
	    }

	} catch (Exception e)
	{
	    Log.e("IOEXCEPTION", e.getMessage());
	    return false;
	}
	// Reached only after the whole copy finished without an exception.
	return true;
    }

    public void playStroeLink(String packageName)
    {
	try
	{
	    // The market scheme opens a store app; with none installed, startActivity throws and the
	    // toast below is shown.
	    app_Context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	} catch (Exception err)
	{
	    Toast.makeText(app_Context, R.string.home_toastnoplaystore, Toast.LENGTH_SHORT).show();
	}
    }

}
