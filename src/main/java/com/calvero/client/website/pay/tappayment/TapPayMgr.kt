/*
 * Runs the TapTap payment flow: pay creates a platform order through PayManager with type 21, and
 * the callback picks the next step from the response code. Code 0 stores the platform trade number
 * in the current pay info, logs the purchase start and hands the order to the FunChannelIml
 * channel. The channel's results come back through TapPayCallback. Failures end the flow and close
 * the payment chooser when that is the current activity. Only codes other than -4 are also
 * reported to PayManager and shown as a toast. querySkuDetails forwards a SKU lookup to the same
 * channel.
 */
package com.calvero.client.website.pay.tappayment

import android.app.Activity
import com.calvero.client.api.callback.PayCallBack
import com.calvero.client.api.callback.SkuDetailCallback
import com.calvero.client.api.entity.PayInfo
import com.calvero.client.api.entity.PayResult
import com.calvero.client.inner.FunChannelIml
import com.calvero.client.ui.utils.LoadingUtils
import com.calvero.client.website.pay.view.ChoosePayActivity
import com.calvero.client.website.utils.ErrorMessageMapper
import com.calvero.common.ui.ToastUtils
import com.calvero.common.utils.NtLog
import app.pay.PayManager

object TapPayMgr {

    private const val TAG = "[TapPayMgr]"

    fun pay(activity: Activity, back: PayCallBack?) {
        LoadingUtils.showLoading(activity)
        // The loading indicator shown here is dismissed in onCreateOrderResult before any branch
        // runs.
        PayManager.createOrder(activity, 21) { payInfo, response ->
            onCreateOrderResult(activity, payInfo, response)
        }
    }

    private fun onCreateOrderResult(activity: Activity, payInfo: PayInfo, response: model.PayResult) {
        NtLog.info("create order finished, prepare tap-tap pay method")
        LoadingUtils.dismiss(activity)

        val code = response.code
        NtLog.info(TAG, "Get create order result:" + code)
        when (code) {
            0 -> {
                NtLog.info("Created plat sdk order successfully, start to channel pay.")
                // The trade number is stored only when a pay info exists; the channel still
                // receives the payInfo passed to this callback.
                PayManager.getPayInfo()?.also { it.platTradeNo = response.platTradeNo }
                FunChannelIml.logStartPurchase(payInfo)
                startChannelPay(activity, payInfo)
            }

            -4 -> {
                // Login expiry closes only the chooser, without notifyPayResult or a toast.
                PayManager.handleLoginExpired(activity)
                if (activity is ChoosePayActivity<*>) {
                    activity.finish()
                }
            }

            else -> {
                ToastUtils.showNormalToast(activity, ErrorMessageMapper.getErrorMessage(activity, code))
                reportErrorAndFinish(activity, code)
            }
        }
    }

    private fun startChannelPay(activity: Activity, payInfo: PayInfo) {
        // 调用渠道进行充值
        FunChannelIml.pay(activity, payInfo, TapPayCallback(activity))
    }

    /**
     * Shared by failed order creation and by the success, cancel and failure channel outcomes;
     * finish applies only when the flow was started from a ChoosePayActivity.
     */
    private fun reportErrorAndFinish(activity: Activity, errorCode: Int) {
        PayManager.notifyPayResult(activity, errorCode)
        if (activity is ChoosePayActivity<*>) {
            activity.finish()
        }
    }

    fun querySkuDetails(activity: Activity, skuIdList: List<String>, callback: SkuDetailCallback?) {
        FunChannelIml.querySkuDetails(activity, skuIdList, "", callback)
    }

    /**
     * Maps channel outcomes to result codes: success 200, cancel 2100, failure 2000. Progress and
     * other events are ignored and leave the chooser open.
     */
    private class TapPayCallback(val activity: Activity) : PayCallBack {
        override fun onPayProgress(info: PayInfo?, result: PayResult?) {}
        override fun onPaySuccess(info: PayInfo?, result: PayResult?) {
            reportErrorAndFinish(activity, 200)
        }

        override fun onPayOthers(info: PayInfo?, result: PayResult?) {}
        override fun onPayCancel(info: PayInfo?, result: PayResult?) {
            reportErrorAndFinish(activity, 2100)
        }

        override fun onPayFail(info: PayInfo?, result: PayResult?) {
            reportErrorAndFinish(activity, 2000)
        }
    }
}
