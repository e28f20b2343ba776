/*
 * Hosts the intro flow. It inflates the layout, shows an IntroFragment built from the IntroSetup
 * in the launching Intent, and finishes itself once IntroViewModel state reports finished. The
 * view model is built through a private factory that hands it the application and the component's
 * tracker. Back presses are swallowed, so the view model's finished state is the only exit this
 * activity sets up.
 */
package com.belnovik.billing.intro.presentation

import android.app.Application
import android.os.Bundle

import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.belnovik.billing.intro.model.IntroSetup
import com.belnovik.billing.utils.ViewBindingHolder

import databinding.IntroBinding

import kotlinx.coroutines.launch

import core.BillingComponent

import tracking.Tracker

class IntroActivity : AppCompatActivity(){

    companion object

    private val bindingHolder: ViewBindingHolder<IntroBinding> = ViewBindingHolder()
    private val binding: IntroBinding
        get() = bindingHolder.binding

    /**
     * Built lazily, so BillingComponent.create runs on first use, which happens when the view
     * model factory first asks for the tracker.
     */
    private val component: BillingComponent by lazy {
        BillingComponent.create(this)
    }

    private val viewModel: IntroViewModel by viewModels { createViewModelFactory() }

    /**
     * Read from the Intent on every access. It throws if the "INTRO_SETUP" extra is absent.
     */
    private val introSetup: IntroSetup
        get() = intent.getParcelableExtra<IntroSetup>("INTRO_SETUP")!!

    private fun createViewModelFactory(): ViewModelFactory {
        return ViewModelFactory(application, component.tracker)
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindingHolder.inflate(this){
            IntroBinding.inflate(layoutInflater).apply {
                setContentView(root)
            }
        }
        // Collection runs only while the activity is at least STARTED and restarts on each return
        // there, so finish() is called only while visible.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect {
                    if(it.finished) finish()
                }
            }
        }
        // An enabled callback that does nothing consumes the back press, so the default back
        // handling never runs.
        onBackPressedDispatcher.addCallback(this) {
            // Do nothing
        }
        // Only on first creation. After recreation the fragment manager restores the existing
        // fragment, and replacing it would discard that restored instance.
        if(savedInstanceState == null){
            supportFragmentManager.beginTransaction().replace(binding.fragmentContainer.id, IntroFragment.newInstance(introSetup)).commit()
        }
    }

    private class ViewModelFactory(private val application: Application, private val tracker: Tracker): ViewModelProvider.NewInstanceFactory() {
        /**
         * Returns an IntroViewModel whatever modelClass is requested.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return IntroViewModel(application, tracker) as T
        }
    }
}
