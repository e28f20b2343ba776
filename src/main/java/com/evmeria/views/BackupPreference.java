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
        // Summaries ending with this text, e.g. "(…)" around the premium string, keep the
        // checkbox's default handling.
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
        View findViewById = holder.findViewById(android.R.id.checkbox);
        BackupPreference backupPreference = this;
        if (findViewById instanceof CompoundButton) {
            ((CompoundButton) findViewById).setOnCheckedChangeListener((compoundButton, z) -> backupPreference.onSwitchChanged(compoundButton, z));
        }
        // Replaces the checkbox's own click handling with one that does nothing.
        findViewById.setOnClickListener(view -> {
        });
    }

    private void onSwitchChanged(CompoundButton compoundButton, boolean z) {
        setChecked(z);
        // The second call runs only when the box becomes checked.
        if (z) {
            getOnPreferenceClickListener().onPreferenceClick(findPreferenceInHierarchy(getKey()));
        }
    }
}
