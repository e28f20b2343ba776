/*
 * Inflates the paywall layout without a parent and looks up its container and progress bar once,
 * exposing them as fields. The caller attaches getRoot() itself, for example as an activity's
 * content view.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evmeria.R;

/**
 * View binding of layout/activity_paywall, written by hand.
 */
public final class ActivityPaywallBinding {

    private final View rootView;

    public final FrameLayout container;

    public final ProgressBar progressBar;

    private ActivityPaywallBinding(View rootView) {
        this.rootView = rootView;
        // findViewById returns null if the layout lacks the id; nothing here checks for that.
        this.container = rootView.findViewById(R.id.container);
        this.progressBar = rootView.findViewById(R.id.progressBar);
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityPaywallBinding inflate(LayoutInflater inflater) {
        // With a null parent, the root's layout params from XML are dropped until the view is
        // added somewhere.
        return new ActivityPaywallBinding(inflater.inflate(R.layout.activity_paywall, null, false));
    }
}
