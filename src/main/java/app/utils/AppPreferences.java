/*
 * Static store for the app's settings, kept in the default SharedPreferences: per-list sort field
 * and order for apps, files, music, photos and videos, the backup settings, and a list of package
 * names chosen for backup. init must run before any other method, because prefs and appContext
 * stay null until then and every getter and setter dereferences prefs. Setters write through
 * apply, so a later getter sees the new value at once while the disk write happens in the
 * background. Backup listeners are wrapped in preference-change listeners, and the wrappers are
 * kept in a map so removal can unregister the same object that was registered.
 */
package app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.evmeria.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppPreferences
{
	public interface BackupListener
	{
		void onChanged();
	}

	/**
	 * One wrapper per caller listener, so removeBackupListener can find it. SharedPreferences does
	 * not hold registered listeners strongly, so this map is also what keeps each wrapper
	 * reachable and firing.
	 */
	private final static Map<BackupListener, OnSharedPreferenceChangeListener> listeners = new HashMap<>();

	private static Context appContext;
	private static SharedPreferences prefs;

	public static void addBackupListener(BackupListener listener)
	{
		// Reacts only to the four backup keys, compared case-insensitively.
		// preference_backup_last_time is not among them, so setBackupLastTime never notifies
		// listeners.
		OnSharedPreferenceChangeListener l = (preferences, key) -> {
			if (key.equalsIgnoreCase("preference_backup") ||
				key.equalsIgnoreCase("preference_backup_time") ||
				key.equalsIgnoreCase("preference_backup_frequency") ||
				key.equalsIgnoreCase("preference_backup_location"))
			{
				listener.onChanged();
			}
		};
		listeners.put(listener, l);
		prefs.registerOnSharedPreferenceChangeListener(l);
	}

	public static int getAppsOrder()
	{
		return prefs.getInt("apps_order", 0);
	}

	public static int getAppsSortBy()
	{
		return prefs.getInt("apps_sort_by", 0);
	}

	public static List<String> getAppsForBackup()
	{
		// The list is stored as a count plus one key per index, "preference_apps_for_backup_0" up
		// to count - 1. A missing index entry comes back as "" rather than null, so the result
		// always has exactly count elements.
		int size = prefs.getInt("preference_apps_for_backup_count", 0);
		List<String> appsForBackup = new ArrayList<>();
		for (int i = 0; i < size; i++)
		{
			appsForBackup.add(prefs.getString("preference_apps_for_backup_" + i, ""));
		}
		return appsForBackup;
	}

	public static boolean isBackupEnabled()
	{
		return prefs.getBoolean("preference_backup", false);
	}

	public static String getBackupFrequency()
	{
		return prefs.getString("preference_backup_frequency", "daily");
	}

	public static long getBackupLastTime()
	{
		return prefs.getLong("preference_backup_last_time", 0L);
	}

	public static Uri getBackupLocation()
	{
		String uriString = prefs.getString("preference_backup_location", null);
		// No stored location, or one cleared by setBackupLocation(null), yields null rather than
		// an empty Uri.
		if (uriString == null) return null;

		return Uri.parse(uriString);
	}

	public static int getBackupTime()
	{
		// Default is 180, written as 3 * 60.
		return prefs.getInt("preference_backup_time", 3 * 60);
	}

	public static String getDialogMessage()
	{
		// The default text comes from resources, which is why init keeps a context.
		return prefs.getString("preference_dialog_message", appContext.getString(R.string.def_dialog_message));
	}

	public static int getFilesOrder()
	{
		return prefs.getInt("files_order", 0);
	}

	public static int getFilesSortBy()
	{
		return prefs.getInt("files_sort_by", 3);
	}

	public static void init(Context context)
	{
		// The application context lives as long as the process, so this static reference doesn't
		// pin whatever activity called init.
		appContext = context.getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static int getMusicOrder()
	{
		return prefs.getInt("music_order", 0);
	}

	public static int getMusicSortBy()
	{
		return prefs.getInt("music_sort_by", 3);
	}

	public static int getPhotosSortBy()
	{
		return prefs.getInt("photos_sort_by", 5);
	}

	public static void removeBackupListener(BackupListener listener)
	{
		// remove hands back the wrapper registered for this listener. A listener that was never
		// added, or was already removed, gets null and is ignored.
		OnSharedPreferenceChangeListener l = listeners.remove(listener);
		if (l != null)
		{
			prefs.unregisterOnSharedPreferenceChangeListener(l);
		}
	}

	public static void setAppsForBackup(List<String> packageNames)
	{
		SharedPreferences.Editor editor = prefs.edit();
		// A null list is stored as count 0. Entries past the new count are left in place but never
		// read. For example, after saving 5 names and then 2, keys _2 to _4 remain, but
		// getAppsForBackup reads only _0 and _1.
		int size = packageNames != null ? packageNames.size() : 0;
		editor.putInt("preference_apps_for_backup_count", size);
		for (int i = 0; i < size; i++)
		{
			editor.putString("preference_apps_for_backup_" + i, packageNames.get(i));
		}
		// One apply for the count and all entries, so they are committed together.
		editor.apply();
	}

	public static void setAppsOrder(int appsOrder)
	{
		prefs.edit().putInt("apps_order", appsOrder).apply();
	}

	public static void setAppsSortBy(int appsSortBy)
	{
		prefs.edit().putInt("apps_sort_by", appsSortBy).apply();
	}

	public static void setBackupEnabled(boolean enabled)
	{
		prefs.edit().putBoolean("preference_backup", enabled).apply();
	}

	public static void setBackupFrequency(String frequency)
	{
		prefs.edit().putString("preference_backup_frequency", frequency).apply();
	}

	public static void setBackupLastTime(long time)
	{
		prefs.edit().putLong("preference_backup_last_time", time).apply();
	}

	public static void setBackupLocation(Uri uri)
	{
		// putString with null removes the key, so getBackupLocation then returns null.
		prefs.edit().putString("preference_backup_location", uri != null ? uri.toString() : null).apply();
	}

	public static void setBackupTime(int time)
	{
		prefs.edit().putInt("preference_backup_time", time).apply();
	}

	public static void setFilesOrder(int filesOrder)
	{
		prefs.edit().putInt("files_order", filesOrder).apply();
	}

	public static void setFilesSortBy(int filesSortBy)
	{
		prefs.edit().putInt("files_sort_by", filesSortBy).apply();
	}

	public static int getVideosOrder()
	{
		return prefs.getInt("videos_order", 0);
	}

	public static int getVideosSortBy()
	{
		return prefs.getInt("videos_sort_by", 3);
	}

	public static void setMusicOrder(int musicOrder)
	{
		prefs.edit().putInt("music_order", musicOrder).apply();
	}

	public static void setMusicSortBy(int musicSortBy)
	{
		prefs.edit().putInt("music_sort_by", musicSortBy).apply();
	}

	public static void setPhotosSortBy(int sortBy)
	{
		prefs.edit().putInt("photos_sort_by", sortBy).apply();
	}

	public static void setVideosOrder(int videosOrder)
	{
		prefs.edit().putInt("videos_order", videosOrder).apply();
	}

	public static void setVideosSortBy(int videosSortBy)
	{
		prefs.edit().putInt("videos_sort_by", videosSortBy).apply();
	}

	public static boolean isShowSystemApps()
	{
		// Defaults to false when the key was never written.
		return prefs.getBoolean("preference_show_systemapps", false);
	}
}
