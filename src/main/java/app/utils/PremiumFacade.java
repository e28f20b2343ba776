/*
 * Static wrappers that give the rest of the app one place for premium status, purchase restore,
 * offers, ads, screen tracking and fragment registration. Most methods forward to the instance
 * returned by c_2.P().
 */
package app.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.zipoapps.premiumhelper.c_2;
import com.zipoapps.premiumhelper.configuration.appconfig.PremiumHelperConfiguration;

import io.reactivex.rxjava3.core.Observable;

public class PremiumFacade
{
	public static void attachView(View v)
	{
		c_2.P().Z().b(v);
	}

	public static boolean isPremium()
	{
		return c_2.P().e0();
	}

	public static void restorePurchases()
	{
		c_2.P().g0();
	}

	public static void initialize(Application application)
	{
		// Builds a configuration from the application with false for both flags and passes it,
		// together with the application, to c_2.S.c.
		PremiumHelperConfiguration configuration = new PremiumHelperConfiguration.a_2(application, false)
			.b(false)
			.a();

		c_2.S.c(application, configuration);
	}

	public static Observable<Boolean> observePremium()
	{
		return c_2.P().t0();
	}

	public static void showOffer(AppCompatActivity activity, int requestCode)
	{
		// Passes -1 along with the caller's requestCode.
		c_2.P().u0(activity, -1, requestCode);
	}

	public static boolean shouldShowAd(Activity activity)
	{
		return false;
	}

	public static void showAppOpenAd(Context context)
	{
		c_2.P().b0().a(context);
	}

	public static void showInterstitial(Activity activity)
	{
		c_2.P().F().b().f(activity, new com.zipoapps.ads.d_2());
	}

	public static void preloadAds(Activity activity)
	{
	}

	public static void trackScreen(Activity activity, String screenName)
	{
		c_2.P().U().b(activity, screenName);
	}

	public static void registerFragment(FragmentManager fragment)
	{
		c_2.P().E0(fragment);
	}
}
