/*
 * Runs a paywall screen that waits for three things before it hides the progress bar and shows its
 * content: remote config, store products and the rewarded-ad offering. onCreate starts config and
 * product loading, and the callbacks set configLoaded, productsLoaded and offeringResolved,
 * refresh the placeholder strings and call the subclass's updateViews. Button clicks only set
 * request flags; processPendingAction carries them out once onProStatusChanged has reported a
 * subscription status. The activity ends through setResult and finish, returning a PaywallResult
 * for a purchase or an earned reward, and RESULT_CANCELED otherwise.
 */
package com.evmeria.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import ads.RewardedAdHolder;

import com.evmeria.App;
import com.evmeria.shrethis.appshare.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.belnovik.billing.paywall.model.PaywallResult;
import com.revenuecat.purchases.ProductType;
import com.revenuecat.purchases.models.Period;
import com.revenuecat.purchases.models.StoreProduct;

import util.PurchaseHelper;
import util.RemoteConfigValues;

import net.time4j.engine.TimeSpan;

import net.time4j.format.TextWidth;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import base.BaseActivity;

import billing.ViewUtils;

import net.time4j.Duration;
import net.time4j.IsoUnit;
import net.time4j.PrettyTime;

/**
 * Subclasses supply getEventPrefix and updateViews. To offer a rewarded ad they may also override
 * getRewardedPeriodConfigKey and call setRewardedAd or initRewardedAd.
 */
public abstract class BaseGoProActivity extends BaseActivity {

    @BindView(R.id.contentElements)
    View mContentElements;
    @BindView(R.id.progressBar)
    View mProgressBar;
    @BindView(R.id.restorePurchase)
    TextView mRestorePurchase;

    /**
     * Placeholder values start as "..." so that text built before loading finishes shows an
     * ellipsis. updatePlaceholderValues overwrites them and replacePlaceholders substitutes them
     * into text.
     */
    private String pricePerPeriod = "...";
    private String periodLength = "...";
    private String periodLengthNumber = "...";
    private String periodLengthUnit = "...";
    private String trialLength = "...";
    /**
     * The link fields start empty and are set in onCreate to HTML anchors built from string
     * resources.
     */
    private String termsOfServiceLink = "";
    private String privacyPolicyLink = "";
    private String rewardedPeriodLength = "...";
    private String maxSharingSize = "...";

    /**
     * Requests from the buttons, kept until processPendingAction is able to act on them.
     */
    private boolean goProRequested;
    private boolean watchAdRequested;
    private boolean restoreRequested;
    /**
     * Stays null until onProStatusChanged first runs, and processPendingAction does nothing while
     * it is null.
     */
    private Boolean lastSubscriptionStatus;
    /**
     * Set by startPurchase, so that a later change to pro finishes with a purchase result instead
     * of showing the restore dialog.
     */
    private boolean purchaseStarted;

    /**
     * The three readiness gates checked by showContentIfReady and updatePlaceholderValues.
     */
    private boolean configLoaded;
    private boolean productsLoaded;
    private boolean offeringResolved;

    protected String offeringId;
    protected StoreProduct primaryProduct;
    protected StoreProduct secondaryProduct;
    private RewardedAdHolder rewardAdManager;
    /**
     * Reward length in milliseconds, computed in updatePlaceholderValues and returned in the
     * result when the ad is watched.
     */
    private long rewardedPeriodMillis;

    protected abstract String getEventPrefix();

    /**
     * Returns the EXTRA_SOURCE extra, or an empty string when there is no intent or no such extra,
     * for use as an event-name suffix.
     */
    private String getSource() {
        if (getIntent() != null && getIntent().hasExtra("EXTRA_SOURCE"))
            return getIntent().getStringExtra("EXTRA_SOURCE");
        return "";
    }

    protected abstract void updateViews();

    private void closeWithoutResult() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Wraps the product id in a PaywallResult.Purchased under the PAYWALL_RESULT key and finishes
     * with RESULT_OK.
     */
    private void finishWithPurchase(String productId) {
        Intent intent = new Intent();
        intent.putExtra("PAYWALL_RESULT", new PaywallResult.Purchased(productId));
        setResult(RESULT_OK, intent);
        finish();
    }

