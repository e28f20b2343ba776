/*
 * Hosts the purchase flow on one screen. The caller builds the launch intent with a required
 * paywall setup and an optional intro setup, and the activity passes these into a PaywallViewModel
 * through a private factory. Lifecycle-bound collectors on that view model's state toggle the
 * spinner, swap the intro or the matching paywall fragment into the container, show one-off
 * messages and end the screen with a result. The IntroViewModel's finished flag is forwarded into
 * the paywall view model, so the two view models interact only through this activity.
 */
package com.belnovik.billing.paywall.presentation

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.belnovik.billing.intro.model.IntroSetup
import com.belnovik.billing.intro.presentation.IntroFragment
import com.belnovik.billing.intro.presentation.IntroViewModel
import com.belnovik.billing.paywall.model.PaywallSetup
import com.belnovik.billing.paywall.model.PaywallType
import com.belnovik.billing.utils.ViewBindingHolder
import databinding.ActivityPaywallBinding
import usecase.CheckPurchase
import usecase.LoadPaywallConfig
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import common.CheckoutComponent
import common.setVisible
import core.BillingComponent
import tracking.Tracker

internal class PaywallActivity : AppCompatActivity() {

    companion object {

        private const val EXTRA_PAYWALL_SETUP = "PAYWALL_SETUP"
        private const val EXTRA_INTRO_SETUP = "INTRO_SETUP"
        /**
         * These are the result keys the caller reads: a completed purchase returns its sku under
         * the first, and an earned reward period returns under the second.
         */
        const val EXTRA_PURCHASED_SKU_RESULT = "PURCHASED_SKU"
        const val EXTRA_EARNED_REWARD_RESULT = "EARNED_REWARDED_PERIOD"

        /**
         * The intro extra is added only when an intro setup is given, so without it introSetup
         * later reads back as null.
         */
        fun createIntent(context: Context, paywallSetup: PaywallSetup, introSetup: IntroSetup?): Intent {
            return Intent(context, PaywallActivity::class.java).apply {
                this.putExtra(EXTRA_PAYWALL_SETUP, paywallSetup)
                introSetup?.also {
                    this.putExtra(EXTRA_INTRO_SETUP, it)
                }
            }
        }
    }

    /**
     * Both components are created on first access and then reused, so both view model factories
     * get their tracker from one BillingComponent instance.
     */
    private val billingComponentLazy = lazy {
        BillingComponent.create(this)
    }
    private val billingComponent get() = billingComponentLazy.value
    private val checkoutComponentLazy = lazy {
        CheckoutComponent.create(this)
    }
    private val checkoutComponent get() = checkoutComponentLazy.value

    /**
     * These are read from the intent on every access rather than cached. The paywall setup is
     * force-unwrapped, so an intent not built by createIntent throws here when the view model is
     * first created.
     */
    private val introSetup: IntroSetup? get() = intent.getParcelableExtra(EXTRA_INTRO_SETUP)
    private val paywallSetup: PaywallSetup get() = intent.getParcelableExtra(EXTRA_PAYWALL_SETUP)!!

    /**
     * The factory lambda runs only when introViewModel is first read, which happens in the intro
     * collector once the activity reaches STARTED.
     */
    private val introViewModelLazy = viewModels<IntroViewModel> {
        IntroViewModelFactory(
            application = application,
            tracker = billingComponent.tracker,
        )
    }
    private val introViewModel by introViewModelLazy

    private val bindingHolder = ViewBindingHolder<ActivityPaywallBinding>()
    private val binding by bindingHolder

    private lateinit var vmPaywall: PaywallViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the layout extend under the system bars while keeping insets stable as the bars
        // show or hide.
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        bindingHolder.inflate(this) {
            ActivityPaywallBinding.inflate(layoutInflater).also {
                setContentView(it.root)
            }
        }

