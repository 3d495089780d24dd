/*
 * TapTap channel that sends both pay and product lookups through the TapPaymentImpl instance
 * obtained for the activity. pay() first asks for the one product's details and starts the
 * purchase only when the server returns that exact product. querySkuDetails() converts whatever
 * list comes back into the SDK's own form. Lookup failures, and every querySkuDetails answer, are
 * posted to the activity's UI thread.
 */
package com.calvero.client.`fun`.taptap.inner

import android.app.Activity
import com.calvero.client.api.callback.PayCallBack
import com.calvero.client.api.callback.SkuDetailCallback
import com.calvero.client.api.entity.PayInfo
import com.calvero.client.inner.SdkChannel
import com.calvero.common.utils.NtsLogger
import com.taptap.payment.api.bean.ProductDetails

/**
 * TapTap pay channel for the SDK (fun channel "taptap"). Pay and product queries are passed on to
 * TapPaymentImpl, which drives the TapTap payment SDK.
 */
class ChannelImpl : SdkChannel() {

    override fun getChannelName(): String {
        return ChannelName
    }

    /**
     * Looks the product up on the payment server first (the purchase needs its details), then opens
     * the payment sheet. A failed lookup is reported as a pay failure.
     */
    override fun pay(activity: Activity, payInfo: PayInfo, payCallBack: PayCallBack?) {
        // The channel's own product id is used when it is non-empty, else the SDK product id; for
        // example, an empty channelProductId with productId "gem_60" asks for "gem_60".
        val productId = payInfo.channelProductId?.takeIf { it.isNotEmpty() } ?: payInfo.productId ?: ""
        NtsLogger.infoAll(TAG, "pay, product ", productId)
        val tapPayment = TapPaymentImpl.getInstance(activity)
        tapPayment.getSkuDetailAsync(listOf(productId), object : ISkuDetailCallback {
            override fun onSkuDetailList(productDetailsList: List<ProductDetails>) {
                // Products are matched by id, so a returned list that holds only other products
                // still counts as unavailable, and the purchase is not started.
                val productDetails = productDetailsList.firstOrNull { it.productId == productId }
                if (productDetails == null) {
                    NtsLogger.errorWithTag(TAG, "product $productId is not available")
                    // payCallBack may be null; then the failure is only logged.
                    activity.runOnUiThread { payCallBack?.onPayFail(payInfo, null) }
                    return
                }
                tapPayment.startTapTapPay(activity, payInfo.uid, productDetails, payCallBack)
            }

            override fun onSkuFailed(code: Int, msg: String?) {
                NtsLogger.errorWithTag(TAG, "query product $productId failed: $code $msg")
                activity.runOnUiThread { payCallBack?.onPayFail(payInfo, null) }
            }
        })
    }

    override fun querySkuDetails(
        activity: Activity,
        skuId: List<String>,
        type: String?,
        serviceType: String?,
        callback: SkuDetailCallback?
    ) {
        val tapPayment = TapPaymentImpl.getInstance(activity)
        tapPayment.getSkuDetailAsync(skuId, object : ISkuDetailCallback {
            override fun onSkuDetailList(productDetailsList: List<ProductDetails>) {
                // The conversion is done on the calling thread, and only the callback is moved to
                // the UI thread.
                val list = tapPayment.getSkuDetailFromTap(productDetailsList)
                activity.runOnUiThread { callback?.onSuccess(list) }
            }

            override fun onSkuFailed(code: Int, msg: String?) {
                activity.runOnUiThread { callback?.onFailed(code, msg) }
            }
        })
    }

    companion object {
        private const val TAG = "[ChannelImpl][taptap]"
        private const val ChannelName = "taptap"
    }
}
