package ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the rewarded ad of a placement (an ads service): no ad is ever loaded. Soon after
 * it is made it reports to its listener that none loaded; showing it only writes to the log
 * under {@link #TAG}.
 */
public class RewardedAdHolder {

    public static final String TAG = "RewardedAdStandIn";

    public interface Listener {
        void onAdLoaded(boolean loaded);

        void onAdClosed(boolean earned);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private Listener listener;

    public RewardedAdHolder(Activity activity, String placementId, Listener listener) {
        this.placementId = placementId;
        this.listener = listener;
        Log.i(TAG, "load " + placementId + ": no ad");
        handler.post(() -> {
            if (this.listener != null)
                this.listener.onAdLoaded(false);
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show(Activity activity) {
        Log.i(TAG, "show " + placementId + ": no ad");
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
