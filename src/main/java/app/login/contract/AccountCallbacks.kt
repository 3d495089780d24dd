package app.login.contract

import android.content.Context
import com.calvero.common.network.NetworkResult
import org.json.JSONObject
import android.app.Activity

interface AccountCallbacks {

    /**
     * Also requires fetchBindStatus and fetchUserInfo from BaseAccountListener; its other two
     * methods default to no-ops.
     */
    interface AccountLoginListener : BaseCallbacks.BaseAccountListener {
        fun login(
            activity: Context,
            userName: String,
            password: String,
            token: String,
            callback: (NetworkResult<JSONObject>) -> Unit,
        )
    }

    interface ActivityAuthListener {
        fun authenticate(
            activity: Activity,
            userName: String,
            password: String,
            message: String,
        )
    }

    /**
     * Only these two are required; the inherited payment hooks default to no-ops.
     */
    interface PaymentCallbacks : BaseCallbacks.BasePaymentListener {
        fun onPayResult(code: Int)

        fun onPayCancel()
    }

}