        // This reads vmPaywall before the assignment below, which works because repeatOnLifecycle
        // runs its block only once the activity is STARTED, after onCreate has returned.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Only changes to isLoading reach the views. INVISIBLE keeps the container's space
                // in the layout, so nothing shifts when loading ends.
                vmPaywall.state.map { it.isLoading }.distinctUntilChanged().collect { isLoading ->

                    binding.container.visibility = if (isLoading) View.INVISIBLE else View.VISIBLE
                    binding.progressBar.setVisible(isLoading)
                }
            }
        }

        // The factory is used only when no PaywallViewModel is already stored for this activity.
        // After a configuration change the kept instance is returned and the intent's setups are
        // not read again.
        vmPaywall = ViewModelProvider(
            this,
            createPaywallViewModelFactory()
        )[PaywallViewModel::class.java]

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                vmPaywall.state.collect { state ->
                    if (state.clearStack) {
                        // Every fragment is removed in one transaction before onStackCleared is
                        // reported. With no fragments the commit is skipped, but the report still
                        // happens.
                        val fragments = supportFragmentManager.fragments
                        if (fragments.size > 0) {
                            supportFragmentManager.beginTransaction().apply {
                                fragments.forEach { this.remove(it) }
                            }.commit()
                        }
                        vmPaywall.onStackCleared()
                    }

                    // The intro takes precedence: when a state carries both an intro setup and a
                    // paywall URL, only the IntroFragment is placed.
                    if (state.introSetup != null) {
                        supportFragmentManager.beginTransaction()
                            .replace(binding.container.id, IntroFragment.newInstance(state.introSetup))
                            .commit()
                        vmPaywall.onIntroShown()
                    } else if (state.paywallUrl != null && state.paywallSetup != null) {
                        // Type matching ignores case. Any type that is neither Web nor Pager falls
                        // through to the default PaywallFragment.
                        if (PaywallType.Web.str.equals(state.paywallSetup.type, true)) {
                            supportFragmentManager.beginTransaction()
                                .replace(
                                    binding.container.id, WebPaywallFragment.newInstance(
                                        state.paywallUrl,
                                        state.paywallSetup
                                    )
                                )
                                .commit()
                        } else if (PaywallType.Pager.str.equals(state.paywallSetup.type, true)) {
                            supportFragmentManager.beginTransaction()
                                .replace(
                                    binding.container.id, PagerPaywallFragment.newInstance(
                                        state.paywallUrl,
                                        state.paywallSetup
                                    )
                                )
                                .commit()
                        } else {
                            supportFragmentManager.beginTransaction()
                                .replace(
                                    binding.container.id, PaywallFragment.newInstance(
                                        state.paywallUrl,
                                        state.paywallSetup
                                    )
                                )
                                .commit()
                        }
                        // This is reported once, whichever of the three fragments was placed.
                        vmPaywall.onPaywallShown()
                    }
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                vmPaywall.state.collect { state ->
                    if (state.shouldFinish) {
                        val purchase = state.purchase
                        val rewardedPeriod = state.rewardedPeriod

                        // A completed purchase takes priority over a rewarded period. When neither
                        // applies, no result is set, so the caller receives the default canceled
                        // result.
                        if (purchase != null && purchase.isPurchased) {
                            setResult(
                                Activity.RESULT_OK,
                                Intent().putExtra(EXTRA_PURCHASED_SKU_RESULT, purchase.sku)
                            )
                        } else if (rewardedPeriod != null) {
                            setResult(
                                Activity.RESULT_OK,
                                Intent().putExtra(EXTRA_EARNED_REWARD_RESULT, rewardedPeriod)
                            )
                        }
                        finish()
                    }
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each paywall type's message, such as a purchase not completed, shows once.
                val toasts = WebPaywallFragmentToastCollector(this@PaywallActivity)
                // Each value from the flow derived from the paywall state is emitted to the
                // collector and then acknowledged through onToastShown.
                WebPaywallFragmentTitleFlow(vmPaywall.state).collect {
                    toasts.emit(it)
                    vmPaywall.onToastShown()
                }
            }
        }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                introViewModel.state.collect { state ->
                    if (state.finished) {
                        // This forward is the only link from the intro view model to the paywall
                        // view model.
                        vmPaywall.onIntroCompleted()
                    }
                }
            }
        }

    }

    private fun createPaywallViewModelFactory(): PaywallViewModelFactory {
        return PaywallViewModelFactory(
            application = application,
            paywallSetup = paywallSetup,
            introSetup = introSetup,
            tracker = billingComponent.tracker,
            checkPurchase = checkoutComponent.checkPurchase,
            loadPaywallConfig = checkoutComponent.loadPaywallConfig
        )
    }

    private class PaywallViewModelFactory(
        private val application: Application,
        private val paywallSetup: PaywallSetup,
        private val introSetup: IntroSetup?,
        private val tracker: Tracker,
        private val checkPurchase: CheckPurchase,
        private val loadPaywallConfig: LoadPaywallConfig,
    ) : ViewModelProvider.NewInstanceFactory() {

        /**
         * Passes the activity's setups, tracker and use cases into the view model. modelClass is
         * ignored, so a PaywallViewModel is returned whatever class is requested.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val viewModel = PaywallViewModel(
                application = application,
                paywallSetup = paywallSetup,
                introSetup = introSetup,
                tracker = tracker,
                checkPurchase = checkPurchase,
                loadPaywallConfig = loadPaywallConfig,
            )
            @Suppress("UNCHECKED_CAST")
            return viewModel as T
        }
    }

    private class IntroViewModelFactory(
        private val application: Application,
        private val tracker: Tracker,
    ) : ViewModelProvider.NewInstanceFactory() {

        /**
         * Follows the same pattern for IntroViewModel, which needs only the application and the
         * shared tracker.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            val viewModel = IntroViewModel(
                application = application,
                tracker = tracker,
            )

            @Suppress("UNCHECKED_CAST")
            return viewModel as T
        }
    }
}
