/*
 * Describes one view model to create: an id, its class and an optional factory producer. Every
 * path goes through makeViewModelProvider. It builds a ViewModelProvider over the owner's store,
 * using the custom factory if one is given and the owner's default factory otherwise, and caches
 * it. makeViewModel then fetches the instance, and makeLazyViewModel defers that fetch. The
 * single-argument overloads take one owner that serves both as store owner and as factory source.
 */
package com.taptap.payment.sdk.activity.base

import androidx.annotation.MainThread
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

open class ViewModelArgument<VM: ViewModel>(
        val id: Int = VIEW_MODEL_ID,
        val viewModelClass: Class<VM>,
        val factoryProducer: (() -> ViewModelProvider.Factory)? = null
){
    companion object {
        const val VIEW_MODEL_ID = 0
    }

    /**
     * Holds the last provider built and is replaced on every call; it stays null until a provider
     * is made.
     */
    var cacheProvider: ViewModelProvider? = null
        private set

    @MainThread
    fun makeLazyViewModel(storeOwner: ViewModelStoreOwner, context: HasDefaultViewModelProviderFactory): Lazy<VM> {
        // Nothing is created until the first read of value; Kotlin's default lazy synchronizes
        // that first read.
        return lazy { makeViewModel(storeOwner, context) }
    }

    @MainThread
    fun makeViewModel(storeOwner: ViewModelStoreOwner, context: HasDefaultViewModelProviderFactory) : VM {
        // ViewModelProvider.get returns the instance already in the store for this class, so
        // repeated calls on one owner give the same view model.
        return makeViewModelProvider(storeOwner, context).get(viewModelClass)
    }

    @MainThread
    fun makeViewModelProvider(storeOwner: ViewModelStoreOwner, context: HasDefaultViewModelProviderFactory) : ViewModelProvider {
        return ViewModelProvider(
                storeOwner.viewModelStore,
                factoryProducer?.invoke() ?: context.defaultViewModelProviderFactory
        ).also {
            cacheProvider = it
        }
    }

    @MainThread
    fun setupViewModel(storeOwner: ViewModelStoreOwner, context: HasDefaultViewModelProviderFactory) {
        // The result is discarded; creating it now places it in the store, so later gets return
        // that instance.
        makeViewModel(storeOwner, context)
    }

    @MainThread
    fun <T> makeLazyViewModel(context: T): Lazy<VM> where T: ViewModelStoreOwner, T: HasDefaultViewModelProviderFactory {
        return makeLazyViewModel(context, context)
    }

    @MainThread
    fun <T> makeViewModel(context: T): VM where T: ViewModelStoreOwner, T: HasDefaultViewModelProviderFactory {
        return makeViewModel(context, context)
    }

    @MainThread
    fun <T> setupViewModel(context: T) where T: ViewModelStoreOwner, T: HasDefaultViewModelProviderFactory {
        setupViewModel(context, context)
    }

    @MainThread
    fun <T> makeViewModelProvider(context: T) : ViewModelProvider where T: ViewModelStoreOwner, T: HasDefaultViewModelProviderFactory {
        return makeViewModelProvider(context, context)
    }
}
