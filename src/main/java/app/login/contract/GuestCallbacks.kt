/*
 * Declares quick-login contracts: an account call taking longUid, refreshCode and an auth type and
 * answering through an ApiResult<JSONObject> callback, an Activity-level quickLogin taking the
 * same values without a callback, and a payment listener adding onPayNotify.
 */
package app.login.contract

import android.app.Activity
import android.content.Context
import com.calvero.common.network.ApiResult
import org.json.JSONObject

interface GuestCallbacks {

    /**
     * Besides loginQuick, implementers must supply the inherited getRelateType and
     * loginAsDevice.
     */
    interface GuestAccountListener : BaseCallbacks.BaseAccountListener {
        fun loginQuick(
            activity: Context,
            longUid: String,
            refreshCode: String,
            authType: Int,
            callback: (ApiResult<JSONObject>) -> Unit,
        )
    }

    interface GuestActivityListener {
        fun quickLogin(
            activity: Activity, longUid: String, refreshCode: String,
            loginType: Int,
        )
    }

    interface GuestPaymentListener : BaseCallbacks.BasePaymentListener {
        fun onPayNotify(code: Int, message: String, type: Int)

    }

}
