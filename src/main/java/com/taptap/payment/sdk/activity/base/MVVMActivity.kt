/*
 * Activity base that builds a ViewModelContainer from its ViewModelArgument list, sets the given
 * layout in onCreate, and only then calls setupViewModels.
 */
package com.taptap.payment.sdk.activity.base

import android.os.Bundle

open class MVVMActivity(
    private var layoutId: Int, vararg viewModelArguments: ViewModelArgument<*>
) : BaseActivity(), IViewModelContainer {

    override val viewModelContainer: ViewModelContainer =
        ViewModelContainer(*viewModelArguments)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        setupViewModels()
    }
}
