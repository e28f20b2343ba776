package com.evmeria.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import java.util.Locale;

import net.time4j.PlainTime;
import net.time4j.format.DisplayMode;
import net.time4j.format.expert.ChronoFormatter;

public class TimePreference extends DialogPreference {
    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public CharSequence getSummary() {
        // The stored minutes of the day are split as minutes / 60 and minutes % 60, e.g. 450 gives
        // 7 and 30. A missing value counts as 0.
        int minutes = getSharedPreferences().getInt(getKey(), 0);
        PlainTime time = PlainTime.of(minutes/60, minutes % 60);

        // format time in: android default locale, short form
        return ChronoFormatter.ofTimeStyle(DisplayMode.SHORT, Locale.getDefault()).format(time);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray typedArray, int index) {
        // An attribute without a value gives 0.
        return typedArray.getInteger(index, 0);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // A null default leaves the preference untouched.
        if (defaultValue != null)
            persistInt((Integer) defaultValue);
    }
}
