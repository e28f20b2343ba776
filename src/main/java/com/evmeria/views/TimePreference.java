package com.evmeria.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import java.util.Locale;

import net.time4j.H_2;
import net.time4j.format.e_2;
import net.time4j.format.expert.c_2;

public class TimePreference extends DialogPreference {
    public TimePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public CharSequence E() {
        // The stored int is split as i / 60 and i % 60, e.g. 450 gives 7 and 30. A missing value
        // counts as 0.
        int i = D().getInt(s(), 0);
        H_2 h = H_2.H0(i/60, i % 60);

        // format time in: android default locale, short form
        return c_2.D(e_2.SHORT, Locale.getDefault()).l(h);
    }

    @Override
    protected Object Y(TypedArray typedArray, int i) {
        // An attribute without a value gives 0.
        return typedArray.getInteger(i, 0);
    }

    @Override
    protected void d0(Object obj) {
        // A null default leaves the preference untouched.
        if (obj != null)
            i0((Integer) obj);
    }
}
