/*
 * Robolectric tests drive the new-user upsell screen. The first test checks that shouldShowUpsell
 * is true before the screen is set up and false after, and covers paging with its indicator and
 * analytics event. It also checks that back steps one page back, and that the close button on the
 * last page starts MainActivity and finishes. The second test shows that start trial alone leaves
 * the screen open across pause and resume, and that stopping it logs a OneSignal tag and finishes
 * it.
 */
package com.evmeria.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.evmeria.shrethis.appshare.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.onesignal.OneSignal;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NueUpsellActivityTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    private static void idle() {
        // the screen shows its content 1 ms after the load
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Exact message matches under one log tag, so tests can assert that something happened exactly
     * once.
     */
    private static long logs(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.equals(message)).count();
    }

    /**
     * The view of the adapter's page fragment; it is null if that page's view was not created yet.
     */
    private static View page(NueUpsellActivity activity, int position) {
        return ((Fragment) activity.mPager.getAdapter().instantiateItem(activity.mPager, position)).getView();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so a later call sees only later
     * starts; null means nothing was started.
     */
    private static String startedActivity(NueUpsellActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void pagesToTheThirdAndClosesToMain() {
        // The flag flips between this line and the one after setup, so setting up the screen
        // itself records that the upsell was shown.
        assertTrue(NueUpsellActivity.shouldShowUpsell(context));
        NueUpsellActivity activity = Robolectric.buildActivity(NueUpsellActivity.class, NueUpsellActivity.createIntent(context)).setup().get();
        idle();

        assertFalse(NueUpsellActivity.shouldShowUpsell(context));
        assertEquals(View.VISIBLE, activity.mContentElements.getVisibility());
        assertEquals("Start free trial", activity.mStartTrialButton.getText().toString());
        assertEquals("Share your apps", ((TextView) page(activity, 0).findViewById(R.id.primaryText)).getText().toString());
        // The first page hides its close button; the last page shows one, which is clicked below.
        assertEquals(View.GONE, page(activity, 0).findViewById(R.id.closeButton).getVisibility());

        // Page index 2 logs nue_saw_screen_3, counting screens from 1.
        activity.mPager.setCurrentItem(2);
        idle();
        assertTrue(activity.mPagerIndicator.getChildAt(2).isSelected());
        assertEquals(1, logs(FirebaseAnalytics.TAG, "nue_saw_screen_3"));
        // Back on the third page moves to index 1 instead of leaving, so the test pages forward
        // again before closing.
        activity.onBackPressed();
        assertEquals(1, activity.mPager.getCurrentItem());
        activity.mPager.setCurrentItem(2);
        idle();

        // The close click starts MainActivity and finishes at once, without an idle.
        page(activity, 2).findViewById(R.id.closeButton).performClick();
        assertEquals(MainActivity.class.getName(), startedActivity(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startTrialStaysUnpaidAndLeavingSendsTheTag() {
        ActivityController<NueUpsellActivity> controller = Robolectric.buildActivity(NueUpsellActivity.class, NueUpsellActivity.createIntent(context)).setup();
        NueUpsellActivity activity = controller.get();
        idle();

        activity.mStartTrialButton.performClick();
        idle();
        // The message names "current" where the paywall tests name a product id; this screen's
        // createIntent takes no product.
        assertEquals(1, logs(com.revenuecat.purchases.Purchases.TAG, "purchase current:monthly: not completed"));
        // A pause and resume, as when a purchase flow returns, neither starts another screen nor
        // finishes this one.
        controller.pause().resume();
        assertNull(startedActivity(activity));
        assertFalse(activity.isFinishing());

        // Stopping without having left through the close button logs the tag and finishes the
        // screen.
        controller.pause().stop();
        assertEquals(1, logs(OneSignal.TAG, "tag ClosedWithoutLeavingNue=true"));
        assertTrue(activity.isFinishing());
    }
}
