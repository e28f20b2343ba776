/*
 * Wraps a File and records its kind, length and modification time once. The public constructor
 * reads them from disk; the private one restores them from a Parcel, so a parcelled item never
 * touches the file again. Only the name and the parent-row flag can change, and both are
 * parcelled, so such changes survive a round trip.
 */
package models;

import android.net.Uri;
import android.os.Parcel;

import java.io.File;

/**
 * One file or folder on the host's storage, as the Files tab lists it. Size, date and kind are
 * read once, when the item is made.
 */
public class FileItem2 extends FileItem {

    private final File file;
    private String name;
    private boolean parent;
    private final boolean directory;
    private final long size;
    private final long lastModified;

    public FileItem2(File file) {
        // File.length() and lastModified() return 0 for a missing file, and length is unspecified
        // for a folder.
        this(file, file.getName(), false, file.isDirectory(), file.length(), file.lastModified());
    }

    private FileItem2(File file, String name, boolean parent, boolean directory, long size, long lastModified) {
        this.file = file;
        this.name = name;
        this.parent = parent;
        this.directory = directory;
        this.size = size;
        this.lastModified = lastModified;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The "..." row that leads to the parent folder. */
    public boolean isParent() {
        return parent;
    }

    /**
     * Reads the same flag as isParent.
     */
    public boolean isParentFolder() {
        return parent;
    }

    public void setParent(boolean parent) {
        this.parent = parent;
    }

    public boolean isDirectory() {
        return directory;
    }

    public String getPath() {
        return file.getPath();
    }

    @Override
    public long getSize() {
        return size;
    }

    public long getLastModified() {
        return lastModified;
    }

    @Override
    public long getDate() {
        return lastModified;
    }

    @Override
    public Uri getUri() {
        return Uri.fromFile(file);
    }

    @Override
    public String getMimeType() {
        // Uses the file's real name, not the editable display name. "a.txt" gives text/plain, and
        // an unknown extension gives "application/octet-stream".
        return mimeTypeOf(file.getName(), "application/octet-stream");
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The path is written first and read first; this order must match CREATOR.
        out.writeString(file.getPath());
        out.writeString(name);
        out.writeInt(parent ? 1 : 0);
        out.writeInt(directory ? 1 : 0);
        out.writeLong(size);
        out.writeLong(lastModified);
    }

    public static final Creator<FileItem2> CREATOR = new Creator<FileItem2>() {
        @Override
        public FileItem2 createFromParcel(Parcel in) {
            // Goes through the private constructor, so the saved size and date are used instead of
            // being read again from disk.
            return new FileItem2(new File(in.readString()), in.readString(), in.readInt() == 1,
                    in.readInt() == 1, in.readLong(), in.readLong());
        }

        @Override
        public FileItem2[] newArray(int size) {
            return new FileItem2[size];
        }
    };
}
