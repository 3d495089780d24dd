/*
 * Declares inherit-code login contracts: an account call answering through an
 * ApiResult<JSONObject> callback, an Activity-level counterpart that takes no callback, and a
 * payment listener adding onPaySuccess to the inherited BasePaymentListener defaults.
 */
package app.login.contract

import android.app.Activity
import android.content.Context
import com.calvero.common.network.ApiResult
import org.json.JSONObject

interface ExtraCallbacks {

    /**
     * Adds one abstract call; the inherited getRelateType and loginAsDevice remain mandatory.
     */
    interface ExtraAccountListener : BaseCallbacks.BaseAccountListener {
        fun loginInherit(
            activity: Context,
            uid: String,
            inherit: String,
            callback: (ApiResult<JSONObject>) -> Unit,
        )
    }

    interface ExtraActivityListener {
        /**
         * Takes the same uid and code pair as loginInherit.
         */
        fun loginWithInheritCode(activity: Activity, uid: String, inheritCode: String)
    }

    interface ExtraPaymentListener : BaseCallbacks.BasePaymentListener {
        fun onPaySuccess(code: Int)

    }

}
