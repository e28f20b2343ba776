/*
 * Inflates the intro layout without a parent and keeps its fragment container, where the caller
 * places fragments. The caller attaches getRoot() itself.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.evmeria.R;

/**
 * View binding of layout/intro, written by hand.
 */
public final class IntroBinding {

    private final View rootView;

    public final FrameLayout fragmentContainer;

    private IntroBinding(View rootView) {
        this.rootView = rootView;
        // Looked up once; this is null if the layout has no such id.
        this.fragmentContainer = rootView.findViewById(R.id.fragmentContainer);
    }

    public View getRoot() {
        return rootView;
    }

    public static IntroBinding inflate(LayoutInflater inflater) {
        return new IntroBinding(inflater.inflate(R.layout.intro, null, false));
    }
}
