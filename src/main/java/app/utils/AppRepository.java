/*
 * Keeps one process-wide list of installed apps, which screens read once a load has finished. load
 * reads the PackageManager on a single background thread and swaps the whole list in under the
 * instance lock. getApps then copies out a filtered list. Because the executor runs loads one at a
 * time, a load queued behind another finds that one's result and reads nothing itself, unless it
 * skips the cache.
 */
package app.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import models.App2;

/**
 * The installed apps, read from the PackageManager off the main thread and kept until the next
 * load that skips the cache.
 */
public class AppRepository {

    public interface LoadListener {
        void onLoadStarted();

        void onLoadFinished();
    }

    /**
     * Created lazily by getInstance under the class lock, so concurrent first calls share one
     * instance.
     */
    private static AppRepository instance;

    /**
     * A single thread, so loads run strictly in the order they were queued and never read the
     * PackageManager in parallel.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until the first read finishes. The list is replaced as a whole, never changed in place,
     * and is read or written only under the instance lock.
     */
    private List<App2> apps;

    public static synchronized AppRepository getInstance() {
        if (instance == null) {
            instance = new AppRepository();
        }
        return instance;
    }

    /** With preload, the apps are read now, so that the first screen finds them ready. */
    public void initialize(Context context, boolean preload) {
        if (preload) {
            load(context, false, null);
        }
    }

    /** The listener's calls come on the main thread. */
    public void load(Context context, boolean skipCache, LoadListener listener) {
        // On a cache hit, onLoadFinished runs at once on the caller's thread, before load returns,
        // and onLoadStarted is not called.
        if (!skipCache && getCached() != null) {
            if (listener != null) {
                listener.onLoadFinished();
            }
            return;
        }
        if (listener != null) {
            listener.onLoadStarted();
        }
        // The task uses the application context's PackageManager, so it keeps no reference to the
        // passed context, which may be an activity.
        final PackageManager pm = context.getApplicationContext().getPackageManager();
        executor.execute(() -> {
            // a load queued behind another, such as the preload, finds the apps that one read
            if (skipCache || getCached() == null) {
                List<App2> loaded = readApps(pm);
                // The slow read runs outside the lock and only the swap is locked, so getApps
                // isn't blocked while packages are read.
                synchronized (AppRepository.this) {
                    apps = loaded;
                }
            }
            if (listener != null) {
                // Posted to the main looper so the listener can update views.
                mainHandler.post(listener::onLoadFinished);
            }
        });
    }

    private synchronized List<App2> getCached() {
        return apps;
    }

    /**
     * Returns a fresh list, which is empty before the first load; with includeSystemApps false,
     * apps marked as system are left out.
     */
    public synchronized List<App2> getApps(boolean includeSystemApps) {
        List<App2> result = new ArrayList<>();
        if (apps != null) {
            for (App2 app : apps) {
                if (includeSystemApps || !app.isSystem()) {
                    result.add(app);
                }
            }
        }
        return result;
    }

    /** The installed apps among the given packages. */
    public synchronized List<App2> getApps(List<String> packageNames) {
        List<App2> result = new ArrayList<>();
        if (apps != null) {
            for (App2 app : apps) {
                if (packageNames.contains(app.getPackageName())) {
                    result.add(app);
                }
            }
        }
        return result;
    }

    private static List<App2> readApps(PackageManager pm) {
        List<App2> result = new ArrayList<>();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            ApplicationInfo ai = info.applicationInfo;
            // Packages without application info or an APK path are skipped, since the size is read
            // from the APK file.
            if (ai == null || ai.sourceDir == null) {
                continue;
            }
            // The size is the byte length of the APK at sourceDir, and the last flag is true for
            // disabled apps.
            result.add(new App2(
                    String.valueOf(pm.getApplicationLabel(ai)),
                    info.packageName,
                    ai.sourceDir,
                    info.versionName,
                    new File(ai.sourceDir).length(),
                    info.lastUpdateTime,
                    FileUtils.isSystemApp(info),
                    !ai.enabled));
        }
        return result;
    }
}
