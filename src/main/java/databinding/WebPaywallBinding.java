/*
 * Inflates the web paywall layout and keeps its web view, progress bar and purchasing overlay as
 * fields. Unlike the other bindings it takes a parent, so the root's layout params are resolved
 * against that parent.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.evmeria.R;

/**
 * View binding of layout/web_paywall, written by hand.
 */
public final class WebPaywallBinding {

    private final View rootView;

    public final WebView content;

    public final ProgressBar progressBar;

    /** Covers the page while a purchase runs, so it takes no taps. */
    public final View purchasingProtector;

    private WebPaywallBinding(View rootView) {
        this.rootView = rootView;
        this.content = rootView.findViewById(R.id.content);
        this.progressBar = rootView.findViewById(R.id.progressBar);
        this.purchasingProtector = rootView.findViewById(R.id.purchasingProtector);
    }

    public View getRoot() {
        return rootView;
    }

    public static WebPaywallBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent without attaching still resolves its layout params.
        // Attaching by hand below keeps root as the layout's own view, whereas an inflater that
        // attaches would return the parent instead.
        View root = inflater.inflate(R.layout.web_paywall, parent, false);
        if (attachToParent) {
            // With attachToParent set and a null parent, this throws NullPointerException.
            parent.addView(root);
        }
        return new WebPaywallBinding(root);
    }
}
