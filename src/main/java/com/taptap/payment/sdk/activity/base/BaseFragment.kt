/*
 * Base fragment giving each subclass its runtime simple class name as TAG.
 */
package com.taptap.payment.sdk.activity.base

import androidx.fragment.app.Fragment

open class BaseFragment : Fragment(){
    protected val TAG: String by lazy { this::class.java.simpleName }
}
