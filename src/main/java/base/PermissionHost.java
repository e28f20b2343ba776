package base;

import android.Manifest;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.util.function.Consumer;

import permissions.PermissionEvent;

/**
 * An activity that asks for the storage and media permissions on behalf of its fragments. The
 * launchers are registered while the activity is constructed, as the result API requires.
 */
public abstract class PermissionHost extends AppCompatActivity {

    private static final boolean MEDIA_PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;

    public final Request filesAccess = new Request(Manifest.permission.READ_EXTERNAL_STORAGE);
    public final Request imageAccess = new Request(MEDIA_PERMISSIONS ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE);
    public final Request audioAccess = new Request(MEDIA_PERMISSIONS ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE);
    public final Request videoAccess = new Request(MEDIA_PERMISSIONS ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE);

    /** One permission request; the callback set last gets the answer. */
    public class Request {
        private final String[] permissions;
        private final ActivityResultLauncher<String[]> launcher;
        private Consumer<PermissionEvent> callback;

        Request(String... permissions) {
            this.permissions = permissions;
            this.launcher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), results -> {
                if (callback != null) {
                    callback.accept(new PermissionEvent(results));
                }
            });
        }

        public Request onResult(Consumer<PermissionEvent> callback) {
            this.callback = callback;
            return this;
        }

        public void launch() {
            launcher.launch(permissions);
        }
    }
}
