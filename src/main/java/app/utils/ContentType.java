/*
 * Five kinds of content: apps, files, photos, music and videos.
 */
package app.utils;

public enum ContentType
{
	APPS,
	FILES,
	PHOTOS,
	MUSIC,
	VIDEOS
}
