/*
 * Keeps a round-robin queue of popups in default SharedPreferences, as a singleton built from the
 * application context. The queue order and the hidden set are stored as names joined with
 * semicolons. Both are matched against Constants.Popups on load, and any popup whose id equals
 * this app's package name is skipped. pop rotates, hide drops a popup for good, and reset restores
 * the catalogue; each change is saved at once.
 */
package com.belnovik.common.cross_promote.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.belnovik.common.cross_promote.model.Popup;

import java.util.ArrayList;
import java.util.List;

public class QueueManager {

    private final static String POPUPS_HIDDEN = "POPUPS_HIDDEN";
    private final static String POPUPS_QUEUE = "POPUPS_QUEUE";

    /**
     * It is created lazily on the first call, and later calls ignore their Context.
     */
    private static QueueManager mInstance;
    private List<Popup> mQueue = new ArrayList<>();
    private SharedPreferences mPreferences;
    private String mAppPackageName;

    private QueueManager(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        mAppPackageName = context.getApplicationContext().getPackageName();
        load();
    }

    public static QueueManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new QueueManager(context.getApplicationContext());
        }
        return mInstance;
    }

    public Popup pop() {
        if (mQueue.size() == 0) {
            return null;
        }

        // Popups are rotated, not removed. With the queue [A, B, C], this returns A and leaves [B,
        // C, A].
        Popup popup = mQueue.remove(0);
        mQueue.add(popup);

        save();

        return popup;
    }

    public void hide(Popup popup) {
        mQueue.remove(popup);

        save();

        // The name is appended to the stored list, so "A" plus popup B becomes "A;B".
        StringBuilder hiddenPopupsBuilder = new StringBuilder(mPreferences.getString(POPUPS_HIDDEN, ""));
        if (hiddenPopupsBuilder.length() > 0) {
            hiddenPopupsBuilder.append(";");
        }
        hiddenPopupsBuilder.append(popup.getName());

        mPreferences.edit().putString(POPUPS_HIDDEN, hiddenPopupsBuilder.toString()).apply();
    }

    public void reset() {
        mQueue.clear();
        for (Popup popup : Constants.Popups) {
            if (!popup.getId().equalsIgnoreCase(mAppPackageName)) {
                mQueue.add(popup);
            }
        }
        save();

        // Clearing the hidden names also lets popups hidden earlier return on later loads.
        mPreferences.edit().putString(POPUPS_HIDDEN, "").apply();
    }

    private void load() {
        mQueue.clear();

        String queueStr = mPreferences.getString(POPUPS_QUEUE, "");
        // An empty string would split into one empty name, so it is mapped to no names instead.
        String[] popupNames = !TextUtils.isEmpty(queueStr) ? queueStr.split(";") : new String[0];

        List<Popup> tmp = new ArrayList<>(Constants.Popups);

        mQueue.clear();

        // The first pass restores the saved order. It takes each catalogue entry at most once and
        // drops saved names that match no entry.
        for (String popupName : popupNames) {
            for (Popup tmpPopup : tmp) {
                if (!tmpPopup.getId().equalsIgnoreCase(mAppPackageName) && tmpPopup.getName().equalsIgnoreCase(popupName)) {
                    mQueue.add(tmpPopup);
                    tmp.remove(tmpPopup);
                    break;
                }
            }
        }

        queueStr = mPreferences.getString(POPUPS_HIDDEN, "");
        popupNames = !TextUtils.isEmpty(queueStr) ? queueStr.split(";") : new String[0];

        // The second pass appends catalogue entries that are neither already queued nor hidden, in
        // catalogue order, so new entries join at the end.
        for (Popup tmpPopup : tmp) {
            if (tmpPopup.getId().equalsIgnoreCase(mAppPackageName)) {
                continue;
            }

            boolean found = false;
            for (String popupName : popupNames) {
                if (tmpPopup.getName().equalsIgnoreCase(popupName)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                mQueue.add(tmpPopup);
            }
        }
    }

    private void save() {
        StringBuilder sb = new StringBuilder();
        for (Popup popup : mQueue) {
            if (sb.length() > 0) {
                sb.append(";");
            }
            sb.append(popup.getName());
        }
        mPreferences.edit().putString(POPUPS_QUEUE, sb.toString()).apply();
    }
}
