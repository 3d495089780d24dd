package app.pay

import android.content.Context
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.utils.ParamsUtils
import com.calvero.common.network.ApiResult
import com.calvero.common.network.NetworkClient
import contract.PointPreContracts.PointPreService
import org.json.JSONObject
import pay.PayManager
import request.RequestParams

/**
 * Open so OrderPurchaseRequest inherits requestPointPre alongside its own payOrder.
 */
open class PointPreRequest : PointPreService {

    override fun requestPointPre(
        context: Context,
        callback: (ApiResult<JSONObject>) -> Unit
    ) {
        val body = LinkedHashMap<String, Any>()
        RequestParams.run {
            // productId is null when there is no current pay info.
            body.addParam("goodId", PayManager.getCurrentPayInfo()?.productId)
            body.addAuthParams(LoginManager.gameInfo?.id, LoginManager.gameInfo?.uid)
            body.addCommonParams()
            ParamsUtils.addCommonParams(context, body)
            // Signed only, not encoded like the purchase body, and last so every parameter is
            // covered.
            body.signParams()
        }

        NetworkClient.sendGetRequest(
            context = context,
            url = "pout/info/getPointPre",
            body = body,
            callback = callback
        )
    }
}
