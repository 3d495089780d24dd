/*
 * Entry points for Google Play purchases. startBuy checks the PayInfo and queries its product so
 * that BuyCallback can launch the purchase. handlePurchaseByServer sends a finished purchase to
 * the trade callback path and turns the reply into a toast, a pay result and closing of the
 * purchase activity. querySkuDetails serves plain product lookups through an adapter to
 * SkuDetailCallback.
 */
package com.calvero.client.website.pay.iap

import android.app.Activity
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.calvero.client.api.callback.SkuDetailCallback
import com.calvero.client.api.entity.PayInfo
import com.calvero.client.api.entity.SkuDetailsInfo
import com.calvero.client.api.utils.RUtil
import com.calvero.client.ui.utils.LoadingUtils
import com.calvero.common.utils.NtsLogger
import sdk.config.ApiPaths
import app.pay.PayManager
import com.calvero.common.ui.ToastUtils

object PayService : BasePayService() {

    const val TAG = "[PayService]"

    // 补单标记
    var isGoogleFix = false

    fun startBuy(
        payInfo: PayInfo?, activity: Activity,
        requestFailed: ((error: Int) -> Unit)
    ) {
        // A null PayInfo or an empty product id returns without calling requestFailed.
        if (payInfo == null || payInfo.productId.isNullOrEmpty()) {
            NtsLogger.errorWithTag(TAG, "start buy pay info is empty.")
            return
        } else {
            NtsLogger.infoWithTag(TAG, "start buy pay.")
        }

        // Clears the paying flag set after order creation, so that with the pay switch on
        // PayGooglePayActivity.init returns early on later calls.
        if (PayManager.isPayEnabled(activity)) {
            PayManager.setPaying(false)
        }

        try {
            // listOfNotNull gives exactly one id here, because productId was checked above; an
            // exception from starting the query is only logged.
            val skuIds: List<String> = listOfNotNull(payInfo.productId)
            BillingImpl.queryInAppSkuDetails(
                skuIds, BuyCallback(requestFailed, skuIds, activity, payInfo)
            )
        } catch (e: Exception) {
            NtsLogger.errorAll(TAG, "startBuy:", e.toString())
            e.printStackTrace()
        }
    }

    fun handlePurchaseByServer(
        activity: Activity,
        purchase: Purchase?
    ) {
        // 显示加载状态
        LoadingUtils.showLoading(activity)
        // On success, loading is dismissed, the success toast is shown and result 200 is notified.
        // On failure, loading is dismissed and the server's code is notified, except 4015, which
        // is not. Both paths finish the activity when it is a PayGooglePayActivity.
        BasePayService.getInstance().handlePurchaseByServer(activity, ApiPaths.getTradeCallbackPath(8), purchase,
            requestSuccess = {
                // 隐藏加载状态
                LoadingUtils.dismiss(activity)
                // 提示支付成功
                ToastUtils.showToast(
                    activity,
                    RUtil.getString(
                        activity,
                        "string_google_pay_success_toast"
                    )
                )
                // 回调支付结果
                PayManager.notifyPayResult(activity, 200)
                if (activity is PayGooglePayActivity) {
                    // 主动关闭购买支付Activity
                    activity.finish()
                }
            },
            requestFailed = { code, _ ->
                // 隐藏加载状态
                LoadingUtils.dismiss(activity)
                if (code != 4015) {
                    PayManager.notifyPayResult(activity, code);
                }
                if (activity is PayGooglePayActivity) {
                    // 主动关闭购买支付Activity
                    activity.finish()
                }
            })
    }

    fun querySkuDetails(
        activity: Activity,
        skuId: List<String>, skuType: String?,
        callback: SkuDetailCallback?
    ) {
        // Only the exact type "subs" queries subscriptions; null or any other type queries in-app
        // products.
        if ("subs" == skuType) {
            BillingImpl.querySubsSkuDetails(
                skuId, SkuDetailCallbackAdapter(callback)
            )
        } else {
            BillingImpl.queryInAppSkuDetails(
                skuId,
                SkuDetailCallbackAdapter(callback)
            )
        }
    }

    /**
     * Bridges BillingImpl's product query to SkuDetailCallback by converting ProductDetails to
     * SkuDetailsInfo; with a null callback the result is dropped.
     */
    class SkuDetailCallbackAdapter(private val callback: SkuDetailCallback?) : ProductQueryCallback {

        override fun onQueryFailed(responseCode: Int, message: String?) {
            callback?.onFailed(responseCode, message)
        }

        override fun onProductsLoaded(skuDetails: List<ProductDetails>) {
            val skuDetailsInfo: List<SkuDetailsInfo> =
                BillingImpl.convertToSkuDetailsInfo(skuDetails)
            callback?.onSuccess(skuDetailsInfo)
        }
    }
}
