/*
 * Turns a Storage Access Framework tree URI into a filesystem path. The tree document ID is split
 * at ":" into a volume ID and a path inside that volume. The volume ID is resolved through
 * StorageManager to the volume's mount directory, and the two parts are joined with exactly one
 * separator. For example, "primary:Download/Backup" becomes "/storage/emulated/0/Download/Backup"
 * when the primary volume's directory is "/storage/emulated/0".
 */
package app.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;

public final class DocumentPaths
{

	/**
	 * Returns null for a null URI and a bare File.separator when the volume can't be resolved, so
	 * callers get a non-null path for any non-null URI.
	 */
	public static String getFullPath(Uri uri, Context ctx)
	{
		if (uri == null) return null;

		String volumeId = getVolumeId(uri);
		String volumePath = getVolumePath(volumeId, ctx);
		if (volumePath == null)
		{
			return File.separator;
		}

		// Trailing separators are trimmed from both parts so the join never doubles a slash. A
		// relative path of "/" becomes empty, and the volume directory alone is returned.
		if (volumePath.endsWith(File.separator))
		{
			volumePath = volumePath.substring(0, volumePath.length() - 1);
		}

		String relativePath = getRelativePath(uri);
		if (relativePath.endsWith(File.separator))
		{
			relativePath = relativePath.substring(0, relativePath.length() - 1);
		}

		if (relativePath.length() > 0)
		{
			if (relativePath.startsWith(File.separator))
			{
				return volumePath + relativePath;
			} else
			{
				return volumePath + File.separator + relativePath;
			}
		} else
		{
			return volumePath;
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static String getVolumeId(Uri uri)
	{
		// getTreeDocumentId rejects a URI that is not a tree URI by throwing
		// IllegalArgumentException, which reaches the caller of getFullPath.
		final String docId = DocumentsContract.getTreeDocumentId(uri);
		final String[] split = docId.split(":");
		if (split.length > 0)
		{
			return split[0];
		} else
		{
			return null;
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static String getRelativePath(Uri uri)
	{
		final String docId = DocumentsContract.getTreeDocumentId(uri);
		final String[] split = docId.split(":");

		// String.split drops trailing empty strings, so "primary:" yields a single element and
		// falls through to the root separator.
		if (split.length >= 2)
		{
			String path = split[1];
			if (path != null)
			{
				return path;
			} else
			{
				return File.separator;
			}
		}

		return File.separator;
	}

	@SuppressLint("ObsoleteSdkInt")
	private static String getVolumePath(final String volumeId, Context context)
	{
		try
		{
			StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			// From Android R the public StorageVolume API gives the directory. Older releases
			// reach the hidden getVolumeList and getPath through reflection. The primary volume is
			// matched by the literal ID "primary" and other volumes by UUID.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			{
				for (StorageVolume volume : storageManager.getStorageVolumes())
				{
					if (volume.isPrimary() && "primary".equals(volumeId))
					{
						// getDirectory can be null for an unmounted volume. The resulting
						// exception is swallowed below and the method returns null.
						return volume.getDirectory().toString();
					}

					String uuid = volume.getUuid();
					if (uuid != null && uuid.equals(volumeId))
					{
						return volume.getDirectory().toString();
					}
				}
			}
			else
			{
				Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
				Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
				Method getUuid = storageVolumeClazz.getMethod("getUuid");
				Method getPath = storageVolumeClazz.getMethod("getPath");
				Method isPrimary = storageVolumeClazz.getMethod("isPrimary");
				Object result = getVolumeList.invoke(storageManager);
				final int length = Array.getLength(result);
				for (int i = 0; i < length; i++)
				{
					Object storageVolumeElement = Array.get(result, i);
					String uuid = (String) getUuid.invoke(storageVolumeElement);
					Boolean primary = (Boolean) isPrimary.invoke(storageVolumeElement);

					// primary volume?
					if (primary && "primary".equals(volumeId)) return (String) getPath.invoke(storageVolumeElement);

					// other volumes?
					if (uuid != null && uuid.equals(volumeId)) return (String) getPath.invoke(storageVolumeElement);
				}
			}
		}
		catch (Exception ignored)
		{}
		// Reached when no volume matches or when any step above throws, reflection failures
		// included.
		return null;
	}
}
