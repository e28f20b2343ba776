/*
 * Holds one day's header data and parcels it. The day's start time is final, while the photo count
 * and total size have setters and can be changed after construction. Two headers for the same day
 * can therefore differ only in count and size.
 */
package models;

import android.os.Parcel;
import android.os.Parcelable;

/** One calendar day of photos: the header row of the Photos grid. */
public class PhotoAlbum implements Parcelable {

    private final long date;
    private int count;
    private long size;

    /** date: the day's start, epoch milliseconds. */
    public PhotoAlbum(long date, int count, long size) {
        this.date = date;
        this.count = count;
        this.size = size;
    }

    public long getDate() {
        return date;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** The day's photos together, in bytes. */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Fields are written as long, int, long, and createFromParcel passes its reads straight
        // into the constructor's (date, count, size) parameters, so the two sequences must match.
        out.writeLong(date);
        out.writeInt(count);
        out.writeLong(size);
    }

    public static final Creator<PhotoAlbum> CREATOR = new Creator<PhotoAlbum>() {
        @Override
        public PhotoAlbum createFromParcel(Parcel in) {
            return new PhotoAlbum(in.readLong(), in.readInt(), in.readLong());
        }

        @Override
        public PhotoAlbum[] newArray(int size) {
            return new PhotoAlbum[size];
        }
    };
}
