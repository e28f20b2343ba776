/*
 * Keeps a static reference to itself and at startup initializes preferences, the repository, the
 * startup initializer and PremiumFacade in that order; logEvent forwards events to Tracker.
 */
package com.evmeria;

import android.app.Application;

import app.utils.AppPreferences;
import app.utils.AppRepository;
import app.utils.PremiumFacade;

import com.evmeria.util.Tracker;

import startup.AppInitializer;

public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Set before the initializers below run, so getInstance() already returns this object
        // while they run.
        instance = this;
        super.onCreate();

        AppPreferences.init(this);

        AppRepository.getInstance().initialize(this, true);

        AppInitializer.initialize(this);

        PremiumFacade.initialize(this);
    }

    /** Sends the event through the app's Tracker. */
    public void logEvent(String event) {
        Tracker.track(this, event);
    }

}
