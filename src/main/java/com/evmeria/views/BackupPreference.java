/*
 * A CheckBoxPreference whose checkbox widget reports changes directly. When bound, and unless the
 * summary ends with the premium suffix or the preference is disabled, it attaches a checked-change
 * listener to the checkbox. onSwitchChanged then stores the new state and, on checking, calls the
 * preference's click listener.
 */
package com.evmeria.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

import com.evmeria.R;

public class BackupPreference extends CheckBoxPreference {
    private String summarySuffix;

    public BackupPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Builds "(…)" around the premium summary text, which onBindViewHolder matches against the
        // end of the summary.
        this.summarySuffix = String.format("(%s)", context.getString(R.string.premium_pref_summary));
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // No listener is attached when the summary carries the premium suffix or the preference is
        // disabled.
        if (getSummary().toString().endsWith(this.summarySuffix) || !isEnabled()) {
            return;
        }
        View checkbox = holder.findViewById(android.R.id.checkbox);
        if (checkbox instanceof CompoundButton) {
            ((CompoundButton) checkbox).setOnCheckedChangeListener((compoundButton, isChecked) -> onSwitchChanged(compoundButton, isChecked));
        }
        checkbox.setOnClickListener(view -> {
        });
    }

    private void onSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        // setChecked stores the state. Only checking, not unchecking, calls the click listener,
        // with the preference found under its own key.
        setChecked(isChecked);
        if (isChecked) {
            getOnPreferenceClickListener().onPreferenceClick(findPreferenceInHierarchy(getKey()));
        }
    }
}