    private void finishWithReward(long rewardPeriodMillis) {
        Intent intent = new Intent();
        intent.putExtra("PAYWALL_RESULT", new PaywallResult.RewardedPeriodEarned(rewardPeriodMillis));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Opens the support link with ACTION_SENDTO. When no app can handle that, it shows the error
     * string as a toast instead.
     */
    public static void contactSupport(Context context) {
        try {
            String link = context.getString(R.string.support_link);
            context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setStatusBarColor(Color.WHITE);
        trackEvent("opened");
        Resources resources = getResources();
        String termsOfServiceUrl = resources.getString(R.string.terms_of_service_link);
        String termsOfServiceText = resources.getString(R.string.go_pro_terms_of_service);
        termsOfServiceLink = String.format("<a href='%s'>%s</a>", termsOfServiceUrl, termsOfServiceText);
        String privacyPolicyUrl = resources.getString(R.string.privacy_policy_link);
        String privacyPolicyText = resources.getString(R.string.go_pro_privacy_policy);
        privacyPolicyLink = String.format("<a href='%s'>%s</a>", privacyPolicyUrl, privacyPolicyText);
        maxSharingSize = RemoteConfigValues.getMaxSharingSize(this, 104857600L, false);
        initRemoteConfig();
        // When the REFRESH_CONFIG extra is false, the config gate opens here instead of in
        // onRemoteConfigLoaded.
        if (!shouldRefreshConfig())
            configLoaded = true;
        loadProducts();
        // A null key means there is no rewarded period to resolve, so the offering gate opens at
        // once. Otherwise only initRewardedAd with a null id or onRewardedAdLoaded can open it.
        String offering = getRewardedPeriodConfigKey();
        if (offering == null)
            offeringResolved = true;
    }

    /**
     * Records the status, then either completes a purchase flow begun by startPurchase or hands
     * off to processPendingAction. When the user is pro and a purchase was started, it finishes
     * with the primary product's id, or closes with no result if no primary product is loaded.
     */
    @Override
    protected void onProStatusChanged(boolean paid) {
        super.onProStatusChanged(paid);
        if (isFinishing() || isDestroyed())
            return;
        lastSubscriptionStatus = paid;
        if (isPro() && purchaseStarted) {
            if (primaryProduct != null) {
                trackPurchaseEvent();
                finishWithPurchase(ViewUtils.toProductId(primaryProduct.getId()));
            } else
                closeWithoutResult();
        } else
            processPendingAction();
    }

    @Override
    protected void onRemoteConfigLoaded(boolean success) {
        super.onRemoteConfigLoaded(success);
        if (isFinishing() || isDestroyed())
            return;
        configLoaded = true;
        updatePlaceholderValues();
        updateViews();
        showContentIfReady();
    }

    /**
     * Loads the offering named by EXTRA_OFFERING_ID and the secondary offering side by side. A
     * counter starting at 2 is decremented by each callback, so onProductsLoaded runs only once
     * both have returned, whatever their order.
     */
    private void loadProducts() {
        setLoading(true);
        final Runnable loadingFinished = () -> onProductsLoaded();
        final AtomicInteger counter = new AtomicInteger(2);
        offeringId = getOfferingIdExtra();
        loadProduct(offeringId, storeProduct -> onPrimaryProductLoaded(counter, loadingFinished, storeProduct));
        loadProduct(PurchaseHelper.getSecondaryOfferingId(), storeProduct -> onSecondaryProductLoaded(counter, loadingFinished, storeProduct));
    }

    private void onProductsLoaded() {
        productsLoaded = true;
        updatePlaceholderValues();
        updateViews();
        showContentIfReady();
    }

    /**
     * Second attempt at the primary product after the requested offering came back null. It
     * decrements the shared counter in place of onPrimaryProductLoaded. A null result here stays
     * null, and updatePlaceholderValues then closes the screen.
     */
    private void onFallbackProductLoaded(AtomicInteger counter, Runnable loadingFinished,
                    StoreProduct storeProduct) {
        if (isFinishing() || isDestroyed())
            return;
        primaryProduct = storeProduct;
        if (counter.decrementAndGet() == 0)
            loadingFinished.run();
    }

    private void onPrimaryProductLoaded(AtomicInteger counter, Runnable loadingFinished,
                    StoreProduct storeProduct) {
        if (isFinishing() || isDestroyed())
            return;
        // The counter is not decremented here; the fallback load with a null offering id does that
        // when it returns.
        if (storeProduct == null) {
            loadProduct(null, storeProduct1 -> onFallbackProductLoaded(counter, loadingFinished, storeProduct1));
            return;
        }
        primaryProduct = storeProduct;
        if (counter.decrementAndGet() == 0)
            loadingFinished.run();
    }

    /**
     * A null secondary product is stored as it is, and updatePlaceholderValues treats it like a
     * missing primary product.
     */
    private void onSecondaryProductLoaded(AtomicInteger counter, Runnable loadingFinished,
                    StoreProduct storeProduct) {
        if (isFinishing() || isDestroyed())
            return;
        secondaryProduct = storeProduct;
        if (counter.decrementAndGet() == 0)
            loadingFinished.run();
    }

    /**
     * Keeps the first holder passed in, ignores later ones, and attaches the shared listener. The
     * check is posted rather than run inline, so the loaded state reaches onRewardedAdLoaded even
     * if the ad had loaded before the listener was attached.
     */
    protected boolean setRewardedAd(RewardedAdHolder rewardAdManager) {
        if (this.rewardAdManager == null) {
            this.rewardAdManager = rewardAdManager;
            rewardAdManager.setListener(rewardListener);
            new Handler().postDelayed(() -> checkRewardedAdLoaded(), 1);
        }
        return this.rewardAdManager.isLoaded();
    }

    /**
     * With a null id there is no ad, so the offering gate opens and false is returned. Otherwise a
     * holder is created only once and its current loaded state is returned.
     */
    protected boolean initRewardedAd(String rewardAdManagerId) {
        if (rewardAdManagerId == null) {
            offeringResolved = true;
            return false;
        }
        if (rewardAdManager == null)
            rewardAdManager = new RewardedAdHolder(this, rewardAdManagerId, rewardListener);
        return rewardAdManager.isLoaded();
    }

    protected boolean shouldRefreshConfig() {
        // Defaults to true when the intent or the REFRESH_CONFIG extra is missing.
        return getIntent() == null || getIntent().getBooleanExtra("REFRESH_CONFIG", true);
    }

    /**
     * Both load outcomes go to onRewardedAdLoaded, which opens the offering gate either way. A
     * failed load is also tracked as reward_failed.
     */
    private final RewardedAdHolder.Listener rewardListener = new RewardedAdHolder.Listener() {
        @Override
        public void onAdLoaded(boolean loaded) {
            if (loaded)
                onRewardedAdLoaded(true);
            else {
                trackEvent("reward_failed");
                onRewardedAdLoaded(false);
            }
        }

        @Override
        public void onAdClosed(boolean earned) {
            if (earned) {
                trackEvent("reward_received");
                finishWithReward(rewardedPeriodMillis);
            } else
                trackEvent("reward_skipped");
            closeWithoutResult();
        }
    };

    private void checkRewardedAdLoaded() {
        if (isFinishing() || isDestroyed())
            return;
        rewardListener.onAdLoaded(rewardAdManager.isLoaded());
    }

    /**
     * Opens the offering gate whether or not an ad is ready, refreshes text and visibility, and
     * retries a pending watch-ad request. That request can now either show the ad or close the
     * screen.
     */
    protected void onRewardedAdLoaded(boolean adReady) {
        if (isFinishing() || isDestroyed())
            return;
        offeringResolved = true;
        updatePlaceholderValues();
        updateViews();
        showContentIfReady();
        processPendingAction();
    }

    /**
     * Fills the placeholder fields from the primary product and from remote config. Each block has
     * its own try, so a failure leaves only that field at its previous value. If either product is
     * missing, it does nothing until all three gates are open and then closes the screen without a
     * result.
     */
    protected void updatePlaceholderValues() {
        StoreProduct primaryProduct1 = primaryProduct;
        StoreProduct secondaryProduct1 = secondaryProduct;
        if (primaryProduct1 == null || secondaryProduct1 == null) {
            if (isFinishing() || isDestroyed() || !configLoaded || !productsLoaded || !offeringResolved)
                return;
            closeWithoutResult();
            return;
        }
        try {
            // The amount is in micros. For example, 4990000 micros in USD becomes "$4.99" under a
            // dot-decimal default locale, while other currencies are prefixed with their code, so
            // EUR gives "EUR4.99".
            double price = (double) primaryProduct1.getPrice().getAmountMicros();
            String currencyCodeOrSymbol = primaryProduct1.getPrice().getCurrencyCode();
            String currencySymbol = currencyCodeOrSymbol.equalsIgnoreCase("USD") ? "$" : currencyCodeOrSymbol;
            pricePerPeriod = String.format(Locale.getDefault(), "%s%.2f", currencySymbol, price / 1e6);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String periodStr = primaryProduct1.getPeriod().getIso8601();
            // A yearly period is printed as twelve months
            if (periodStr.equalsIgnoreCase("P1Y"))
                periodStr = "P12M";

            // In English, "P12M" prints as "12 months", and splitting on spaces gives the number
            // "12" and the unit "months".
            Duration<IsoUnit> period = Duration.parsePeriod(periodStr);
            periodLength = PrettyTime.of(Locale.getDefault())
                    .print(period, TextWidth.WIDE);
            if (periodLength.length() >= 2) {
                periodLengthNumber = periodLength.split(" ")[0];
                periodLengthUnit = periodLength.split(" ")[1];
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        try {
            Duration<IsoUnit> period;
            Period trialPeriod = ViewUtils.getTrialPeriod(primaryProduct1);
            String periodStr = "";
            if (trialPeriod != null)
                periodStr = trialPeriod.getIso8601();
            // Without a trial period a three-day trial is shown
            if (periodStr.length() == 0)
                periodStr = "P3D";

            period = Duration.parsePeriod(periodStr);
            trialLength = PrettyTime.of(Locale.getDefault())
                    .print(period, TextWidth.WIDE);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // Runs only when a subclass supplies a config key and remote config is available; an empty
        // value falls back to 24 hours.
        final FirebaseRemoteConfig mFirebaseRemoteConfig = getRemoteConfig();
        String key = getRewardedPeriodConfigKey();
        if (key != null && mFirebaseRemoteConfig != null) {
            try {
                String rewardedPeriodStr = RemoteConfigValues.getString(mFirebaseRemoteConfig, key);
                if (TextUtils.isEmpty(rewardedPeriodStr))
                    rewardedPeriodStr = "PT24H";

                Duration<IsoUnit> period = Duration.parsePeriod(rewardedPeriodStr);

                // Months count as 30 days and years as 365 days
                long rewardedPeriodMillis1 = 0;
                // Adds each unit item as milliseconds. For example, PT24H gives 24 × 3600000 =
                // 86400000, and P1M gives 1 × 86400000 × 30 = 2592000000.
                for (TimeSpan.Item<IsoUnit> item : period.getTotalLength()) {
                    if (item.getUnit() == net.time4j.ClockUnit.MILLIS) {
                        rewardedPeriodMillis1 += (item.getAmount());
                    } else if (item.getUnit() == net.time4j.ClockUnit.SECONDS) {
                        rewardedPeriodMillis1 += (item.getAmount() * 1000);
                    } else if (item.getUnit() == net.time4j.ClockUnit.MINUTES) {
                        rewardedPeriodMillis1 += (item.getAmount() * 60000);
                    } else if (item.getUnit() == net.time4j.ClockUnit.HOURS) {
                        rewardedPeriodMillis1 += (item.getAmount() * 3600000);
                    } else if (item.getUnit() == net.time4j.CalendarUnit.DAYS) {
                        rewardedPeriodMillis1 += (item.getAmount() * 86400000L);
                    } else if (item.getUnit() == net.time4j.CalendarUnit.WEEKS) {
                        rewardedPeriodMillis1 += (item.getAmount() * 86400000L * 7);
                    } else if (item.getUnit() == net.time4j.CalendarUnit.MONTHS) {
                        rewardedPeriodMillis1 += (item.getAmount() * 86400000L * 30);
                    } else if (item.getUnit() == net.time4j.CalendarUnit.YEARS) {
                        rewardedPeriodMillis1 += (item.getAmount() * 86400000L * 365);
                    }
                }
                rewardedPeriodMillis = rewardedPeriodMillis1;
                // The printed text is capitalized, so "24 hours" becomes "24 Hours".
                rewardedPeriodLength = capitalizeWords(PrettyTime.of(Locale.getDefault()).print(period, TextWidth.WIDE));
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

    /**
     * Upper-cases the first character of each space-separated word and keeps the rest of the word
     * as it is. Empty pieces from repeated spaces still get their separator, so the spacing is
     * kept; for example, "1 day" becomes "1 Day".
     */
    public static String capitalizeWords(String s) {
        String[] list = s.split(" ");
        StringBuilder sb = new StringBuilder();
        for (String elem : list) {
            try {
                if (sb.length() > 0)
                    sb.append(" ");
                if (!elem.isEmpty()) {
                    sb.append(elem.substring(0, 1).toUpperCase());
                    sb.append(elem.substring(1));
                }
            } catch (Exception ignored) {
            }
        }
        return sb.toString();
    }

    /**
     * The default of null means there is no rewarded period. Subclasses override it to name the
     * remote-config key that holds an ISO-8601 period.
     */
    protected String getRewardedPeriodConfigKey() {
        return null;
    }

    private String getOfferingIdExtra() {
        if (getIntent() != null && getIntent().hasExtra("EXTRA_OFFERING_ID"))
            return getIntent().getStringExtra("EXTRA_OFFERING_ID");
        return null;
    }

    /**
     * Runs from a posted callback, so it checks again that the activity is alive before it touches
     * views.
     */
    private void showContentIfAlive() {
        if (isFinishing() || isDestroyed())
            return;
        showContent();
    }

    /**
     * After a successful restore, dismissing the dialog closes the paywall. When no purchase was
     * found, the other listener re-checks pending actions instead.
     */
    private void onRestoredDialogDismissed(DialogInterface dialogInterface) {
        closeWithoutResult();
    }

    private void onNoPurchaseDialogDismissed(DialogInterface dialogInterface) {
        processPendingAction();
    }

    /**
     * Tapping the message text dismisses the dialog and opens support contact.
     */
    private void onDialogMessageClicked(AlertDialog dialog, View view) {
        try {
            dialog.dismiss();
        } catch (Exception ignored) {}
        contactSupport(this);
    }

    private void showContent() {
        mProgressBar.setVisibility(View.GONE);
        mContentElements.setVisibility(View.VISIBLE);
    }

    private void showContentIfReady() {
        // Shows content only when all three gates are open. The one-millisecond post runs it on a
        // later turn of the message loop.
        if (isFinishing() || isDestroyed() || !configLoaded || !productsLoaded || !offeringResolved)
            return;
        mProgressBar.postDelayed(() -> showContentIfAlive(), 1);
    }

    /**
     * Logs the action under the generic paywall prefix and, if the subclass prefix differs, under
     * that prefix too, each plain and with the source appended. For example, prefix "onboarding",
     * action "opened" and source "menu" log paywall_opened, onboarding_opened, paywall_opened_menu
     * and onboarding_opened_menu; a "paywall" prefix, in any case, logs only the first and third.
     */
    private void trackEvent(String action) {
        String prefix = getEventPrefix();
        String source = getSource();
        App.getInstance().logEvent(String.format("paywall_%s", action));
        if (!"paywall".equalsIgnoreCase(prefix))
            App.getInstance().logEvent(String.format("%s_%s", prefix, action));
        App.getInstance().logEvent(String.format("paywall_%s_%s", action, source));
        if (!"paywall".equalsIgnoreCase(prefix))
            App.getInstance().logEvent(String.format("%s_%s_%s", prefix, action, source));
    }

    /**
     * In-app products log iap_purchase. Subscriptions log started_trial when a trial period exists
     * and started_subscription otherwise.
     */
    private void trackPurchaseEvent() {
        trackEvent(primaryProduct.getType() == ProductType.INAPP ? "iap_purchase" : (ViewUtils.getTrialPeriod(primaryProduct) != null ? "started_trial" : "started_subscription"));
    }

    /**
     * Chooses the restored or not-found message from PurchaseHelper.hasActivePurchase. The message
     * view is made clickable so that it leads to support.
     */
    protected void showRestoreResultDialog() {
        TextView view = (TextView) getLayoutInflater().inflate(R.layout.dialog_message, null, false);
        AlertDialog dialog;
        if (PurchaseHelper.hasActivePurchase()) {
            view.setText(R.string.go_pro_purchase_restored_message);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.go_pro_purchase_restored_title)
                    .setView(view)
                    .setPositiveButton(android.R.string.ok, null)
                    .setOnDismissListener(di -> onRestoredDialogDismissed(di))
                    .create();
        } else {
            view.setText(R.string.go_pro_no_purchase_found_message);
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.go_pro_no_purchase_found_title)
                    .setView(view)
                    .setPositiveButton(android.R.string.ok, null)
                    .setOnDismissListener(di -> onNoPurchaseDialogDismissed(di))
                    .create();
        }
        dialog.show();
        view.setOnClickListener(v -> onDialogMessageClicked(dialog, v));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad holder, if one was set, together with the activity.
        if (rewardAdManager != null)
            rewardAdManager.destroy();
    }

    /**
     * Back presses are ignored, so the screen ends only through its buttons or a purchase or
     * reward outcome.
     */
    @Override
    public void onBackPressed() {
    }

    @OnClick(R.id.closeButton)
    void onCloseButtonClicked() {
        trackEvent("close_clicked");
        closeWithoutResult();
    }

    @OnClick(R.id.goProButton)
    void onGoProButtonClicked() {
        trackEvent("trial_clicked");
        // The purchase waits in goProRequested until the subscription status is known.
        goProRequested = true;
        processPendingAction();
    }

    @OnClick(R.id.watchAdButton)
    @Optional
    void onWatchAdButtonClicked() {
        trackEvent("watch_ad_clicked");
        watchAdRequested = true;
        processPendingAction();
    }

    @OnClick(R.id.startButton)
    @Optional
    void onStartButtonClicked() {
        trackEvent("start_clicked");
        closeWithoutResult();
    }

    @OnClick(R.id.restorePurchase)
    void onRestorePurchaseClicked() {
        trackEvent("restore_purchase");
        restoreRequested = true;
        // The restore link stays disabled until processPendingAction handles the request and
        // re-enables it.
        mRestorePurchase.setEnabled(false);
        processPendingAction();
    }

    protected void startPurchase() {
        purchaseStarted = true;
        purchase(offeringId);
    }

    /**
     * Acts on at most one request per call, in order of priority. If the user is already pro,
     * every pending request is cleared and the restore-result dialog is shown. Otherwise a go-pro
     * request starts the purchase. A watch-ad request waits until the ad is loaded or the offering
     * is resolved, then shows the ad or closes the screen. A restore request shows the result
     * dialog.
     */
    protected void processPendingAction() {
        if (lastSubscriptionStatus == null)
            return;
        if (isPro()) {
            if (!goProRequested && !watchAdRequested && !restoreRequested)
                return;
            goProRequested = false;
            watchAdRequested = false;
            restoreRequested = false;
            mRestorePurchase.setEnabled(true);
            showRestoreResultDialog();
        } else if (goProRequested) {
            goProRequested = false;
            startPurchase();
        } else if (watchAdRequested && (rewardAdManager.isLoaded() || offeringResolved)) {
            watchAdRequested = false;
            if (rewardAdManager.isLoaded())
                rewardAdManager.show(this);
            else
                closeWithoutResult();
        } else if (restoreRequested) {
            restoreRequested = false;
            mRestorePurchase.setEnabled(true);
            showRestoreResultDialog();
        }
    }

    /**
     * Replaces every %name% token. Replacing %pro_period_length% first does not disturb the
     * _number% and _unit% tokens, because its closing percent sign does not occur in them at that
     * point.
     */
    protected String replacePlaceholders(String text) {
        return text
                .replace("%price_per_period%", pricePerPeriod)
                .replace("%pro_period_length%", periodLength)
                .replace("%pro_period_length_number%", periodLengthNumber)
                .replace("%pro_period_length_unit%", periodLengthUnit)
                .replace("%trial_length%", trialLength)
                .replace("%terms_of_service%", termsOfServiceLink)
                .replace("%privacy_policy%", privacyPolicyLink)
                .replace("%rewarded_period_length%", rewardedPeriodLength)
                .replace("%max_sharing_size%", maxSharingSize);
    }
}
