package ui;

import android.app.Activity;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/** Keeps content clear of the system bars once the window is drawn edge to edge. */
public class EdgeToEdgeHelper {

    /** Pads the top view by the status bar and the bottom view by the navigation bar (both sides by the side bars). */
    public static void applyInsets(Activity activity, View topView, View bottomView) {
        ViewCompat.setOnApplyWindowInsetsListener(topView, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            topView.setPadding(bars.left, bars.top, bars.right, topView == bottomView ? bars.bottom : topView.getPaddingBottom());
            if (bottomView != topView) {
                bottomView.setPadding(bars.left, bottomView.getPaddingTop(), bars.right, bars.bottom);
            }
            return insets;
        });
    }
}
