/*
 * Sends order-creation requests and purchase-issue reports to the server as signed parameter maps
 * through NetworkClient. createOrder checks a gate held in companion state shared by all
 * instances, builds parameters with buildParamMap and hands OrderCallBack either the parsed
 * PayResult or a PayResult carrying an error code. Gate rejections, request failures and thrown
 * exceptions all go through reportError, so the callback is the only place a result arrives. In
 * both requests, signAndEncodeParams runs only after every field and the common and device
 * parameters have been added.
 */
package com.calvero.client.core.service

import android.app.Activity
import app.platform.SessionState
import app.request.RequestParams
import app.params.PayHelper
import com.calvero.client.api.callback.PayCallBack
import com.calvero.client.api.entity.PayInfo
import com.calvero.client.api.utils.PlatInfo
import com.calvero.common.network.NetworkClient
import com.calvero.common.utils.LogFileUtils
import com.calvero.common.utils.NtLog
import model.PayResult
import sdk.config.ApiPaths
import java.util.concurrent.atomic.AtomicBoolean

internal class OrderService {

    fun createOrder(
        functionId: Int,
        authType: String,
        activity: Activity,
        cpUid: Long,
        areaId: Long,
        payInfo: PayInfo,
        callBack: OrderCallBack?,
        payCallBack: PayCallBack?,
        extInfo: String?
    ) {
        // The short markers logged below show how far the call got.
        val logPrefix = LogFileUtils.getLineInfo("os")
        NtLog.info("${logPrefix}CPO|", true)
        try {
            NtLog.info("b|", true)
            // Time is measured from the previous order request.
            val now = System.currentTimeMillis()
            val elapsedTime = now - lastOrderMillis
            // Reject a repeated order request made within the timeout window
            if (creating.get() && elapsedTime <= TIMEOUT_MS) {
                reportError(callBack, payInfo, 2070)
                LogFileUtils.markFailed(false)
                return
            }
            NtLog.info("p|", true)
            // The flag and timestamp live in the companion object, so the window spans all
            // OrderService instances; lastOrderMillis is volatile so that other threads read the
            // new time.
            creating.set(true)
            lastOrderMillis = now
            val params = buildParamMap(functionId, authType, cpUid, areaId, payInfo, extInfo)
            NetworkClient.postRequest(
                activity,
                "function/trade/create",
                params,
                { apiResult ->
                    when (apiResult) {
                        is com.calvero.common.network.ApiResult.Success -> {
                            // PayHelper turns the reply into a PayResult; when callBack is null
                            // the parsed result is dropped.
                            val payResult = PayHelper.parseOrderResult(apiResult.data)
                            if (callBack != null) {
                                callBack.onOrderResult(payInfo, payResult)
                            }
                        }
                        is com.calvero.common.network.ApiResult.Failure -> {
                            NtLog.debug("CPO|fail ${apiResult.errorCode}")
                            // The network error code is passed through unchanged as
                            // PayResult.code.
                            reportError(callBack, payInfo, apiResult.errorCode)
                        }
                    }
                },
                true
            )
        } catch (e: Exception) {
            NtLog.error(TAG, "createPlatOrder Exception ", e.toString())
            // Any exception thrown while building or sending the request is reported as code 2010
            // instead of reaching the caller.
            reportError(callBack, payInfo, 2010)
        }
    }

    /**
     * Builds a PayResult that carries only the code; nothing is delivered when callBack is null.
     */
    private fun reportError(callBack: OrderCallBack?, payInfo: PayInfo, errorCode: Int) {
        val result = PayResult().apply {
            code = errorCode
        }
        callBack?.onOrderResult(payInfo, result)
    }

    /**
     * Tells the server about a Play purchase that could not be matched to its order
     * (pout/order/report/error/event). The answer is only logged.
     */
    fun reportPurchaseIssue(activity: Activity, detail: String, fullDetail: String, orderId: String) {
        // Unlike buildParamMap, no auth parameters or channel list are added before signing.
        val params = LinkedHashMap<String, Any?>()
        RequestParams.addParam(params, "orderId", orderId)
        RequestParams.addParam(params, "detail", detail)
        RequestParams.addParam(params, "fullDetail", fullDetail)
        RequestParams.addCommonParams(params)
        RequestParams.addDeviceParams(params)
        RequestParams.signAndEncodeParams(params)
        NetworkClient.postRequest(activity, ApiPaths.PATH_REPORT_ERROR_EVENT, params, { apiResult ->
            if (apiResult is com.calvero.common.network.ApiResult.Failure) {
                NtLog.debug(TAG, "report purchase issue failed ${apiResult.errorCode}")
            }
        })
    }

    companion object {
        private const val TAG = "[OrderService]"
        /**
         * Window in milliseconds, compared with the time since the last accepted order.
         */
        const val TIMEOUT_MS = 2000
        private val creating = AtomicBoolean(false)
        @Volatile
        private var lastOrderMillis = 0L

        private fun buildParamMap(
            functionId: Int,
            authType: String,
            cpUid: Long,
            areaId: Long,
            payInfo: PayInfo,
            extInfo: String?
        ): Map<String, Any> {
            // LinkedHashMap keeps insertion order, so parameters reach signing in the order they
            // are added.
            val params = LinkedHashMap<String, Any>()
            RequestParams.addParam(params, "cpUid", cpUid.toString())
            RequestParams.addParam(params, "roleId", payInfo.roleId)
            RequestParams.addParam(params, "roleName", payInfo.roleName)
            RequestParams.addParam(params, "goodsId", payInfo.productId)
            RequestParams.addParam(params, "payDescription", payInfo.productDesc)
            RequestParams.addParam(params, "serverId", payInfo.serverId)
            RequestParams.addParam(params, "serverName", payInfo.serverName)
            // This areaId value comes from payInfo.zoneId; the areaId argument is used only for
            // the auth parameters below.
            RequestParams.addParam(params, "areaId", payInfo.zoneId)
            RequestParams.addParam(params, "currencyName", payInfo.currencyName)
            RequestParams.addParam(params, "cpOrderId", payInfo.gameTradeNo)
            RequestParams.addParam(params, "functionId", functionId.toString())
            RequestParams.addParam(params, "authType", authType)
            RequestParams.addParam(params, "notifyCpUrl", payInfo.gameCallbackUrl)
            RequestParams.addParam(params, "extInfo", extInfo)
            RequestParams.addParam(params, "cpExtInfo", payInfo.customInfo)
            RequestParams.addCommonParams(params)
            RequestParams.addDeviceParams(params)
            RequestParams.addAuthParams(params, SessionState.userName, areaId.toString())
            val packageChannels = PlatInfo.channelName
            // packageChannels is sent only when the channel name lists more than one entry.
            if (hasMultipleChannels(packageChannels)) {
                RequestParams.addParam(params, "packageChannels", packageChannels)
            }
            RequestParams.signAndEncodeParams(params)
            return params
        }

        private fun hasMultipleChannels(channelName: String): Boolean {
            // Splits on ';' or ',' and drops trailing empty parts: "a;b" gives 2 and is sent,
            // while "a;" and "a" each give 1 and are not.
            return channelName.split("[;,]".toRegex()).dropLastWhile { it.isEmpty() }.size > 1
        }
    }
}
