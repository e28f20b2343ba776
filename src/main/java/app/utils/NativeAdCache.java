package app.utils;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The native ads loaded for each list (key: a ContentType name). Nothing loads ads in this build,
 * so each list stays empty.
 */
public class NativeAdCache
{
	private static final Map<String, NativeAdCache> caches = new HashMap<>();

	private final List<NativeAd> ads = new ArrayList<>();

	public static synchronized NativeAdCache get(String key)
	{
		NativeAdCache cache = caches.get(key);
		if (cache == null)
		{
			cache = new NativeAdCache();
			caches.put(key, cache);
		}
		return cache;
	}

	/** Never null. */
	public List<NativeAd> getAds()
	{
		return ads;
	}
}
