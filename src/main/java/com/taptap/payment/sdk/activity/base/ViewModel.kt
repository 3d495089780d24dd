package com.taptap.payment.sdk.activity.base

import androidx.annotation.MainThread
import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.reflect.KClass

/**
 * Get [ViewModel] from the [ViewModelContainer] of this owner.
 *
 * @return Cached [ViewModel], or one from a new [androidx.lifecycle.ViewModelProvider] of this owner.
 * @see [ViewModelArgumentForActivity] to get detail.
 */
@MainThread
public fun <VM : ViewModel, T> T.get(modelClass: Class<VM>): VM
        where T : IViewModelContainer, T : ViewModelStoreOwner =
    this.viewModelContainer.get(modelClass, this)

/**
 * Setup every ViewModel of the [ViewModelContainer] with this [HasDefaultViewModelProviderFactory].
 *
 * @see [ViewModelArgumentForActivity] to get detail.
 */
@MainThread
public fun <T> T.setupViewModels() where T : IViewModelContainer, T : ViewModelStoreOwner, T : HasDefaultViewModelProviderFactory =
    viewModelContainer.forEach {
        // This owner is passed as both the ViewModelStoreOwner and the
        // HasDefaultViewModelProviderFactory.
        it.setupViewModel(this)
    }

/**
 * Get [ViewModel], in [Activity] scope if configured with [ViewModelArgumentForActivity].
 *
 * @see [ViewModelArgumentForActivity] to get detail.
 */
@MainThread
public fun <VM : ViewModel, T> T.get(modelClass: Class<VM>): VM
        where T : Fragment, T : IViewModelContainer {
    // Throws IllegalArgumentException when modelClass is not registered in the container.
    val argument = viewModelContainer.index(modelClass)
    return (
            argument.cacheProvider
                ?: if (argument is ViewModelArgumentForActivity) {
                    // An existing cacheProvider wins; a provider is built only when none is
                    // cached, and requireActivity throws if the fragment is detached.
                    argument.makeViewModelProvider(requireActivity(), this)
                } else {
                    argument.makeViewModelProvider(this)
                })
        .get(modelClass)
}

/**
 * Setup ViewModels; those configured with [Activity]-scope are set up with the hosting activity.
 *
 * @see [ViewModelArgumentForActivity] to get detail.
 */
@MainThread
public fun <T> T.setupViewModels() where T : Fragment, T : IViewModelContainer =
    viewModelContainer.forEach {
        if (it is ViewModelArgumentForActivity<*>) {
            // requireActivity throws if the fragment is not attached, so this must run after
            // attachment.
            it.setupViewModel(requireActivity(), this)
        } else {
            it.setupViewModel(this)
        }
    }


/**@see [get] */
@MainThread
public fun <VM : ViewModel, T> T.get(modelClass: KClass<VM>): VM
        where T : IViewModelContainer, T : ViewModelStoreOwner = this.get(modelClass.java)


/**@see [get] */
@MainThread
public fun <VM : ViewModel, T> T.get(modelClass: KClass<VM>): VM
        where T : Fragment, T : IViewModelContainer = this.get(modelClass.java)
