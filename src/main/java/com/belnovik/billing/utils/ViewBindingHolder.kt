package com.belnovik.billing.utils

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.reflect.KProperty

/**
 * Holds a view binding for the lifetime of its owner (an activity, or a fragment's view) and
 * drops it when the owner is destroyed.
 */
class ViewBindingHolder<T : Any> {

    private var current: T? = null

    val binding: T
        get() = checkNotNull(current) { "The binding is used outside its owner's lifetime" }

    fun inflate(owner: LifecycleOwner, create: () -> T): T {
        val binding = create()
        current = binding
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                current = null
            }
        })
        return binding
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = binding
}
