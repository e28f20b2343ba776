package ads;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the cache of rewarded ads by placement (an ads service): nothing preloads ads
 * here, so it holds none.
 */
public final class RewardedAdManager {

    private static final Map<String, RewardedAdHolder> holders = new HashMap<>();

    private RewardedAdManager() {
    }

    public static RewardedAdHolder get(String placementId) {
        return holders.get(placementId);
    }

    public static void clear(String placementId) {
        RewardedAdHolder holder = holders.remove(placementId);
        if (holder != null)
            holder.destroy();
    }
}
