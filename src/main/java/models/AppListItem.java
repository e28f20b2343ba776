/*
 * Adapts an App2 to FileItem: name, size, date and URI all come from the wrapped app. Only the app
 * itself is parcelled, and the file view is rebuilt from it on the other side.
 */
package models;

import android.net.Uri;
import android.os.Parcel;

import java.io.File;

/** An installed app as a file to back up: its base APK, named "<Name>_<version>.apk". */
public class AppListItem extends FileItem {

    private final App2 app;

    public AppListItem(App2 app) {
        this.app = app;
    }

    /**
     * Spaces become underscores, so "My App" at version 2.0 gives "My_App_2.0.apk"; a null version
     * gives "My_App_null.apk".
     */
    @Override
    public String getName() {
        // the same name ShareTask gives the APK it shares
        return String.format("%s_%s.apk", app.getName().replace(' ', '_'), app.getVersion());
    }

    @Override
    public long getSize() {
        return app.getSize();
    }

    @Override
    public long getDate() {
        return app.getDate();
    }

    @Override
    public Uri getUri() {
        // A file: URI on the APK path, so the bytes are read straight from that path.
        return Uri.fromFile(new File(app.getApkPath()));
    }

    @Override
    public String getMimeType() {
        return "application/vnd.android.package-archive";
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(app, flags);
    }

    public static final Creator<AppListItem> CREATOR = new Creator<AppListItem>() {
        @Override
        public AppListItem createFromParcel(Parcel in) {
            // readParcelable needs App2's class loader to find its CREATOR.
            return new AppListItem(in.readParcelable(App2.class.getClassLoader()));
        }

        @Override
        public AppListItem[] newArray(int size) {
            return new AppListItem[size];
        }
    };
}
