package app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.RequiresApi;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.IOException;
import java.util.List;

import models.FileItem;

/**
 * Copies files to a backup location, one after another, reporting each before it is copied. Runs
 * off the main thread; the first failure ends the run with an exception.
 */
public class BackupWriter {

    public interface ProgressListener {
        /** max is the number of files, progress the number already copied. */
        void onProgress(String name, int max, int progress);
    }

    /** Into a folder the user picked through the document tree picker. */
    public static void writeToTreeUri(Context context, List<FileItem> files, Uri treeUri, ProgressListener listener) throws IOException {
        DocumentFile tree = DocumentFile.fromTreeUri(context, treeUri);
        if (tree == null || !tree.canWrite()) {
            throw new IOException("The backup folder can't be written: " + treeUri);
        }
        for (int i = 0; i < files.size(); i++) {
            FileItem file = files.get(i);
            listener.onProgress(file.getName(), files.size(), i);
            DocumentFile old = tree.findFile(file.getName());
            if (old != null) {
                old.delete();
            }
            DocumentFile target = tree.createFile(file.getMimeType(), file.getName());
            if (target == null) {
                throw new IOException("Can't create " + file.getName());
            }
            FileUtils.copyUriToTarget(context, file.getUri(), target);
        }
    }

    /** Into Download/Share Apps through the MediaStore, the default location from Android 10. */
    @RequiresApi(Build.VERSION_CODES.Q)
    public static void writeToMediaStore(Context context, List<FileItem> files, ProgressListener listener) throws IOException {
        for (int i = 0; i < files.size(); i++) {
            FileItem file = files.get(i);
            listener.onProgress(file.getName(), files.size(), i);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.MediaColumns.MIME_TYPE, file.getMimeType());
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Share Apps");
            Uri target = context.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
            if (target == null) {
                throw new IOException("Can't create " + file.getName());
            }
            FileUtils.copyUri(context, file.getUri(), target);
        }
    }

    /** Into a plain folder, before Android 10. */
    public static void writeToFile(Context context, List<FileItem> files, File folder, ProgressListener listener) throws IOException {
        for (int i = 0; i < files.size(); i++) {
            FileItem file = files.get(i);
            listener.onProgress(file.getName(), files.size(), i);
            FileUtils.copyUriToFile(context, file.getUri(), new File(folder, file.getName()));
        }
    }
}
