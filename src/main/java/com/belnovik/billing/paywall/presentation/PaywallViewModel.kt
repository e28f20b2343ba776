/*
 * Drives the paywall screen from two flows. state carries what the activity and fragments should
 * show or do next, and uiEvents carries the web page's pending requests. On creation it asks
 * checkPurchase for an existing purchase and finishes at once if one is bought. Otherwise it loads
 * the config and offers either the intro or the paywall page, and onIntroCompleted moves from the
 * first to the second. Calls from the page set fields of uiEvents, the handlers act on them and
 * call back here to clear each field, and a purchase, an earned reward or a close ends in
 * shouldFinish.
 */
package com.belnovik.billing.paywall.presentation

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.belnovik.billing.intro.model.IntroSetup
import com.belnovik.billing.paywall.model.PaywallSetup
import com.evmeria.R

import common.RewardedAd
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import purchase.AbstractPurchase
import tracking.Tracker
import usecase.CheckPurchase
import usecase.LoadPaywallConfig
import usecase.PaywallConfig

/**
 * PaywallActivity's view model, shared by its paywall fragments. It checks for a purchase, loads
 * the paywall config, then has the intro shown (if any) and after it the paywall; it ends the
 * screen on a purchase, an earned rewarded period or a close.
 */
internal class PaywallViewModel(
    application: Application,
    private val paywallSetup: PaywallSetup,
    private val introSetup: IntroSetup?,
    private val tracker: Tracker,
    private val checkPurchase: CheckPurchase,
    private val loadPaywallConfig: LoadPaywallConfig,
) : AndroidViewModel(application) {

    private val mutableState = MutableStateFlow(PaywallViewState())
    val state: StateFlow<PaywallViewState> = mutableState.asStateFlow()

    // One hot flow that all the web paywall's handlers collect at once.
    private val uiEvents = MutableStateFlow(UiEvent())

    /**
     * Null until the init coroutine has loaded it; products and onIntroCompleted both do nothing
     * useful while it is null.
     */
    private var config: PaywallConfig? = null
    /**
     * True only while an intro has been offered but not yet completed, which is what makes
     * onIntroCompleted act at most once.
     */
    private var introPending = introSetup != null

    /** The loaded config's products; empty until it has loaded. */
    val products: List<AbstractPurchase> get() = config?.products.orEmpty()

    init {
        tracker.track("paywall_opened")
        viewModelScope.launch {
            val purchase = checkPurchase()
            // A bought purchase skips the config load entirely, so config stays null and neither
            // intro nor paywall is offered.
            if (purchase != null && purchase.isPurchased) {
                mutableState.update { it.copy(isLoading = false, purchase = purchase, shouldFinish = true) }
                return@launch
            }
            val loaded = loadPaywallConfig(paywallSetup)
            config = loaded
            // With an intro, the page URL is held back here and handed out only by
            // onIntroCompleted; without one, the URL and setup go out directly.
            mutableState.update {
                if (introSetup != null) it.copy(isLoading = false, introSetup = introSetup)
                else it.copy(isLoading = false, paywallUrl = loaded.url, paywallSetup = paywallSetup)
            }
        }
    }

    fun state(): Flow<PaywallState> = state

    fun events(): Flow<UiEvent> = uiEvents

    fun onStackCleared() = mutableState.update { it.copy(clearStack = false) }

    fun onIntroShown() = mutableState.update { it.copy(introSetup = null) }

    fun onPaywallShown() {
        tracker.track("paywall_shown")
        mutableState.update { it.copy(paywallUrl = null) }
    }

    /** Runs once per intro, however often the intro's finished state is seen again. */
    fun onIntroCompleted() {
        val loaded = config ?: return
        if (!introPending) return
        introPending = false
        // clearStack is set in the same update as the page so the reader of the state can drop the
        // intro before the paywall appears; onStackCleared resets it.
        mutableState.update { it.copy(clearStack = true, paywallUrl = loaded.url, paywallSetup = paywallSetup) }
    }

    // The web page's requests (WebPaywallFragment's bridge): each becomes an event or a message.

    fun onProductClicked(sku: String) {
        // SKUs that are not among the loaded products are dropped, including every click before
        // the config has loaded, since products is empty then.
        val product = products.firstOrNull { it.sku == sku } ?: return
        uiEvents.update { it.copy(selected = product) }
    }

    fun onRewardedAdRequested() {
        // The callback given to RewardedAd stores the earned millis as the reward event;
        // updateAmount is what clears it and ends the screen.
        val ad = RewardedAd { millis -> uiEvents.update { it.copy(reward = millis) } }
        uiEvents.update { it.copy(ad = ad) }
    }

    fun onLinkClicked(url: String, title: String) = uiEvents.update { it.copy(url = url to title) }

    /**
     * uiEvents is a StateFlow, so setting a field to the value it already holds emits nothing, and
     * a request repeated before its handler clears it is seen once.
     */
    fun onSupportRequested() = uiEvents.update { it.copy(support = true) }

    fun onCloseClicked() = uiEvents.update { it.copy(dismissed = true) }

    fun onPageError() = uiEvents.update { it.copy(retry = true) }

    /**
     * Bridge calls arrive on a background thread; MutableStateFlow.update retries its
     * compare-and-set, so updates from the page and from the main thread do not overwrite each
     * other.
     */
    fun onPageMessage(message: String) = mutableState.update { it.copy(message = message) }

    // The handlers' side.

    fun onActionHandled() {
        tracker.track("paywall_rewarded_ad")
        uiEvents.update { it.copy(ad = null) }
    }

    fun acknowledgeDialog() = uiEvents.update { it.copy(support = false, retry = false) }

    fun consumeUrl() = uiEvents.update { it.copy(url = null) }

    fun openLink(activity: Activity, url: String, title: String) {
        activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW, Uri.parse(url)), title))
    }

    fun updateAmount(millis: Long) {
        tracker.track("paywall_rewarded_period_earned")
        uiEvents.update { it.copy(reward = null) }
        // The earned period is stored next to shouldFinish, so whoever ends the screen can read it
        // from the same state.
        mutableState.update { it.copy(rewardedPeriod = millis, shouldFinish = true) }
    }

    fun onDismissed() {
        tracker.track("paywall_closed")
        uiEvents.update { it.copy(dismissed = false) }
        mutableState.update { it.copy(shouldFinish = true) }
    }

    fun selectProduct(product: AbstractPurchase) {
        uiEvents.update { it.copy(selected = null) }
        mutableState.update { it.copy(selected = product) }
    }

    /** Buys the product; the screen ends with it once the billing service reports it bought. */
    fun onPurchaseSelected(product: AbstractPurchase) {
        tracker.track("paywall_purchase_started")
        // Clearing selected first stops the same selection from being offered again while
        // isPurchaseInProgress is set.
        mutableState.update { it.copy(selected = null, isPurchaseInProgress = true) }
        viewModelScope.launch {
            val purchase = checkPurchase(product.sku)
            // Any result other than a purchase that reports isPurchased counts as not completed,
            // null included; it only shows a toast and leaves the screen open.
            if (purchase != null && purchase.isPurchased) {
                mutableState.update { it.copy(isPurchaseInProgress = false, purchase = purchase, shouldFinish = true) }
            } else {
                val message = getApplication<Application>().getString(R.string.billing_purchase_not_completed)
                mutableState.update { it.copy(isPurchaseInProgress = false, toastMessage = message) }
            }
        }
    }

    /**
     * Moves the page's message into toastMessage and clears message in one update, so the same
     * message is not turned into a toast twice.
     */
    fun onMessage(message: String) = mutableState.update { it.copy(message = null, toastMessage = message) }

    fun onToastShown() = mutableState.update { it.copy(toastMessage = null) }

    fun onConfigApplied() = mutableState.update { it.copy(isConfigApplied = true) }

    /**
     * Undoes onConfigApplied, putting the state back to how it was before applyConfig loaded the
     * page.
     */
    fun retry() = mutableState.update { it.copy(isConfigApplied = false) }
}
