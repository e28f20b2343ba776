package com.android.externalstorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.util.List;

/**
 * Stand-in for the system's documents provider of the shared storage (authority
 * "com.android.externalstorage.documents"), which Robolectric lacks: what a folder picked with
 * ACTION_OPEN_DOCUMENT_TREE leads to. Document ids are "primary:" plus the path under
 * Environment.getExternalStorageDirectory(), e.g. the tree URI
 * content://com.android.externalstorage.documents/tree/primary%3ABackups is the folder "Backups".
 * It answers what DocumentFile asks of a tree: a document's and its children's rows, create and
 * delete (DocumentsContract's calls) and open. A plain ContentProvider, because Robolectric queries
 * providers in the pre-Android-O form, which a DocumentsProvider refuses.
 *
 * Not declared in the manifest: the runner and the tests register it with
 * <pre>
 *   Robolectric.setupContentProvider(ExternalStorageProvider.class, ExternalStorageProvider.AUTHORITY);
 * </pre>
 */
public class ExternalStorageProvider extends ContentProvider {

    public static final String AUTHORITY = "com.android.externalstorage.documents";

    private static final String PRIMARY = "primary:";
    private static final String[] DOCUMENT_COLUMNS = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED};

    @Override
    public boolean onCreate() {
        return true;
    }

    private static File fileOf(String documentId) throws FileNotFoundException {
        if (documentId == null || !documentId.startsWith(PRIMARY)) {
            throw new FileNotFoundException(documentId);
        }
        return new File(Environment.getExternalStorageDirectory(), documentId.substring(PRIMARY.length()));
    }

    private static String idOf(String parentId, String name) {
        return parentId.endsWith(":") ? parentId + name : parentId + "/" + name;
    }

    private static void addRow(MatrixCursor cursor, String[] projection, String documentId) throws FileNotFoundException {
        File file = fileOf(documentId);
        if (!file.exists()) {
            throw new FileNotFoundException(documentId);
        }
        boolean dir = file.isDirectory();
        Object[] values = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            switch (projection[i]) {
                case Document.COLUMN_DOCUMENT_ID:
                    values[i] = documentId;
                    break;
                case Document.COLUMN_DISPLAY_NAME:
                    values[i] = file.getName();
                    break;
                case Document.COLUMN_MIME_TYPE:
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    values[i] = dir ? Document.MIME_TYPE_DIR : type != null ? type : "application/octet-stream";
                    break;
                case Document.COLUMN_FLAGS:
                    values[i] = Document.FLAG_SUPPORTS_DELETE
                            | (dir ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE);
                    break;
                case Document.COLUMN_SIZE:
                    values[i] = file.length();
                    break;
                case Document.COLUMN_LAST_MODIFIED:
                    values[i] = file.lastModified();
                    break;
                default:
                    values[i] = null;
            }
        }
        cursor.addRow(values);
    }

    /** A document (…/document/ID) or its children (…/document/ID/children). */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : DOCUMENT_COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        String documentId = DocumentsContract.getDocumentId(uri);
        List<String> segments = uri.getPathSegments();
        try {
            if ("children".equals(segments.get(segments.size() - 1))) {
                String[] names = fileOf(documentId).list();
                for (String name : names != null ? names : new String[0]) {
                    addRow(cursor, columns, idOf(documentId, name));
                }
            } else {
                addRow(cursor, columns, documentId);
            }
        } catch (FileNotFoundException e) {
            return null;
        }
        return cursor;
    }

    /** DocumentsContract.createDocument and deleteDocument. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri uri = extras.getParcelable("uri");
        String documentId = DocumentsContract.getDocumentId(uri);
        Bundle out = new Bundle();
        try {
            if ("android:createDocument".equals(method)) {
                String newId = idOf(documentId, extras.getString(Document.COLUMN_DISPLAY_NAME));
                File file = fileOf(newId);
                boolean made = Document.MIME_TYPE_DIR.equals(extras.getString(Document.COLUMN_MIME_TYPE))
                        ? file.mkdirs() : file.createNewFile();
                if (!made) {
                    throw new IllegalStateException("can't create " + newId);
                }
                out.putParcelable("uri", DocumentsContract.buildDocumentUriUsingTree(uri, newId));
            } else if ("android:deleteDocument".equals(method)) {
                if (!fileOf(documentId).delete()) {
                    throw new IllegalStateException("can't delete " + documentId);
                }
            } else {
                return super.call(method, arg, extras);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("insert");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update");
    }
}
