/*
 * Builds and sends signed POST requests to the two supplement order endpoints. Each method fills
 * an insertion-ordered map in a fixed order: common fields from two different RequestParams
 * helpers, its own fields, and auth. It then signs and encodes the map and posts it with delayed
 * retry. The outcome reaches the caller's callback as an ApiResult<JSONObject>.
 */
package com.calvero.client.website.supplement.mvp

import android.content.Context
import com.calvero.client.website.utils.RequestParams as WebsiteRequestParams
import com.calvero.common.network.ApiResult
import com.calvero.common.network.NetworkClient
import org.json.JSONObject
import app.request.RequestParams

class SupplementModel : SupplementContract.OrderModel {
    override fun requestCreateOrder(
        context: Context,
        goodsId: String,
        authType: String,
        uid: String,
        token: String,
        supplementOrderId: String?,
        functionId: Int,
        callback: (ApiResult<JSONObject>) -> Unit
    ) {
        // LinkedHashMap keeps insertion order, so keys reach signAndEncodeParams in the order the
        // calls below add them.
        val params = LinkedHashMap<String, Any?>()
        // The unaliased helper is app.request.RequestParams. The aliased WebsiteRequestParams on
        // the next call is a separate class that also needs the context.
        RequestParams.addCommonParams(params)
        // 通用参数
        WebsiteRequestParams.addCommonParams(context, params)
        // 商品id
        RequestParams.addParam(params, "goodsId", goodsId)
        // 支付方式ID
        RequestParams.addParam(params, "functionId", functionId.toString())
        // 认证方式
        RequestParams.addParam(params, "authType", authType)
        // 用户token参数
        RequestParams.addAuthParams(params, token, uid)
        // May be null and is passed as is. SupplementPresenter supplies RefundPayInfo.orderId
        // here.
        RequestParams.addParam(
            params, "supplementOrderId", supplementOrderId
        )
        // Runs after every field is added, so the signed and encoded map holds all of them. Any
        // field added later would miss this step.
        RequestParams.signAndEncodeParams(params)
        // 创建订单
        NetworkClient.postRequest(context, "pout/supplement/order/create", params, callback,
            useDelayRetry = true,
        )
    }

    /**
     * 获取补单信息
     */
    fun fetchOrderInfo(
        context: Context,
        thirdSecret: String,
        functionId: Int,
        uid: String,
        token: String,
        thirdToken: String,
        thirdName: String,
        thirdUid: String,
        extInfo: String?,
        callback: (ApiResult<JSONObject>) -> Unit
    ) {
        // The same sequence as requestCreateOrder, but with no goodsId or authType. It adds
        // thirdSecret, the third-party fields and extInfo instead.
        val params = LinkedHashMap<String, Any?>()
        RequestParams.addCommonParams(params)
        // 通用参数
        WebsiteRequestParams.addCommonParams(context, params)
        // 支付方式ID
        RequestParams.addParam(params, "functionId", functionId.toString())
        // 用户token参数
        RequestParams.addAuthParams(params, token, uid)
        // 约定密钥
        RequestParams.addParam(params, "thirdSecret", thirdSecret)
        // 第三方参数
        RequestParams.addThirdPartyParams(params, thirdToken, thirdUid, thirdName)
        // 补单内容
        RequestParams.addParam(params, "extInfo", extInfo)
        // Must stay after the last addParam for the same reason as in requestCreateOrder.
        RequestParams.signAndEncodeParams(params)
        // 获取补单信息
        NetworkClient.postRequest(context, "pout/supplement/order/get/info", params, callback,
            useDelayRetry = true,
        )
    }
}
