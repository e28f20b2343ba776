package models;

import android.net.Uri;
import android.os.Parcel;

/** A MediaStore audio row. */
public class MusicItem extends FileItem {

    private final String name;
    private final Uri uri;
    private final Uri artUri;
    private final String artist;
    private final long dateModified;
    private final long size;

    public MusicItem(String name, Uri uri, Uri artUri, String artist, long dateModified, long size) {
        this.name = name;
        this.uri = uri;
        this.artUri = artUri;
        this.artist = artist;
        this.dateModified = dateModified;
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

    /** The album art; may be null. */
    public Uri getArtUri() {
        return artUri;
    }

    public String getArtist() {
        return artist;
    }

    /** Epoch milliseconds. */
    public long getDateModified() {
        return dateModified;
    }

    @Override
    public long getDate() {
        return dateModified;
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public String getMimeType() {
        return mimeTypeOf(name, "audio/*");
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeParcelable(uri, flags);
        // writeParcelable accepts null, so a missing art URI comes back as null.
        out.writeParcelable(artUri, flags);
        out.writeString(artist);
        out.writeLong(dateModified);
        out.writeLong(size);
    }

    public static final Creator<MusicItem> CREATOR = new Creator<MusicItem>() {
        @Override
        public MusicItem createFromParcel(Parcel in) {
            // Uri's class loader lets readParcelable find Uri's CREATOR, and the reads follow the
            // order of writeToParcel.
            return new MusicItem(in.readString(), in.readParcelable(Uri.class.getClassLoader()),
                    in.readParcelable(Uri.class.getClassLoader()), in.readString(), in.readLong(), in.readLong());
        }

        @Override
        public MusicItem[] newArray(int size) {
            return new MusicItem[size];
        }
    };
}
