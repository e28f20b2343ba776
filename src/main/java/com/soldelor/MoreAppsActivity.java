/*
 * Lists other applications behind buttons, each opening the store page for a fixed package id
 * through rateUS. Toolbar navigation simply finishes the screen.
 */
package com.soldelor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.evmeria.shrethis.appshare.R;

public class MoreAppsActivity extends AppCompatActivity	{

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_apps);
		Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(tb);
		tb.setTitle("Our More Apps");
		tb.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)	{
				finish();
			}
		});
		// Every button follows the same pattern, differing only in the package id passed to
		// rateUS.
		findViewById(R.id.more_button_locationtracker).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View v) {
				rateUS("com.appmaker.locationtracker");
			}
		});
		findViewById(R.id.more_button_callerspeaker).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View v) {
				rateUS("com.utilities.calls.callernamespeaker");
			}
		});
		findViewById(R.id.more_button_musicplayer).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View v) {
				rateUS("com.appmaker.musicplayer");
			}
		});
		findViewById(R.id.more_button_namewallpaper).setOnClickListener(new View.OnClickListener()	{
			@Override
			public void onClick(View v) {
				rateUS("com.wallpaper.ent.mynamelivewallpaper");
			}
		});
	}
	private void rateUS(String packagename)	{
		try	{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packagename)));
		}
		catch(Exception e)	{
			Toast.makeText(getApplicationContext(), R.string.home_toastnoplaystore, Toast.LENGTH_SHORT).show();
		}
	}
}
