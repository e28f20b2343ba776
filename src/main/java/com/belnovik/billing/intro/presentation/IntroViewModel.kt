/*
 * Holds whether the intro is finished, exposes it as a read-only StateFlow, and records the
 * completion event with the tracker.
 */
package com.belnovik.billing.intro.presentation

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import tracking.Tracker

/**
 * The intro's state, shared by the intro fragment and the activity hosting it.
 */
internal class IntroViewModel(application: Application, private val tracker: Tracker) : AndroidViewModel(application) {

    private val mutableState = MutableStateFlow(IntroState())
    val state: StateFlow<IntroState> = mutableState.asStateFlow()

    fun onIntroCompleted() {
        tracker.track("intro_completed")
        // A second call tracks the event again but leaves an equal state, so the StateFlow emits
        // nothing new.
        mutableState.update { it.copy(finished = true) }
    }
}

internal data class IntroState(val finished: Boolean = false)
