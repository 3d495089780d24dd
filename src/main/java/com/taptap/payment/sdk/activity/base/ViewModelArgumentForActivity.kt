package com.taptap.payment.sdk.activity.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Configuration for using ViewModel which scoped to an [Activity].
 */
public open class ViewModelArgumentForActivity<VM : ViewModel>(
    id: Int,
    viewModelClass: Class<VM>,
    factoryProducer: (() -> ViewModelProvider.Factory)? = null
) : ViewModelArgument<VM>(id, viewModelClass, factoryProducer)
