/*
 * Static helpers for formatting sizes and durations, copying data between content URIs, files and
 * streams, zipping files, checking storage and media permissions by API level, and looking up
 * package details and store pages. The copy and zip methods prepare the target file the same way:
 * create missing parent folders, delete an existing file, create it empty, and throw
 * FileNotFoundException if any step fails. They all move bytes through copyStream or the same 1
 * KiB read loop.
 */
package app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.evmeria.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileUtils
{

	public static String formatFileSize(Context ctx, long size)
	{
		// Always uses the detailed variants for megabytes and gigabytes.
		return formatFileSizeDetailed(ctx, size, true);
	}

	/**
	 * Thresholds are binary: 1024, 1024², 1024³. Kilobytes are rounded to a whole number, e.g.
	 * 1536 bytes becomes round(1.5) = 2. Megabytes and gigabytes pass a float, e.g. 5,242,880
	 * bytes gives 5.0. The detailed flag only picks which resource formats that float.
	 */
	public static String formatFileSizeDetailed(Context ctx, long size, boolean detailed)
	{
		if (size < 1024)
		{
			return ctx.getResources().getString(R.string.filesize_byte, size);
		} else if (size < 1048576)
		{
			return ctx.getResources().getString(R.string.filesize_kbyte, Math.round(size / 1024F));
		} else if (size < 1073741824)
		{
			return ctx.getResources().getString(
					detailed ? R.string.filesize_mbyte_detailed : R.string.filesize_mbyte_rounded,
					size / 1024F / 1024F);
		} else
		{
			return ctx.getResources().getString(
					detailed ? R.string.filesize_gbyte_detailed : R.string.filesize_gbyte_rounded,
					size / 1024F / 1024F / 1024F);
		}
	}

	/**
	 * The target is given by the document's URI, obtained from getUri().
	 */
	public static void copyUriToTarget(Context ctx, Uri sourceUri, DocumentFile documentFile) throws IOException
	{
		copyUri(ctx, sourceUri, documentFile.getUri());
	}

	public static void copyUri(Context ctx, Uri sourceUri, Uri targetUri) throws IOException
	{
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try
		{
			// Both streams are closed in finally even when opening the second stream or the copy
			// throws. Closing the input only logs an error; flushing or closing the output commits
			// the data, so its error reaches the caller.
			inputStream = ctx.getContentResolver().openInputStream(sourceUri);
			outputStream = ctx.getContentResolver().openOutputStream(targetUri);

			// If copyStream throws and flushing or closing the output also throws in finally, the
			// later exception is the one the caller sees.
			copyStream(inputStream, outputStream);
		} finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (outputStream != null)
			{
				try
				{
					outputStream.flush();
				} finally
				{
					outputStream.close();
				}
			}
		}
	}

	/**
	 * Copies a content URI into a local file, recreating the target first. Unlike copyUri, a
	 * failure flushing or closing the output here is only printed, and the method still returns
	 * normally.
	 */
	public static void copyUriToFile(Context ctx, Uri sourceUri, File target) throws IOException
	{
		File parentFile = target.getParentFile();
		if (parentFile != null && ! parentFile.exists() && ! parentFile.mkdirs())
		{
			throw new FileNotFoundException(String.format("Target folder %s couldn't be created.", parentFile.getPath()));
		}

		// createNewFile returns false for a file that already exists, so the old file is deleted
		// first.
		if (target.exists() && ! target.delete())
		{
			throw new FileNotFoundException(String.format("Target file %s already exists and couldn't be deleted.", target.getPath()));
		}

		if (! target.createNewFile())
		{
			throw new FileNotFoundException(String.format("Target file %s couldn't be created.", target.getPath()));
		}

		InputStream inputStream = null;
		OutputStream outputStream = null;
		try
		{
			inputStream = ctx.getContentResolver().openInputStream(sourceUri);
			outputStream = new FileOutputStream(target);

			copyStream(inputStream, outputStream);
		} finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (outputStream != null)
			{
				try
				{
					outputStream.flush();
					outputStream.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same preparation and close handling as copyUriToFile, with a file as the source. A missing
	 * source throws only after the target has already been created empty.
	 */
	public static void copyFile(File src, File target) throws IOException
	{
		File parentFile = target.getParentFile();
		if (parentFile != null && ! parentFile.exists() && ! parentFile.mkdirs())
		{
			throw new FileNotFoundException(String.format("Target folder %s couldn't be created.", parentFile.getPath()));
		}

		if (target.exists() && ! target.delete())
		{
			throw new FileNotFoundException(String.format("Target file %s already exists and couldn't be deleted.", target.getPath()));
		}

		if (! target.createNewFile())
		{
			throw new FileNotFoundException(String.format("Target file %s couldn't be created.", target.getPath()));
		}

		InputStream inputStream = null;
		OutputStream outputStream = null;
		try
		{
			inputStream = new FileInputStream(src);
			outputStream = new FileOutputStream(target);

			copyStream(inputStream, outputStream);
		} finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (outputStream != null)
			{
				try
				{
					outputStream.flush();
					outputStream.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Copies through a 1 KiB buffer until read reports the end of the stream. Neither stream is
	 * flushed or closed here; the caller owns both.
	 */
	public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException
	{
		byte[] buffer = new byte[1024];
		int lenght;
		while ((lenght = inputStream.read(buffer)) > 0)
		{
			outputStream.write(buffer, 0, lenght);
		}
	}

	/**
	 * Takes milliseconds and drops any fraction of a second. Hours appear only when there is at
	 * least one. For example, 3,725,000 ms is 3725 s, giving "1:02:05", while 125,000 ms gives
	 * "02:05".
	 */
	public static String formatDuration(long duration)
	{
		long seconds = duration / 1000;
		long hours = seconds / 3600;
		long minutes = (seconds % 3600) / 60;
		long remainingSeconds = seconds % 60;

		if (hours > 0)
		{
			return String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, remainingSeconds);
		} else
		{
			return String.format(Locale.getDefault(), "%02d:%02d", minutes, remainingSeconds);
		}
	}

	/**
	 * An unknown package, or any other failure, gives null instead of an exception.
	 */
	public static Drawable getAppIcon(Context ctx, String pkg)
	{
		try
		{
			return ctx.getPackageManager().getApplicationIcon(pkg);
		} catch (Exception e)
		{
			return null;
		}
	}

	public static String getPlayStoreUrl(String pkg)
	{
		return String.format("http://play.google.com/store/apps/details?id=%s", pkg);
	}

	/**
	 * From Android R only all-files access counts, so READ_EXTERNAL_STORAGE alone returns false
	 * there. Below R the read permission is enough.
	 */
	public static boolean hasStorageAccess(Context ctx)
	{
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) ||
			(Build.VERSION.SDK_INT < Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Grants access on all-files access (R and later), on READ_MEDIA_IMAGES (API 33 and later), or
	 * on READ_EXTERNAL_STORAGE at any level, since the last check has no version guard.
	 * hasAudioAccess and hasVideoAccess follow the same pattern with their own media permission.
	 */
	public static boolean hasImageAccess(Context ctx)
	{
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) ||
			(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) ||
			(ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
	}

	public static boolean hasAudioAccess(Context ctx)
	{
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) ||
			(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED) ||
			(ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * Differs from hasStorageAccess in accepting READ_EXTERNAL_STORAGE on every API level,
	 * including R and later.
	 */
	public static boolean hasStorageReadAccess(Context ctx)
	{
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) ||
			(ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
	}

	public static boolean hasVideoAccess(Context ctx)
	{
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) ||
			(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED) ||
			(ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
	}

	public static boolean hasStorageWriteAccess(Context ctx)
	{
		// Write access is all-files access on R and later, or WRITE_EXTERNAL_STORAGE at any level.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) ||
			(ContextCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
	}

	public static boolean isSystemApp(PackageInfo packageInfo)
	{
		// Tests the FLAG_SYSTEM bit, so applicationInfo must be non-null.
		return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}

	public static void openSubscriptions(Activity activity, String pkg)
	{
		// The URL carries this app's own package name, and the pkg argument fills the sku query
		// parameter.
		Uri uri = Uri.parse(String.format("https://play.google.com/store/account/subscriptions?package=%s&sku=%s", activity.getPackageName(), pkg));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try
		{
			activity.startActivity(intent);
			// Runs only when startActivity returns normally. Any exception from either call is
			// printed and shown as a short toast instead of propagating.
			PremiumFacade.restorePurchases();
		} catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(activity, R.string.cant_start_activity, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Writes the given files into one zip archive at target, recreating it first. Entries use
	 * ZipOutputStream's default compression and contain no folder structure. An empty list still
	 * produces a valid archive with no entries.
	 */
	public static void zipFiles(List<File> files, File target) throws IOException
	{
		File parentFile = target.getParentFile();
		if (parentFile != null && ! parentFile.exists() && ! parentFile.mkdirs())
		{
			throw new FileNotFoundException(String.format("Target folder %s couldn't be created.", parentFile.getPath()));
		}

		if (target.exists() && ! target.delete())
		{
			throw new FileNotFoundException(String.format("Target file %s already exists and couldn't be deleted.", target.getPath()));
		}

		if (! target.createNewFile())
		{
			throw new FileNotFoundException(String.format("Target file %s couldn't be created.", target.getPath()));
		}

		BufferedInputStream inputStream = null;
		FileOutputStream fileOutputStream = null;
		ZipOutputStream zipOutputStream = null;
		try
		{
			fileOutputStream = new FileOutputStream(target);
			zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOutputStream));
			byte[] buffer = new byte[1024];
			int lenght;
			// Each file becomes a top-level entry named by its file name; a name already taken gets
			// a number in front, so two files with the same name don't collide.
			Set<String> entryNames = new HashSet<>();
			for (File file : files)
			{
				inputStream = new BufferedInputStream(new FileInputStream(file), 1024);
				String entryName = file.getName();
				// Example: three files each named x.txt become x.txt, 2_x.txt and 3_x.txt. If a
				// real file named 2_x.txt was added earlier, the second x.txt skips to 3_x.txt.
				for (int number = 2; ! entryNames.add(entryName); number++)
				{
					entryName = number + "_" + file.getName();
				}
				// putNextEntry also closes the previous entry.
				zipOutputStream.putNextEntry(new ZipEntry(entryName));
				while ((lenght = inputStream.read(buffer)) > 0)
				{
					zipOutputStream.write(buffer, 0, lenght);
				}
				try
				{
					inputStream.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
				// Clearing the reference keeps finally from closing an already closed input.
				inputStream = null;
			}
		} finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (zipOutputStream != null)
			{
				try
				{
					// finish writes the zip central directory; without it the archive would be
					// unreadable, so a failure here reaches the caller.
					zipOutputStream.finish();
					zipOutputStream.close();
				} finally
				{
					// The file is released even when finishing the archive fails.
					fileOutputStream.close();
				}
			}
		}
	}
}
