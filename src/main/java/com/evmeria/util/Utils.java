/*
 * Static helpers for installed packages and files: a system-app flag check, a byte-for-byte file
 * copy, packing files into a flat zip archive, and building a store link from a package name.
 * copyFile and zipFiles both stream through a buffer of BUFFER bytes and close what they opened in
 * finally blocks.
 */
package com.evmeria.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Utils {

    /**
     * Chunk size for each read and write in copyFile and zipFiles.
     */
    private static final int BUFFER = 1024;

    /**
     * True only when the FLAG_SYSTEM bit is set in the package's application flags; the mask drops
     * all other bits.
     */
    public static boolean isSystemPackage(PackageInfo pi) {
        return ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Replaces target with a copy of source: it creates missing parent folders, deletes an
     * existing target, creates an empty file, then streams the bytes across. Each setup step that
     * fails throws FileNotFoundException before any data is read.
     */
    public static void copyFile(File source, File target) throws IOException {
        final File targetFolder = target.getParentFile();
        if (!targetFolder.exists()) {
            boolean targetCreated = targetFolder.mkdirs();
            if (!targetCreated) {
                throw new FileNotFoundException(String.format("Target folder %s couldn't be created.", targetFolder.getPath()));
            }
        }

        if (target.exists()) {
            boolean targetDeleted = target.delete();
            if (!targetDeleted) {
                throw new FileNotFoundException(String.format("Target file %s already exists and couldn't be deleted.", target.getPath()));
            }
        }

        boolean targetCreated = target.createNewFile();
        if (!targetCreated) {
            throw new FileNotFoundException(String.format("Target file %s couldn't be created.", target.getPath()));
        }

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(source);
            outputStream = new FileOutputStream(target);

            byte[] buffer = new byte[BUFFER];
            int count;
            // read returns -1 at end of stream, which ends the loop; each chunk writes only count
            // bytes, so a final partial read of 300 bytes writes 300, not 1024.
            while ((count = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, count);
            }

        } finally {
            // Close failures are printed and swallowed, so they do not replace an exception thrown
            // by the copy itself.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes each file in order into destinationZip as an entry named by its bare file name, so
     * folder structure is dropped and two files with the same name make putNextEntry throw a
     * ZipException.
     */
    public static void zipFiles(List<File> files, File destinationZip) throws IOException {
        FileOutputStream fileOutputStream = null;
        ZipOutputStream zOutputStream = null;
        BufferedInputStream origin = null;

        try {
            fileOutputStream = new FileOutputStream(destinationZip);
            zOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOutputStream));
            byte[] data = new byte[BUFFER];

            for (File file : files) {
                origin = new BufferedInputStream(new FileInputStream(file), BUFFER);

                ZipEntry entry = new ZipEntry(file.getName());

                zOutputStream.putNextEntry(entry);
                int count;
                while ((count = origin.read(data)) > 0) {
                    zOutputStream.write(data, 0, count);
                }

                // Each source stream is closed before the next one opens; the finally block below
                // closes the last one again, which also covers a loop left by an exception.
                if (origin != null) {
                    try {
                        origin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } finally {
            if (origin != null) {
                try {
                    origin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (zOutputStream != null) {
                try {
                    // finish writes the central directory; without it the archive cannot be read,
                    // so a failure here reaches the caller.
                    zOutputStream.finish();
                    zOutputStream.close();
                } finally {
                    // The file is released even when finishing the archive fails.
                    fileOutputStream.close();
                }
            }
        }
    }

    /**
     * Builds a Play Store details URL for the package; the name is inserted as given, without
     * encoding.
     */
    public static String getPlayLink(String packageName) {
        return String.format("http://play.google.com/store/apps/details?id=%s", packageName);
    }
}
