/*
 * Holds state for one payment screen: a log tag, a nullable screen orientation, and a StateFlow
 * for the latest region, which is null until one is emitted.
 */
package com.taptap.payment.sdk.model

import androidx.lifecycle.ViewModel
import com.taptap.payment.sdk.net.bean.REGION
import kotlinx.coroutines.flow.MutableStateFlow

class PaymentActivityViewModel:ViewModel() {

    /**
     * 当前日志Tag
     */
    val TAG = "PaymentActivityViewModel"
    /**
     * 当前屏幕方向
     */
    var orientation:Int?=null
    /**
     * 更新的region
     */
    val updateRegion = MutableStateFlow<REGION?>(null)

    companion object{
    }
}
