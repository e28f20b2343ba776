/*
 * Starts PaywallActivity from a PaywallSetup that holds a type, a fixed URL and one product id,
 * then checks several outcomes: which fragment fills R.id.container, the optional intro shown
 * before it, the toast after an unfinished purchase and the result code when closed. Each test
 * builds its own activity through start, and shown idles the main looper before looking the
 * fragment up.
 */
package com.belnovik.billing.paywall.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.belnovik.billing.intro.model.IntroSetup;
import com.belnovik.billing.intro.presentation.IntroFragment;
import com.belnovik.billing.paywall.model.PaywallSetup;
import com.evmeria.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaywallActivityTest {

    private static final String URL = "https://example.com/paywall";

    /**
     * Builds the intent through the companion's createIntent, so the extras match what the app
     * passes. The single product id, "pro_yearly", is the one the purchase tests click.
     */
    private static PaywallActivity start(String type, IntroSetup intro) {
        PaywallSetup setup = new PaywallSetup(type, URL, Collections.singletonList("pro_yearly"));
        Intent intent = PaywallActivity.Companion.createIntent(ApplicationProvider.getApplicationContext(), setup, intro);
        PaywallActivity activity = Robolectric.buildActivity(PaywallActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Idles first so that a pending fragment transaction, such as the switch from intro to
     * paywall, is committed before findFragmentById runs.
     */
    private static Fragment shown(PaywallActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void eachTypeShowsItsPaywall() {
        // The type is matched regardless of case: "Web" here and "web" below both give
        // WebPaywallFragment, "pager" gives the pager paywall, and null gives the default one.
        PaywallActivity web = start("Web", null);
        assertTrue(shown(web) instanceof WebPaywallFragment);
        assertEquals(URL, shadowOf((WebView) web.findViewById(R.id.content)).getLastLoadedUrl());
        assertTrue(shown(start("pager", null)) instanceof PagerPaywallFragment);
        assertTrue(shown(start(null, null)) instanceof PaywallFragment);
    }

    @Test
    public void showsTheIntroBeforeThePaywall() {
        PaywallActivity activity = start("pager", new IntroSetup("One", "Two", "Three", 0, 0, 0, "Next"));
        assertTrue(shown(activity) instanceof IntroFragment);
        // One click per IntroSetup title, three in all, ends the intro and hands over to the
        // paywall of the setup's type.
        for (int page = 0; page < 3; page++) {
            activity.findViewById(R.id.intro_continue).performClick();
        }
        assertTrue(shown(activity) instanceof PagerPaywallFragment);
    }

    @Test
    public void anUnpaidPurchaseOnTheWebPageKeepsThePaywall() {
        PaywallActivity activity = start("web", null);
        ((WebPaywallFragment) shown(activity)).getViewModel().onProductClicked("pro_yearly");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The purchase was not completed", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anUnpaidPurchaseOnTheDefaultPaywallSaysSoOnce() {
        PaywallActivity activity = start(null, null);
        ((ViewGroup) activity.findViewById(R.id.paywall_products)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The purchase was not completed", ShadowToast.getTextOfLatestToast());
        // A count of one checks that the message appears once per failed click and is not
        // repeated.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void closingFinishesCancelled() {
        PaywallActivity activity = start(null, null);
        activity.findViewById(R.id.paywall_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Closing must set RESULT_CANCELED, not just finish the activity.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
