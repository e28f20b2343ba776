/*
 * A builder that ignores all its arguments; a() gives an empty configuration.
 */
package com.zipoapps.premiumhelper.configuration.appconfig;

import android.app.Application;

/** Stand-in for the premium helper's configuration (see com.zipoapps.premiumhelper.c_2). */
public class PremiumHelperConfiguration {

    private PremiumHelperConfiguration() {
    }

    public static class a_2 {
        public a_2(Application application, boolean flag) {
        }

        public a_2 b(boolean flag) {
            return this;
        }

        public PremiumHelperConfiguration a() {
            return new PremiumHelperConfiguration();
        }
    }
}
