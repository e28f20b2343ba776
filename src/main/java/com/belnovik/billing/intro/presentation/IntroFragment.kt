/*
 * Steps through three intro pages in one view, taking the titles and images from the IntroSetup
 * argument. After the last page it reports completion to the view model it shares with the
 * activity. The current page index is saved with the instance state, so a recreated view resumes
 * on the same page.
 */
package com.belnovik.billing.intro.presentation

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import com.belnovik.billing.intro.model.IntroSetup
import com.evmeria.R

/**
 * The intro's three pages, one at a time; the continue button moves on, and after the last page
 * tells the intro view model that the intro is completed.
 */
class IntroFragment : Fragment(R.layout.intro_page) {

    companion object {
        private const val ARG_SETUP = "INTRO_SETUP"
        private const val STATE_PAGE = "PAGE"

        fun newInstance(setup: IntroSetup): IntroFragment {
            return IntroFragment().apply { arguments = bundleOf(ARG_SETUP to setup) }
        }
    }

    // Created by the hosting activity (IntroActivity or PaywallActivity) before this is read.
    private val viewModel: IntroViewModel by activityViewModels()

    /**
     * Index into titles and images, from 0 to 2.
     */
    private var page = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Restored before showPage first runs, so a rotation on page 2 shows page 2 again.
        page = savedInstanceState?.getInt(STATE_PAGE) ?: 0
        val setup = requireArguments().getParcelable<IntroSetup>(ARG_SETUP)!!
        val titles = listOf(setup.page1Title, setup.page2Title, setup.page3Title)
        val images = listOf(setup.page1ImageResId, setup.page2ImageResId, setup.page3ImageResId)
        val title = ViewCompat.requireViewById<TextView>(view, R.id.intro_title)
        val image = ViewCompat.requireViewById<ImageView>(view, R.id.intro_image)
        val continueButton = ViewCompat.requireViewById<Button>(view, R.id.intro_continue)
        continueButton.text = setup.continueButtonText
        // The lambda reads page each time it runs, so one lambda serves every page.
        val showPage = {
            title.text = titles[page]
            image.setImageResource(images[page])
        }
        showPage()
        continueButton.setOnClickListener {
            // With three pages, clicks move from 0 to 1 and from 1 to 2. A click on page 2 reports
            // completion, and every further click there reports it again.
            if (page < titles.size - 1) {
                page++
                showPage()
            } else {
                viewModel.onIntroCompleted()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(STATE_PAGE, page)
    }
}
