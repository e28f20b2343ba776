/*
 * Shows a searchable grid of installed applications under a banner ad, with the back key and
 * toolbar navigation clearing the search before they leave the screen. onCreate sets up the
 * toolbar, registers for preference changes and calls updateUI. updateUI creates the ads, binds
 * the grid and search field, and starts ApplicationLoaderTask. One applicationList is shared by
 * every loader task, SendMultipleDialog and the preference handler. The listener registered in
 * onCreate is removed in onDestroy.
 */
package com.soldelor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.evmeria.asynctasks.ApplicationLoaderTask;
import com.evmeria.dialogs.SendMultipleDialog;
import com.evmeria.model.ApplicationBean;
import com.evmeria.shrethis.appshare.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created and loaded in updateUI; exitAlert shows it only once isLoaded reports true, and
     * otherwise finishes at once.
     */
    InterstitialAd mInterstitialAd;
    EditText et_Search;
    ProgressDialog pg_AppLoader;
    PackageManager pm;
    GridView gv_Packages;
    /**
     * The same list object is passed to each ApplicationLoaderTask and to SendMultipleDialog, and
     * it is cleared in place, so assigning a new list would break that sharing.
     */
    List<ApplicationBean> applicationList = new ArrayList<ApplicationBean>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_screen);
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(tb);
        tb.setTitle("Share");
        tb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onBackPressed: text is trimmed first, so "  " counts as empty and
                // exits, while "abc" is only cleared; any exception falls back to exiting.
                try {
                    if (et_Search.getText().toString().trim().equals("")) {
                        exitAlert();
                    } else {
                        et_Search.setText("");
                    }
                } catch (Exception e) {
                    exitAlert();
                }
            }
        });
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Paired with the unregister call in onDestroy; edits made on the settings screen reach
        // onSharedPreferenceChanged through this registration.
        prefs.registerOnSharedPreferenceChangeListener(this);
        // Must follow setContentView, because updateUI looks up views in main_screen and assigns
        // et_Search, which the navigation listener reads.
        updateUI();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Handled items return true; any other id is passed to the superclass.
        switch (id) {
            case R.id.action_settings:
                startActivity(new Intent(this, PreferenceScreen.class));
                break;
            case R.id.action_sharemultiple:
                // The dialog gets the same list instance the loader task was given.
                SendMultipleDialog dialog = new SendMultipleDialog(this, applicationList);
                dialog.shareDialog().show();
                break;
            case R.id.action_rateus:
                rateUS();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void rateUS() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.evmeria.shrethis.appshare")));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), R.string.home_toastnoplaystore, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if (et_Search.getText().toString().trim().equals("")) {
                exitAlert();
            } else {
                et_Search.setText("");
            }
        } catch (Exception e) {
            exitAlert();
        }
    }

    private void exitAlert() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mInterstitialAd.setAdListener(new AdListener() {
                public void onAdClosed() {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences arg0, String key) {
        String keytocheck = "preference_show_systemapps";
        // Only the system-apps toggle triggers a reload; other keys are ignored. The list is
        // cleared before the new task starts, so the task begins from an empty list.
        if (keytocheck.equals(key)) {
            try {
                applicationList.clear();
                new ApplicationLoaderTask(this, this, et_Search, gv_Packages, applicationList).execute();
            } catch (Exception e) {
                ;
            }

        }
    }

    public void updateUI() {
        FrameLayout adLayout = (FrameLayout) findViewById(R.id.banner_wrapper);
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("ca-app-pub-0000000000000000/BANNER_AD_UNIT_ID");
        adLayout.addView(adView);
        // A single AdRequest is reused for both the banner and the interstitial.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.loadAd(adRequest);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        gv_Packages = (GridView) findViewById(R.id.package_list_grid);
        et_Search = (EditText) findViewById(R.id.editText1);
        new ApplicationLoaderTask(this, this, et_Search, gv_Packages, applicationList).execute();
    }

    protected void onDestroy() {
        // Unregistered first, so no preference callback can start a loader while the activity is
        // being destroyed.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        try {
            applicationList.clear();
        } catch (Exception e) {
            super.onDestroy();
        }
        super.onDestroy();
    }

}
