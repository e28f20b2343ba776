/*
 * A Glide ModelLoaderFactory that turns an App2 into its icon Drawable. build returns a loader
 * that accepts every App2 and keys each result by package name plus version, so a cached icon is
 * reused until the version changes. The actual work goes to IconFetcher, which asks the
 * PackageManager for the icon and reports either the icon or a failed lookup through Glide's
 * callback.
 */
package loaders;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import models.App2;

/** Lets Glide load an installed app's icon from the PackageManager. */
public class AppIconLoaderFactory implements ModelLoaderFactory<App2, Drawable> {

    private final Context context;

    public AppIconLoaderFactory(Context context) {
        // Keeps the application context, so a loader that outlives an activity does not hold on to
        // it.
        this.context = context.getApplicationContext();
    }

    @NonNull
    @Override
    public ModelLoader<App2, Drawable> build(@NonNull MultiModelLoaderFactory multiFactory) {
        return new ModelLoader<App2, Drawable>() {
            @Override
            public LoadData<Drawable> buildLoadData(@NonNull App2 app, int width, int height, @NonNull Options options) {
                // Width, height and options are not part of the key, so one cached icon serves
                // every size. Package p at version 1.2 is keyed "p/1.2", and a null version gives
                // "p/null".
                return new LoadData<>(new ObjectKey(app.getPackageName() + "/" + app.getVersion()), new IconFetcher(app));
            }

            @Override
            public boolean handles(@NonNull App2 app) {
                // Returns true for every App2, so this loader is always used for that model.
                return true;
            }
        };
    }

    @Override
    public void teardown() {
    }

    private class IconFetcher implements DataFetcher<Drawable> {
        private final App2 app;

        IconFetcher(App2 app) {
            this.app = app;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super Drawable> callback) {
            try {
                // The lookup runs synchronously on whatever thread Glide calls loadData on. A
                // package that is no longer installed throws NameNotFoundException, which is
                // reported as a failure.
                callback.onDataReady(context.getPackageManager().getApplicationIcon(app.getPackageName()));
            } catch (PackageManager.NameNotFoundException e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
        }

        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<Drawable> getDataClass() {
            return Drawable.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // LOCAL tells Glide the data came from the device, not the network.
            return DataSource.LOCAL;
        }
    }
}
