package com.taptap.payment.sdk.activity.base

import androidx.annotation.MainThread
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import kotlin.reflect.KClass

/**
 * Container for [ViewModel] arguments.
 *
 * @constructor Create by [viewModelArguments] for indexing.
 *
 * @param viewModelArguments Array of ViewModels' argument.
 */
public open class ViewModelContainer(
    private vararg val viewModelArguments: ViewModelArgument<*>
) : Iterable<ViewModelArgument<*>> {
    /**
     * Keyed by each argument's viewModelClass, so lookups need the exact class that was
     * registered, not a supertype.
     */
    private val viewModelIndex: MutableMap<Class<*>, ViewModelArgument<*>> = mutableMapOf()

    init {
        viewModelArguments.forEach {
            // A class registered twice keeps only the later argument here, while iteration still
            // yields both entries of the array.
            viewModelIndex[it.viewModelClass] = it
        }
    }

    /**
     * Get index of [ViewModelArgument] of [modelClass].
     *
     * @throws IllegalArgumentException If [modelClass] is not registered in [ViewModelContainer].
     */
    @MainThread
    public fun index(modelClass: Class<*>): ViewModelArgument<*> =
        requireNotNull(viewModelIndex[modelClass]) { "ViewModel $modelClass is not registered in $this" }

    /** Return an iterator over the ViewModels' arguments. */
    override fun iterator(): Iterator<ViewModelArgument<*>> = viewModelArguments.iterator()

    /**
     * Throws IllegalArgumentException for an unregistered class, and returns null when the
     * argument has no cacheProvider.
     */
    @MainThread
    public fun <T : ViewModel> get(modelClass: Class<T>): T? = index(modelClass).cacheProvider?.get(modelClass)

    /**@see [get] */
    @MainThread
    public fun <T : ViewModel> get(modelClass: KClass<T>): T? = get(modelClass.java)

    /**@see [index] */
    @MainThread
    public fun index(modelClass: KClass<*>): ViewModelArgument<*> = index(modelClass.java)

    /**
     * Get [ViewModel] by [ViewModelProvider] with passed [context].
     * If it has been initialized, get cache firstly.
     */
    @MainThread
    public fun <T : ViewModel> get(modelClass: Class<T>, context: ViewModelStoreOwner): T =
        index(modelClass).cacheProvider?.get(modelClass) ?: ViewModelProvider(context).get(modelClass)

    /**@see [get] */
    @MainThread
    public fun <T : ViewModel> get(modelClass: KClass<T>, context: ViewModelStoreOwner): T =
        get(modelClass.java, context)

}
