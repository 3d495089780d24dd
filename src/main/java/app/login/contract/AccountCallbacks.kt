/*
 * Declares email-login contracts: an account listener whose calls take a Context and answer
 * through an ApiResult<JSONObject> callback, an Activity-level bind call, and a payment listener
 * adding result and cancel hooks to the inherited BasePaymentListener defaults.
 */
package app.login.contract

import android.content.Context
import com.calvero.common.network.ApiResult
import org.json.JSONObject
import android.app.Activity

interface AccountCallbacks {

    /**
     * Also requires getRelateType and loginAsDevice from BaseAccountListener; its other two
     * methods default to no-ops.
     */
    interface AccountLoginListener : BaseCallbacks.BaseAccountListener {
        fun loginWithEmail(
            activity: Context,
            url: String,
            userName: String,
            password: String,
            callback: (ApiResult<JSONObject>) -> Unit,
        )
    }

    interface ActivityAuthListener {
        /**
         * Takes no callback, so nothing here reports whether binding succeeded.
         */
        fun doBindAccount(
            activity: Activity,
            url: String,
            userName: String,
            password: String,
        )
    }

    interface PaymentCallbacks : BaseCallbacks.BasePaymentListener {
        fun onPayResult(code: Int)

        fun onPayCancel()
    }

}
