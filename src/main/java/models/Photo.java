/*
 * Holds one image's name, content Uri, date and byte size as immutable fields and passes them
 * between components as a Parcelable. writeToParcel and CREATOR must keep the same field order.
 * getMimeType hands the name and an image wildcard fallback to the inherited mimeTypeOf.
 */
package models;

import android.net.Uri;
import android.os.Parcel;

/** A MediaStore image row. */
public class Photo extends FileItem {

    private final String name;
    private final Uri uri;
    private final long date;
    private final long size;

    public Photo(String name, Uri uri, long date, long size) {
        this.name = name;
        this.uri = uri;
        this.date = date;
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

    /** Last modified, epoch milliseconds. */
    @Override
    public long getDate() {
        return date;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public String getMimeType() {
        return mimeTypeOf(name, "image/*");
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Fields are written as string, parcelable, long, long, and createFromParcel reads them in
        // exactly this order, so adding or reordering a field must change both places.
        out.writeString(name);
        out.writeParcelable(uri, flags);
        out.writeLong(date);
        out.writeLong(size);
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in.readString(), in.readParcelable(Uri.class.getClassLoader()),
                    in.readLong(), in.readLong());
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
