package com.zipoapps.premiumhelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.zipoapps.ads.d_2;
import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

/**
 * Stand-in for the premium helper library (billing, offers and ads), which no registry serves.
 * It answers unpaid and shows no offer and no ad; each request is written to the log under
 * {@link #TAG}. Only the members that app.utils.PremiumFacade calls are here, under the names it
 * calls them by.
 */
public class c_2 {

    public static final String TAG = "PremiumHelperStandIn";

    public static final Starter S = new Starter();

    private static c_2 instance;

    /** The purchase state: unpaid, and nothing here sets it otherwise. */
    final BehaviorSubject<Boolean> premium = BehaviorSubject.createDefault(false);

    public static final class Starter {
        public void c(Application application, PremiumHelperConfiguration configuration) {
            instance = new c_2();
        }
    }

    public static c_2 P() {
        if (instance == null) {
            throw new IllegalStateException("The premium helper is not initialized");
        }
        return instance;
    }

    /** Whether the user has paid. */
    public boolean e0() {
        return premium.getValue();
    }

    /** The purchase state and each change of it. */
    public Observable<Boolean> t0() {
        return premium;
    }

    /** Skips the next app-open ad; none is shown here. */
    public void g0() {
        Log.i(TAG, "ignore next app-open ad");
    }

    /** The offer screen. */
    public void u0(AppCompatActivity activity, int theme, int requestCode) {
        Log.i(TAG, "offer " + requestCode);
    }

    /** Restores purchases: nothing is found. */
    public void E0(FragmentManager fragmentManager) {
        Log.i(TAG, "restore purchases: nothing found");
    }

    public Views Z() {
        return new Views();
    }

    public AppOpenAds b0() {
        return new AppOpenAds();
    }

    public Ads F() {
        return new Ads();
    }

    public Screens U() {
        return new Screens();
    }

    public static final class Views {
        /** Would place a banner in the view. */
        public void b(View view) {
            Log.i(TAG, "banner");
        }
    }

    public static final class AppOpenAds {
        public void a(Context context) {
            Log.i(TAG, "app-open ad");
        }
    }

    public static final class Ads {
        public Interstitials b() {
            return new Interstitials();
        }
    }

    public static final class Interstitials {
        public void f(Activity activity, d_2 callback) {
            Log.i(TAG, "interstitial");
        }
    }

    public static final class Screens {
        /** The premium offer, opened from the given source. */
        public void b(Activity activity, String source) {
            Log.i(TAG, "premium offer: " + source);
        }
    }
}
