/*
 * Declares starting a payment from an activity with a PayInfo, and querying details for a list of
 * SKU ids with optional type and channel tag; results arrive through nullable callbacks.
 */
package com.calvero.client.api

import android.app.Activity
import com.calvero.client.api.callback.PayCallBack
import com.calvero.client.api.callback.SkuDetailCallback
import com.calvero.client.api.entity.PayInfo

interface IPay {
    fun pay(activity: Activity, payInfo: PayInfo, callBack: PayCallBack?)
    fun querySkuDetails(
        activity: Activity,
        skuList: List<String>,
        type: String?,
        chargeChannelTag: String?,
        callback: SkuDetailCallback?
    )
}
