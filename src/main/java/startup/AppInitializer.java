package startup;

import android.app.Application;

import net.time4j.android.ApplicationStarter;

/** Sets up the libraries that need the application before first use. */
public class AppInitializer {

    public static void initialize(Application application) {
        // time4j reads its time zone data from the app's assets
        ApplicationStarter.initialize(application, false);
    }
}
