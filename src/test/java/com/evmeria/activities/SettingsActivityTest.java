/*
 * Tests the automatic backup checkbox on the settings screen. open() builds SettingsActivity,
 * finds the "preference_backup" preference and lays out the preference list so that a real
 * checkbox widget exists to toggle as a user would. Without premium, ticking leaves the box
 * unchecked and backup off, and logs a premium offer from "settings". With premium, ticking
 * enables backup and schedules an alarm, and unticking cancels it.
 */
package com.evmeria.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.widget.CompoundButton;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zipoapps.premiumhelper.Purchases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.utils.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The preference and the on-screen checkbox of its row; open() sets both before each test uses
     * them.
     */
    private CheckBoxPreference backup;
    private CompoundButton box;

    private void open() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settings.getSupportFragmentManager().getFragments().get(0);
        backup = screen.findPreference("preference_backup");
        RecyclerView list = screen.getListView();
        // RecyclerView creates its rows only during measure and layout; without them findViewById
        // finds no checkbox and box stays null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // findViewById returns the first checkbox in the list, which these tests treat as the
        // backup row's widget.
        box = list.findViewById(android.R.id.checkbox);
    }

    @Test
    public void tickingAutomaticBackupIsPremiumOnly() {
        open();
        // Toggling the widget goes through the preference's change handling, which may refuse the
        // change, rather than setting the preference directly.
        box.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(backup.isChecked());
        assertFalse(AppPreferences.isBackupEnabled());
        // The offer is logged with "settings" as its source.
        assertTrue(ShadowLog.getLogsForTag("PremiumHelperStandIn").stream().anyMatch(l -> l.msg.equals("premium offer: settings")));
    }

    @Test
    public void tickingAndUntickingSchedulesAndCancelsTheBackup() {
        // Premium is set before open(), so the screen is built with premium already on.
        Purchases.setPremium(true);
        open();
        AlarmManager alarmManager = (AlarmManager) backup.getContext().getSystemService(Context.ALARM_SERVICE);
        box.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppPreferences.isBackupEnabled());
        // A scheduled alarm is pending after ticking, and none is after unticking, so unticking
        // cancels it.
        assertNotNull(shadowOf(alarmManager).getNextScheduledAlarm());
        box.setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
    }
}
