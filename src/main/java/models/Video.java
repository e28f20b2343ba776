/*
 * Holds one video's name, content Uri, modification time, duration and byte size as immutable
 * fields and parcels them. The modification time is exposed both as getDateModified and as the
 * inherited getDate, so code working on FileItem dates treats videos and photos alike. getMimeType
 * hands the name and a video wildcard fallback to mimeTypeOf.
 */
package models;

import android.net.Uri;
import android.os.Parcel;

/** A MediaStore video row. */
public class Video extends FileItem {

    private final String name;
    private final Uri uri;
    private final long dateModified;
    /**
     * An int of milliseconds tops out at Integer.MAX_VALUE, 2147483647 ms, which is about 24.8
     * days.
     */
    private final int duration;
    private final long size;

    public Video(String name, Uri uri, long dateModified, int duration, long size) {
        this.name = name;
        this.uri = uri;
        this.dateModified = dateModified;
        this.duration = duration;
        this.size = size;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    /** Epoch milliseconds. */
    public long getDateModified() {
        return dateModified;
    }

    @Override
    public long getDate() {
        return dateModified;
    }

    /** In milliseconds. */
    public int getDuration() {
        return duration;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public String getMimeType() {
        return mimeTypeOf(name, "video/*");
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeParcelable(uri, flags);
        out.writeLong(dateModified);
        // The int sits between the longs, so createFromParcel must call readLong, readInt,
        // readLong in this order, or every later value shifts.
        out.writeInt(duration);
        out.writeLong(size);
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in.readString(), in.readParcelable(Uri.class.getClassLoader()),
                    in.readLong(), in.readInt(), in.readLong());
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };
}
