/*
 * Edits a time-of-day preference stored as an int of minutes since midnight. newInstance passes
 * the preference key, which the base class uses to resolve getPreference(). onCreateDialog splits
 * the stored value into hours and minutes for a time picker labelled with the preference's button
 * texts. onTimeSet writes the picked time back, notifies the change listener and records a
 * positive click.
 */
package app.details;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

public class TimePrefDialog extends PreferenceDialogFragmentCompat implements TimePickerDialog.OnTimeSetListener {

  public static TimePrefDialog newInstance(String key) {
    TimePrefDialog dialog = new TimePrefDialog();

    // Pass on the key to the fragment
    Bundle args = new Bundle();
    args.putString("key", key);
    dialog.setArguments(args);

    return dialog;
  }

  /**
   * Nothing happens on close, since onTimeSet already wrote the value.
   */
  @Override
  public void onDialogClosed(boolean positiveResult) {

  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Preference preference = getPreference();

    // Retrieve key and get the value from the preferences
    final int minutes = preference.getSharedPreferences().getInt(preference.getKey(), 0);
    // A missing value reads as 0 and opens at 00:00. A stored 570 opens at 9:30.
    final int hours = minutes / 60;
    final int mins = minutes % 60;

    return new TimeDialog(getActivity(),
      this,
      getPreference().getPositiveButtonText(),
      getPreference().getNegativeButtonText(),
      hours,
      mins,
      DateFormat.is24HourFormat(getActivity()));
  }

  @Override
  public void onTimeSet(TimePicker view, int hour, int minute) {
    Preference preference = getPreference();

    // Save to preferences as minutes since midnight
    final SharedPreferences.Editor editor = preference.getSharedPreferences().edit();
    // For example, 9:30 is stored as 9 * 60 + 30 = 570.
    final int minutes = hour * 60 + minute;
    editor.putInt(preference.getKey(), minutes).apply();

    preference.setSummary(preference.getSummary());
    // The listener runs after the value is already saved, so its return value does not undo the
    // write. The following onClick records a positive button, which the base class reports when
    // the dialog closes.
    preference.callChangeListener(minutes);

    // Simulate a click on the positive button
    onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
  }

  private static class TimeDialog extends TimePickerDialog {

    private CharSequence positiveText;
    private CharSequence negativeText;

    public TimeDialog(Context context,
                      OnTimeSetListener listener,
                      CharSequence positiveText,
                      CharSequence negativeText,
                      int hourOfDay,
                      int minute,
                      boolean is24HourView) {
      super(context, listener, hourOfDay, minute, is24HourView);
      this.positiveText = positiveText;
      this.negativeText = negativeText;
    }

    @Override
    public void show() {
      // getButton returns the buttons only after show() has created them, so the texts are set
      // afterwards.
      super.show();

      // Use the given texts for the buttons
      getButton(BUTTON_POSITIVE).setText(positiveText);
      getButton(BUTTON_NEGATIVE).setText(negativeText);
    }
  }
}
