/*
 * Fragment base that inflates its layout unattached, since the FragmentManager adds the view
 * itself, then calls setupViewModels.
 */
package com.taptap.payment.sdk.activity.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

open class MVVMFragment(layoutId: Int, vararg viewModelArguments: ViewModelArgument<*>) : BaseFragment(), IViewModelContainer {

    private var layoutId: Int = layoutId

    override val viewModelContainer: ViewModelContainer = ViewModelContainer(*viewModelArguments)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(layoutId, container, false)

        // This runs in onCreateView, so it repeats each time the fragment's view is recreated.
        setupViewModels()

        return view
    }
}
