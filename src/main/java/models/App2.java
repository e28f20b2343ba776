/*
 * An immutable description of one installed app, passed between screens as a Parcelable.
 * writeToParcel writes all eight fields in constructor order, with booleans as 1 or 0. CREATOR
 * reads them back in that same order, relying on Java's left-to-right evaluation of arguments.
 * Adding a field means changing the constructor, writeToParcel and CREATOR together.
 */
package models;

import android.os.Parcel;
import android.os.Parcelable;

/** An installed app as AppRepository reads it. Glide loads its icon (loaders.AppIconLoaderFactory). */
public class App2 implements Parcelable {

    private final String name;
    private final String packageName;
    private final String apkPath;
    private final String version;
    private final long size;
    private final long date;
    private final boolean system;
    private final boolean hidden;

    public App2(String name, String packageName, String apkPath, String version, long size, long date,
                boolean system, boolean hidden) {
        this.name = name;
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.version = version;
        this.size = size;
        this.date = date;
        this.system = system;
        this.hidden = hidden;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    /** The base APK. */
    public String getApkPath() {
        return apkPath;
    }

    /** The version name; may be null. */
    public String getVersion() {
        return version;
    }

    /** The base APK's size in bytes. */
    public long getSize() {
        return size;
    }

    /** When the app was last installed or updated, epoch milliseconds. */
    public long getDate() {
        return date;
    }

    public boolean isSystem() {
        return system;
    }

    /** A disabled app, which can't be launched. */
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This order must match the reads in createFromParcel exactly; one mismatch shifts every
        // later value.
        out.writeString(name);
        out.writeString(packageName);
        out.writeString(apkPath);
        out.writeString(version);
        out.writeLong(size);
        out.writeLong(date);
        // Booleans travel as ints, and CREATOR turns any value other than 1 back into false.
        out.writeInt(system ? 1 : 0);
        out.writeInt(hidden ? 1 : 0);
    }

    public static final Creator<App2> CREATOR = new Creator<App2>() {
        @Override
        public App2 createFromParcel(Parcel in) {
            // The reads run left to right, so the first string becomes the name and the two final
            // ints become system and then hidden.
            return new App2(in.readString(), in.readString(), in.readString(), in.readString(),
                    in.readLong(), in.readLong(), in.readInt() == 1, in.readInt() == 1);
        }

        @Override
        public App2[] newArray(int size) {
            return new App2[size];
        }
    };
}
