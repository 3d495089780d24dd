/*
 * Requests point pre info for the current pay product. It builds a map with the product id, auth
 * and common parameters, signs it without encoding, and sends it as a GET request whose result
 * goes to the callback.
 */
package app.pay

import android.content.Context
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.utils.RequestParams as ParamsUtils
import com.calvero.common.network.ApiResult
import com.calvero.common.network.NetworkClient
import contract.PointPreContracts.PointPreService
import org.json.JSONObject
import app.request.RequestParams

/**
 * Open so that OrderPurchaseRequest can inherit requestPointPre.
 */
open class PointPreRequest : PointPreService {

    override fun requestPointPre(
        context: Context,
        callback: (ApiResult<JSONObject>) -> Unit
    ) {
        val body = LinkedHashMap<String, Any?>()
        // productId is null when PayManager has no pay info, and it is passed on unchanged.
        RequestParams.addParam(body, "goodId", PayManager.getPayInfo()?.productId)
        RequestParams.addAuthParams(body, LoginManager.accountInfo?.id, LoginManager.accountInfo?.uid)
        RequestParams.addCommonParams(body)
        ParamsUtils.addCommonParams(context, body)
        // Signs the map without encoding it, unlike the purchase request.
        RequestParams.signParams(body)

        NetworkClient.sendGetRequest(
            context = context,
            url = "pout/info/getPointPre",
            body = body,
            callback = callback
        )
    }
}
