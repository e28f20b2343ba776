/*
 * Shows the paywall page in a WebView and connects it in both directions to the activity's
 * PaywallViewModel. Calls from the page arrive through Bridge and become view model updates, and a
 * failed load of the main document becomes a retry event. While the view is at least started,
 * twelve observer coroutines collect from the view model and act through this fragment. They are
 * cancelled when the view stops and launched again on the next start.
 */
package com.belnovik.billing.paywall.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.belnovik.billing.paywall.model.PaywallSetup
import com.belnovik.billing.utils.ViewBindingHolder
import com.evmeria.R

import databinding.WebPaywallBinding

import kotlinx.coroutines.launch

/**
 * The paywall as a web page. The page talks to the app through the "Paywall" JavaScript bridge;
 * its requests become the view model's events and state, which the handler classes beside this
 * one carry out while the view is started.
 */
internal class WebPaywallFragment : Fragment() {

    companion object {
        private const val ARG_URL = "URL"
        private const val ARG_SETUP = "PAYWALL_SETUP"

        /**
         * Both arguments go into the bundle so they survive the fragment being recreated, so
         * PaywallSetup must be a type that bundleOf accepts.
         */
        fun newInstance(url: String, setup: PaywallSetup): WebPaywallFragment {
            return WebPaywallFragment().apply { arguments = bundleOf(ARG_URL to url, ARG_SETUP to setup) }
        }
    }

    // PaywallActivity's view model, created by it: the fragment's events and state, and the state
    // it shares with the activity.
    val viewModel: PaywallViewModel by activityViewModels()
    /**
     * Returns the same instance as viewModel; both names reach the one view model owned by the
     * activity.
     */
    val sharedViewModel: PaywallViewModel get() = viewModel

    private val bindingHolder = ViewBindingHolder<WebPaywallBinding>()
    val binding by bindingHolder

    /** The page that applying the config loads. */
    val paywallConfig: String get() = requireArguments().getString(ARG_URL)!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The holder drops the binding when the view lifecycle is destroyed, so binding may only
        // be read between onCreateView and onDestroyView.
        return bindingHolder.inflate(viewLifecycleOwner, BindingInflater(inflater, container)).root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // JavaScript has to be enabled for the page to reach the bridge at all.
        binding.content.settings.javaScriptEnabled = true
        // The bridge holds only the view model, not the fragment, so page calls land in state that
        // lives as long as the activity rather than the view.
        binding.content.addJavascriptInterface(Bridge(viewModel), "Paywall")
        binding.content.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Only a failure of the main document raises the retry event; failed images or
                // scripts inside the page are ignored.
                if (request.isForMainFrame) viewModel.onPageError()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // The observers run only while the view is started. Both flows are StateFlows, so
            // values left unconsumed during a stop are delivered again to the observers launched
            // on the next start.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { ActionObserver(this@WebPaywallFragment, this@WebPaywallFragment).observe() }
                launch { AmountObserver(this@WebPaywallFragment, this@WebPaywallFragment).observe() }
                launch { ConfirmStateObserver(this@WebPaywallFragment, this@WebPaywallFragment).observe() }
                launch { DismissObserver(this@WebPaywallFragment, this@WebPaywallFragment).observe() }
                launch { ProductObserver(this@WebPaywallFragment, this@WebPaywallFragment).observe() }
                launch { ReadyStateObserver(this@WebPaywallFragment, this@WebPaywallFragment).observe() }
                launch { SelectedProductObserver(this@WebPaywallFragment, this@WebPaywallFragment).observe() }
                launch { UrlObserver(this@WebPaywallFragment, this@WebPaywallFragment).observe() }
                launch { WebPaywallFragmentLoadingObserver(this@WebPaywallFragment).observe() }
                launch { WebPaywallFragmentMessageObserver(this@WebPaywallFragment).observe() }
                launch { WebPaywallFragmentProgressObserver(this@WebPaywallFragment).observe() }
                launch { WebPaywallFragmentPurchasingObserver(this@WebPaywallFragment).observe() }
            }
        }
    }

    fun applyConfig(url: String) {
        // The load is started before the flag is set, so isConfigApplied becomes true once the
        // page has been requested, not once it has finished loading.
        binding.content.loadUrl(url)
        viewModel.onConfigApplied()
    }

    fun showSupportDialog() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.billing_support_title)
            .setMessage(R.string.billing_support_message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    fun showRetryDialog() {
        // Only the positive button reaches the view model, through retry; cancel just closes the
        // dialog.
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.billing_page_failed)
            .setPositiveButton(R.string.billing_retry) { _, _ -> viewModel.retry() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    /** What the page may call; calls come on a background thread. */
    private class Bridge(private val viewModel: PaywallViewModel) {
        /**
         * The page can see only methods marked with JavascriptInterface; each one here forwards
         * its arguments to a single view model call without checking them.
         */
        @JavascriptInterface
        fun selectProduct(sku: String) = viewModel.onProductClicked(sku)

        @JavascriptInterface
        fun showRewardedAd() = viewModel.onRewardedAdRequested()

        @JavascriptInterface
        fun openLink(url: String, title: String) = viewModel.onLinkClicked(url, title)

        @JavascriptInterface
        fun contactSupport() = viewModel.onSupportRequested()

        @JavascriptInterface
        fun showMessage(message: String) = viewModel.onPageMessage(message)

        /**
         * This only raises the dismissed event; the screen ends once onDismissed is called for it.
         */
        @JavascriptInterface
        fun close() = viewModel.onCloseClicked()
    }
}
