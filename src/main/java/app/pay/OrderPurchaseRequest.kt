/*
 * Sends a purchase payment request for one order. It fills an ordered map with the order id, then
 * common and auth parameters, then signs and encodes it, and sends it with the result going to the
 * caller's callback. Because it extends PointPreRequest, the same object can also request point
 * pre info.
 */
package app.pay

import android.content.Context
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.utils.RequestParams as ParamsUtils
import com.calvero.common.network.ApiResult
import com.calvero.common.network.NetworkClient
import contract.PayContracts.OrderPayService
import org.json.JSONObject
import app.request.RequestParams

/**
 * 用户购买产品
 */
class OrderPurchaseRequest : PointPreRequest(), OrderPayService {

    override fun payOrder(
        context: Context,
        orderId: String,
        callback: (ApiResult<JSONObject>) -> Unit
    ) {
        // LinkedHashMap keeps the parameters in the order they are added.
        val body = LinkedHashMap<String, Any?>()
        RequestParams.addParam(body, "orderId", orderId)
        RequestParams.addCommonParams(body)
        ParamsUtils.addCommonParams(context, body)
        // Both ids are null when LoginManager has no account info.
        RequestParams.addAuthParams(body, LoginManager.accountInfo?.id, LoginManager.accountInfo?.uid)
        // Runs only after every parameter is added, so the whole map is signed and encoded.
        RequestParams.signAndEncodeParams(body)

        NetworkClient.sendRequest(
            context = context,
            url = "pout/order/purchasePay",
            body = body,
            callback = callback
        )
    }
}
