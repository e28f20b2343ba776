package permissions;

import java.util.Map;

/** The answer to a permission request: each permission asked for, and whether it was granted. */
public class PermissionEvent {

    public final Map<String, Boolean> results;

    public PermissionEvent(Map<String, Boolean> results) {
        this.results = results;
    }
}
