package util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import app.utils.FileUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Reads the paywall texts, colours and sizes from remote config. A missing or empty value falls
 * back to the given resource.
 */
public final class RemoteConfigValues {

    private RemoteConfigValues() {
    }

    /** The config value as it is; "" when missing. */
    public static String getString(FirebaseRemoteConfig config, String key) {
        return config.getString(key);
    }

    /** The config value as it is (for text that may hold HTML); "" when missing. */
    public static String getText(Context context, FirebaseRemoteConfig config, String key) {
        return getString(config, key);
    }

    /** The config value, or the string resource when the value is missing or empty. */
    public static String getStringOrDefault(Context context, FirebaseRemoteConfig config, String key, @StringRes int defaultRes) {
        String value = getString(config, key);
        return TextUtils.isEmpty(value) ? context.getString(defaultRes) : value;
    }

    /** The colour in the config value ("#RRGGBB" or "#AARRGGBB"), or the colour resource when it is missing or malformed. */
    @ColorInt
    public static int getColor(Context context, FirebaseRemoteConfig config, String key, @ColorRes int defaultRes) {
        String value = getString(config, key);
        if (!TextUtils.isEmpty(value)) {
            try {
                return Color.parseColor(value);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return ContextCompat.getColor(context, defaultRes);
    }

    /** The size free users may share at once ("max_sharing_size" in bytes, else the default), formatted. */
    public static String getMaxSharingSize(Context context, long defaultBytes, boolean detailed) {
        long bytes = FirebaseRemoteConfig.getInstance().getLong("max_sharing_size");
        return FileUtils.formatFileSizeDetailed(context, bytes > 0 ? bytes : defaultBytes, detailed);
    }
}
