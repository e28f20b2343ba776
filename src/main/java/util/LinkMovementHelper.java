package util;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

/** The movement method that makes links in a TextView's text clickable. */
public final class LinkMovementHelper {

    private LinkMovementHelper() {
    }

    public static MovementMethod getInstance() {
        return LinkMovementMethod.getInstance();
    }
}
