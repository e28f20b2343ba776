package models;

import android.net.Uri;
import android.os.Parcelable;

import java.net.URLConnection;

/**
 * Anything that can be sent or backed up: BackupWriter copies the bytes behind {@link #getUri()}
 * to a file named {@link #getName()}.
 */
public abstract class FileItem implements Parcelable {

    public abstract String getName();

    /** In bytes. */
    public abstract long getSize();

    /** Epoch milliseconds. */
    public abstract long getDate();

    /** A file: or content: URI to read the bytes from. */
    public abstract Uri getUri();

    public abstract String getMimeType();

    /** The type that the name's extension tells, else fallback. */
    protected static String mimeTypeOf(String name, String fallback) {
        String type = name == null ? null : URLConnection.guessContentTypeFromName(name);
        return type == null ? fallback : type;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
