/*
 * Acts as the entry screen, gating the app behind a one-time distribution notice and
 * write-external-storage permission. On first run the dist_flag preference is false, so a
 * non-cancelable dialog appears: accepting stores the flag, and declining finishes the activity.
 * The start button creates a "Share Apps" folder via CreateFolder and opens MainActivity when
 * permission is granted, and otherwise requests it. onRequestPermissionsResult repeats that
 * folder-and-start path on a grant, or shows an explanation dialog on denial.
 */
package com.soldelor;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evmeria.folder.CreateFolder;
import com.evmeria.shrethis.appshare.R;
import com.google.android.gms.ads.MobileAds;

public class Splash_Activity extends AppCompatActivity	{

	/**
	 * Read from dist_flag in onCreate; false means the notice has not yet been accepted.
	 */
	boolean showDistbution=false;
	/**
	 * Matched in onRequestPermissionsResult to recognise this request; both sides must use this
	 * field.
	 */
	private int STORAGE_PERMISSION_CODE = 2701;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen_new);
		// The ads SDK is initialized here, before MainActivity builds its banner and interstitial.
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~ADMOB_APP_ID");
		SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(this);
		showDistbution=prefs.getBoolean("dist_flag",false);
		if(!showDistbution)	{
			distributionAlert().show();
		}
		findViewById(R.id.splash_startbutton).setOnClickListener(new View.OnClickListener()	{
			public void onClick(View v) {
				ContextCompat.checkSelfPermission(Splash_Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				// Checks WRITE_EXTERNAL_STORAGE; when it is granted, the flow goes straight to
				// folder creation and MainActivity.
				if(isReadStorageAllowed())	{
					CreateFolder folder=new CreateFolder(Splash_Activity.this);
					folder.createFolder("Share Apps");
					startActivity(new Intent(Splash_Activity.this,MainActivity.class));
				}
				else { requestStoragePermission();	}
			}
		});
		findViewById(R.id.splash_morebutton).setOnClickListener(new View.OnClickListener()	{
			public void onClick(View v) {
				startActivity(new Intent(Splash_Activity.this,MoreAppsActivity.class));
			}
		});
	}
	private boolean isReadStorageAllowed() {
		//Getting the permission status
		int result = ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
		//If permission is granted returning true
		if (result == PackageManager.PERMISSION_GRANTED)
			return true;
		//If permission is not granted returning false
		return false;
	}
	//Requesting permission
	private void requestStoragePermission() {
		if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			//If the user has denied the permission previously your code will come to this block
			//Here you can explain why you need this permission
		}
		//And finally ask for the permission
		ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
	}
	//This method will be called when the user will tap on allow or deny
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		//Checking the request code of our request
		if (requestCode == STORAGE_PERMISSION_CODE) {
			//If permission is granted
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Same folder-then-start sequence as the start button, so a grant from the prompt
				// proceeds without a second tap.
				CreateFolder folder=new CreateFolder(this);
				folder.createFolder("Share Apps");
				startActivity(new Intent(this,MainActivity.class));
			}
			else {onCreateAlertDialog().show();}
		}
	}
	/**
	 * The dialog only dismisses itself; the user must tap start again to trigger a new permission
	 * request.
	 */
	public AlertDialog onCreateAlertDialog()	{
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("Apps Backup Permission")
				.setMessage("Please allow Permission for backup apps to SD Card")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		return builder.create();
	}

	public MaterialDialog.Builder distributionAlert()	{
		MaterialDialog.Builder mBUilder=new MaterialDialog.Builder(this)
				.title(getString(R.string.distbution_title))
				.content(getString(R.string.distbution_message1)+getString(R.string.distbution_message2)+"\n\n"+getString(R.string.distbution_message3))
				.positiveText(R.string.distbution_accept)
				.negativeText(R.string.distbution_cancel)
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						SharedPreferences.Editor prefEditor=PreferenceManager.getDefaultSharedPreferences(Splash_Activity.this).edit();
						prefEditor.putBoolean("dist_flag", true);
						// commit writes synchronously, so the flag is stored before the dialog
						// closes and the notice is skipped on the next launch.
						prefEditor.commit();
						dialog.dismiss();
					}
					@Override
					public void onNegative(MaterialDialog dialog) {
						// Declining leaves dist_flag false, so the notice appears again on the
						// next launch.
						finish();
					}
				})
				.cancelable(false);
		return mBUilder;
	}
}
