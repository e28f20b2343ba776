package com.android.providers.media;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.activity.ComponentActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the system's MediaStore provider (authority "media"), which Robolectric lacks:
 * external image, audio and video rows with their bytes, album art (content://media/external/audio/albumart/<album id>),
 * query by collection or item URI, delete, the call behind MediaStore.createDeleteRequest, and
 * inserts into Downloads whose bytes are then written through openOutputStream.
 *
 * Not declared in the manifest: the runner and the tests register it, then seed it:
 * <pre>
 *   Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
 *   MediaProvider.addImage("a.png", dateMillis, bytes);   // or MediaProvider.seedSamples(now)
 * </pre>
 * Registering starts with no rows. Selection and sort order are not applied.
 *
 * A delete request (API 30+) is answered with a PendingIntent for the system's confirmation; the
 * runner or test plays the user with {@link #answerDeleteRequest}, which deletes the rows when
 * allowed and hands the result to the activity that launched the request.
 */
public class MediaProvider extends ContentProvider {

    /** The intent action of the confirmation a delete request opens. */
    public static final String ACTION_DELETE_REQUEST = "com.android.providers.media.action.DELETE_REQUEST";

    private static final String[] IMAGE_COLUMNS = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.SIZE};
    private static final String[] AUDIO_COLUMNS = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.ALBUM_ID,
            MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.SIZE};
    private static final String[] VIDEO_COLUMNS = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.MediaColumns.DURATION,
            MediaStore.MediaColumns.SIZE};
    private static final String[] DOWNLOAD_COLUMNS = {
            MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE};

    private static final class Row {
        long id;
        String name;
        long dateModified; // seconds, as MediaStore keeps it
        String artist;
        long albumId;
        long duration;
        String relativePath;
        String mimeType;
        File data;
    }

    private static final Map<Uri, Map<Long, Row>> collections = new LinkedHashMap<>();
    private static final Uri ALBUM_ART = Uri.parse("content://media/external/audio/albumart");
    private static final Map<Long, File> albumArt = new LinkedHashMap<>();
    private static long nextId;
    private static File dataDir;
    private static List<Uri> pendingDelete;

    @Override
    public boolean onCreate() {
        synchronized (MediaProvider.class) {
            collections.clear();
            albumArt.clear();
            collections.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new LinkedHashMap<>());
            collections.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new LinkedHashMap<>());
            collections.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new LinkedHashMap<>());
            collections.put(MediaStore.Downloads.EXTERNAL_CONTENT_URI, new LinkedHashMap<>());
            nextId = 1;
            pendingDelete = null;
            dataDir = new File(getContext().getCacheDir(), "media-provider");
            dataDir.mkdirs();
        }
        return true;
    }

    public static Uri addImage(String name, long dateModifiedMillis, byte[] bytes) {
        return add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, name, null, 0, dateModifiedMillis, 0, bytes);
    }

    public static Uri addAudio(String name, String artist, long albumId, long dateModifiedMillis, byte[] bytes) {
        return add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, name, artist, albumId, dateModifiedMillis, 0, bytes);
    }

    public static Uri addVideo(String name, long dateModifiedMillis, long durationMillis, byte[] bytes) {
        return add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, name, null, 0, dateModifiedMillis, durationMillis, bytes);
    }

    /** The album's art, served at content://media/external/audio/albumart/<albumId>. */
    public static synchronized void addAlbumArt(long albumId, byte[] bytes) {
        File file = new File(dataDir, "albumart-" + albumId);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        albumArt.put(albumId, file);
    }

    /** What the runner shows: three photos on three days, two tracks and two videos. */
    public static void seedSamples(long now) {
        long day = 86400000L;
        addImage("red.png", now, png("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mO4Y2ODFTEMLQkAXrdVAaRBiusAAAAASUVORK5CYII="));
        addImage("green.png", now - day, png("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mOwWRCAFTEMLQkASXtLAeEyFQwAAAAASUVORK5CYII="));
        addImage("blue.png", now - 2 * day, png("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mOwiTqBFTEMLQkADcZXgalll2cAAAAASUVORK5CYII="));
        addAudio("Morning.mp3", "The Band", 1, now - day, new byte[2048]);
        addAudio("Evening.mp3", "Another Band", 2, now, new byte[4096]);
        addAlbumArt(1, png("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mO4Y2ODFTEMLQkAXrdVAaRBiusAAAAASUVORK5CYII="));
        addVideo("Holiday.mp4", now - day, 95000, new byte[8192]);
        addVideo("Birthday.mp4", now, 3725000, new byte[16384]);
    }

    private static byte[] png(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }

    private static synchronized Uri add(Uri collection, String name, String artist, long albumId,
                                        long dateModifiedMillis, long duration, byte[] bytes) {
        if (dataDir == null) {
            throw new IllegalStateException("Register the provider first");
        }
        Row row = new Row();
        row.id = nextId++;
        row.name = name;
        row.artist = artist;
        row.albumId = albumId;
        row.dateModified = dateModifiedMillis / 1000;
        row.duration = duration;
        row.data = new File(dataDir, row.id + "-" + name);
        try (FileOutputStream out = new FileOutputStream(row.data)) {
            out.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        collections.get(collection).put(row.id, row);
        return ContentUris.withAppendedId(collection, row.id);
    }

    /**
     * Plays the user on the confirmation of the last delete request: when allowed, deletes its
     * rows; then returns RESULT_OK or RESULT_CANCELED to the activity that launched the request
     * (requestCode: the one its activity-result launcher used).
     */
    public static void answerDeleteRequest(ComponentActivity host, int requestCode, boolean allow) {
        List<Uri> uris;
        synchronized (MediaProvider.class) {
            uris = pendingDelete;
            pendingDelete = null;
        }
        if (allow && uris != null) {
            for (Uri uri : uris) {
                host.getContentResolver().delete(uri, null, null);
            }
        }
        host.getActivityResultRegistry().dispatchResult(requestCode,
                allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    /** The collection that the URI is, or holds the item of. */
    private static Uri collectionOf(Uri uri) {
        for (Uri collection : collections.keySet()) {
            if (uri.equals(collection) || collection.equals(parentOf(uri))) {
                return collection;
            }
        }
        return null;
    }

    private static Uri parentOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            return null;
        }
        return uri.buildUpon().path(String.join("/", segments.subList(0, segments.size() - 1))).build();
    }

    private static synchronized List<Row> rowsOf(Uri uri) {
        Uri collection = collectionOf(uri);
        List<Row> rows = new ArrayList<>();
        if (collection == null) {
            return rows;
        }
        Map<Long, Row> table = collections.get(collection);
        if (uri.equals(collection)) {
            rows.addAll(table.values());
        } else {
            Row row = table.get(parseId(uri));
            if (row != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static long parseId(Uri uri) {
        try {
            return ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Uri collection = collectionOf(uri);
        if (collection == null) {
            return null;
        }
        if (projection == null) {
            projection = collection.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? IMAGE_COLUMNS
                    : collection.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI) ? AUDIO_COLUMNS
                    : collection.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) ? VIDEO_COLUMNS : DOWNLOAD_COLUMNS;
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Row row : rowsOf(uri)) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = valueOf(row, projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static Object valueOf(Row row, String column) {
        switch (column) {
            case MediaStore.MediaColumns._ID:
                return row.id;
            case MediaStore.MediaColumns.DISPLAY_NAME:
                return row.name;
            case MediaStore.MediaColumns.DATE_MODIFIED:
                return row.dateModified;
            case MediaStore.MediaColumns.SIZE:
                return row.data.length();
            case MediaStore.MediaColumns.RELATIVE_PATH:
                return row.relativePath;
            case MediaStore.Audio.AudioColumns.ARTIST:
                return row.artist;
            case MediaStore.Audio.AudioColumns.ALBUM_ID:
                return row.albumId;
            case MediaStore.MediaColumns.DURATION:
                return row.duration;
            case MediaStore.MediaColumns.MIME_TYPE:
                return row.mimeType != null ? row.mimeType : URLConnection.guessContentTypeFromName(row.name);
            default:
                return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        List<Row> rows = rowsOf(uri);
        if (uri.equals(collectionOf(uri)) || rows.isEmpty()) {
            return null;
        }
        return URLConnection.guessContentTypeFromName(rows.get(0).name);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (ALBUM_ART.equals(parentOf(uri))) {
            File art;
            synchronized (MediaProvider.class) {
                art = albumArt.get(parseId(uri));
            }
            if (art == null) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        List<Row> rows = rowsOf(uri);
        if (uri.equals(collectionOf(uri)) || rows.isEmpty()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(rows.get(0).data, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Uri collection = collectionOf(uri);
        if (collection == null) {
            return 0;
        }
        int count = 0;
        synchronized (MediaProvider.class) {
            for (Row row : rowsOf(uri)) {
                collections.get(collection).remove(row.id);
                row.data.delete();
                count++;
            }
        }
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"create_delete_request".equals(method)) {
            return super.call(method, arg, extras);
        }
        ClipData clip = extras.getParcelable("clip_data");
        List<Uri> uris = new ArrayList<>();
        for (int i = 0; i < clip.getItemCount(); i++) {
            uris.add(clip.getItemAt(i).getUri());
        }
        synchronized (MediaProvider.class) {
            pendingDelete = uris;
        }
        Intent intent = new Intent(ACTION_DELETE_REQUEST);
        intent.setClipData(clip);
        Bundle result = new Bundle();
        result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return result;
    }

    /** A new, empty row in Downloads (name, type, folder as given); write its bytes with openOutputStream. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (!MediaStore.Downloads.EXTERNAL_CONTENT_URI.equals(uri)) {
            throw new UnsupportedOperationException("insert " + uri);
        }
        Uri item = add(uri, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME), null, 0,
                System.currentTimeMillis(), 0, new byte[0]);
        Row row = rowsOf(item).get(0);
        row.relativePath = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        row.mimeType = values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        return item;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update");
    }
}
