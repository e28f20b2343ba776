package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config, which no registry serves: it holds the defaults and the
 * values that are set on it and returns them; nothing is fetched. A key with neither gives the
 * static defaults of the real library: "", false, 0.
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, Object> defaults = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.clear();
        this.defaults.putAll(defaults);
    }

    /** A value as the server would give it. */
    public synchronized void setValue(String key, Object value) {
        values.put(key, value);
    }

    /** Nothing is fetched: the values held are the active ones, and the task succeeds at once. */
    public Task<Boolean> fetchAndActivate() {
        return new Task<>(true, false);
    }

    private synchronized Object get(String key) {
        return values.containsKey(key) ? values.get(key) : defaults.get(key);
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
