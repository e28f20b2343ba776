/*
 * Robolectric tests drive the paywall screens (GoProActivity and GoPro2Activity to GoPro4Activity)
 * and check their texts, page indicator, analytics log lines and the result each screen finishes
 * with. Every screen is built through open, which runs setup and then idles the main looper so the
 * delayed content reveal has happened before any assertion. assertLoaded checks that the content
 * replaced the progress bar, and events counts Firebase analytics log lines by exact message. In
 * the purchase and restore tests a click alone leaves the screen open, and it finishes once
 * Purchases.setPremium(true) reports premium.
 */
package com.evmeria.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.belnovik.billing.paywall.model.PaywallResult;
import com.evmeria.shrethis.appshare.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zipoapps.premiumhelper.Purchases;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoProActivitiesTest {

    /**
     * Application context used to build each screen's launch intent and to read string resources
     * for the dialog titles.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    /**
     * setup() takes the activity through create, start and resume, and the idle afterwards lets
     * the posted reveal run, so callers always get a screen in its loaded state.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // the screens show their content 1 ms after the last load
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Passes only when the load succeeded without the screen closing: content shown, spinner gone,
     * activity not finishing.
     */
    private static void assertLoaded(BaseGoProActivity activity) {
        assertEquals(View.VISIBLE, activity.mContentElements.getVisibility());
        assertEquals(View.GONE, activity.mProgressBar.getVisibility());
        assertFalse(activity.isFinishing());
    }

    /**
     * Counts exact message matches, so an assertion of 1 fails both when the event is missing and
     * when it is logged twice for the same page.
     */
    private static long events(String name) {
        return ShadowLog.getLogsForTag(FirebaseAnalytics.TAG).stream().filter(log -> log.msg.equals(name)).count();
    }

    /**
     * instantiateItem hands back the adapter's fragment for that position; if its view is not
     * created yet, getView() is null and this throws NullPointerException.
     */
    private static String pageTitle(GoProActivity activity, int position) {
        Fragment page = (Fragment) activity.mPager.getAdapter().instantiateItem(activity.mPager, position);
        return ((TextView) page.getView().findViewById(R.id.primaryText)).getText().toString();
    }

    @Test
    public void goProShowsThreePagesWithDotsAndLogsEachPageOnce() {
        GoProActivity activity = open(GoProActivity.class, GoProActivity.createIntent(context, null, "test", true));

        assertLoaded(activity);
        assertEquals("Share without limits", pageTitle(activity, 0));
        assertEquals("Then $4.99 / month", activity.mBelowButtonText.getText().toString());
        assertTrue(activity.mLegalText.getText().toString().endsWith("Terms of Service · Privacy Policy"));
        assertEquals(View.VISIBLE, activity.mGoProButton.getVisibility());
        // One indicator child per page, so three dots for three pages.
        assertEquals(3, activity.mPagerIndicator.getChildCount());

        // Page index 1 is the second page, and its event is go_pro_saw_page_2, so event names
        // count pages from 1.
        activity.mPager.setCurrentItem(1);
        idle();
        assertEquals("Send more than 100 MB at once", pageTitle(activity, 1));
        assertTrue(activity.mPagerIndicator.getChildAt(1).isSelected());
        assertEquals(1, events("go_pro_saw_page_2"));
    }

    @Test
    public void goPro2ShowsItsTexts() {
        GoPro2Activity activity = open(GoPro2Activity.class, GoPro2Activity.createIntent(context, null, "test", true));

        assertLoaded(activity);
        assertEquals("Go Premium", activity.mTitle.getText().toString());
        assertEquals("Share more than 100 MB at once", activity.mSubtitle.getText().toString());
        assertEquals(View.VISIBLE, activity.mGoProButton.getVisibility());
    }

    @Test
    public void goPro3ShowsItsTexts() {
        GoPro3Activity activity = open(GoPro3Activity.class, GoPro3Activity.createIntent(context, null, "test", false));

        assertLoaded(activity);
        assertEquals("Unlock Share Apps", activity.mTitle.getText().toString());
        assertEquals("3 days free, then $4.99 / month", activity.mSubtitle.getText().toString());
    }

    @Test
    public void goPro4ShowsItsTextsAndClosesCanceled() {
        GoPro4Activity activity = open(GoPro4Activity.class, GoPro4Activity.createIntent(context, null, "test", true));

        assertLoaded(activity);
        assertEquals("Share Apps Premium", activity.mTitle.getText().toString());
        assertEquals("No 100 MB limit, no ads, automatic backups", activity.mSubtitle.getText().toString());

        // The close event name ends with the same "test" that was passed to createIntent.
        activity.findViewById(R.id.closeButton).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // Closing reports RESULT_CANCELED, unlike the purchase path below, which reports
        // RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(1, events("go_pro4_close_clicked_test"));
    }

    @Test
    public void goProStaysUnpaidUntilThePurchaseIsReported() {
        // "pro" is passed here, and the same id comes back in the PaywallResult at the end.
        GoPro4Activity activity = open(GoPro4Activity.class, GoPro4Activity.createIntent(context, "pro", "test", true));

        // The purchase attempt is logged under the RevenueCat Purchases tag as not completed, and
        // the screen stays open.
        activity.mGoProButton.performClick();
        idle();
        assertTrue(ShadowLog.getLogsForTag(com.revenuecat.purchases.Purchases.TAG).stream()
                .anyMatch(log -> log.msg.equals("purchase pro:monthly: not completed")));
        assertFalse(activity.isFinishing());

        // No idle follows this call, so the premium change finishes the screen synchronously.
        Purchases.setPremium(true);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent carries a serialized PaywallResult under "PAYWALL_RESULT"; the cast to
        // Purchased throws ClassCastException if any other kind came back.
        PaywallResult result = (PaywallResult) shadowOf(activity).getResultIntent().getSerializableExtra("PAYWALL_RESULT");
        assertEquals("pro", ((PaywallResult.Purchased) result).getProductId());
    }

    @Test
    public void restoreFindsNothingUnpaidAndClosesOnceRestored() {
        GoPro4Activity activity = open(GoPro4Activity.class, GoPro4Activity.createIntent(context, null, "test", true));

        // Without premium, restore shows the "no purchase found" dialog, and dismissing it leaves
        // the screen open with the button enabled again for a retry.
        activity.mRestorePurchase.performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.go_pro_no_purchase_found_title), shadowOf(dialog).getTitle().toString());
        dialog.dismiss();
        idle();
        assertFalse(activity.isFinishing());
        assertTrue(activity.mRestorePurchase.isEnabled());

        // With premium reported, the same click shows the "restored" dialog, and dismissing it
        // finishes the screen with RESULT_CANCELED.
        Purchases.setPremium(true);
        activity.mRestorePurchase.performClick();
        idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.go_pro_purchase_restored_title), shadowOf(dialog).getTitle().toString());
        dialog.dismiss();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
