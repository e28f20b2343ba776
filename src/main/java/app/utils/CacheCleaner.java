package app.utils;

import com.evmeria.App;

import java.io.File;

import models.App2;

/** Deletes the copies that sharing leaves in the cache's share folder. */
public class CacheCleaner {

    /** Every shared copy and zip. */
    public static void clear() {
        File[] files = shareFolder().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /** The shared APK copies of one app, named "<Name>_<version>.apk". */
    public static void clean(String packageName) {
        File[] files = shareFolder().listFiles();
        if (files == null) {
            return;
        }
        for (App2 app : AppRepository.getInstance().getApps(true)) {
            if (app.getPackageName().equals(packageName)) {
                String prefix = app.getName().replace(' ', '_') + "_";
                for (File file : files) {
                    if (file.getName().startsWith(prefix) && file.getName().endsWith(".apk")) {
                        file.delete();
                    }
                }
            }
        }
    }

    private static File shareFolder() {
        return new File(App.getInstance().getCacheDir(), "share");
    }
}
