/*
 * Hosts the preferences screen in a single fragment filled from the preferences XML. The fragment
 * undoes a tick of automatic backup for non-premium users. While it is resumed, it passes backup
 * setting changes on to AppsFragment.updateAutoBackup. It opens time preferences in TimePrefDialog
 * instead of the library dialog.
 */
package com.evmeria.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.evmeria.R;
import com.evmeria.fragments.AppsFragment;
import com.evmeria.views.TimePreference;

import app.details.TimePrefDialog;
import app.utils.AppPreferences;
import app.utils.PremiumFacade;

/** The settings that AppPreferences reads, on one preferences screen. */
public class SettingsActivity extends AppCompatActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, and adding it again
        // would put a second copy on screen.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        // a change of the backup settings applies to the alarm and the boot receiver at once
        private final AppPreferences.BackupListener backupListener =
                () -> AppsFragment.updateAutoBackup(requireContext());

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);
            // BackupPreference calls this when it is ticked: automatic backup is premium only
            findPreference("preference_backup").setOnPreferenceClickListener(preference -> {
                // For a non-premium user the tick is undone at once and trackScreen is called with
                // the settings source; premium users keep the new value.
                if (!PremiumFacade.isPremium()) {
                    ((CheckBoxPreference) preference).setChecked(false);
                    PremiumFacade.trackScreen(requireActivity(), "settings");
                }
                return true;
            });
        }

        @Override
        public void onResume() {
            super.onResume();
            // Listening only between onResume and onPause keeps the listener from calling
            // requireContext after the fragment is detached, where it would throw.
            AppPreferences.addBackupListener(backupListener);
        }

        @Override
        public void onPause() {
            AppPreferences.removeBackupListener(backupListener);
            super.onPause();
        }

        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            // Time preferences get the app's own dialog, created with the preference key; every
            // other preference type falls through to the library default.
            if (preference instanceof TimePreference) {
                DialogFragment dialog = TimePrefDialog.newInstance(preference.getKey());
                // the dialog finds its preference through its target fragment
                dialog.setTargetFragment(this, 0);
                dialog.show(getParentFragmentManager(), TimePrefDialog.class.getName());
            } else {
                super.onDisplayPreferenceDialog(preference);
            }
        }
    }
}
