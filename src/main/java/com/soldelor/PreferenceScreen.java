package com.soldelor;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.evmeria.shrethis.appshare.R;

/**
 * The old version's settings: show system apps (MainActivity reloads its grid on a change), send
 * the APK file and the share message (SingleAppDialog), in the default shared preferences.
 */
public class PreferenceScreen extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.old_preferences);
    }
}
