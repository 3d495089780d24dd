package app.login.contract

import android.app.Activity
import android.content.Context
import com.calvero.common.network.NetworkResult
import org.json.JSONObject

interface ExtraCallbacks {

    /**
     * Adds one abstract call; the inherited fetchBindStatus and fetchUserInfo remain mandatory.
     */
    interface ExtraAccountListener : BaseCallbacks.BaseAccountListener {
        fun requestVerifyCode(
            activity: Context,
            userName: String,
            password: String,
            callback: (NetworkResult<JSONObject>) -> Unit,
        )
    }

    interface ExtraActivityListener {
        fun startVerify(activity: Activity, userName: String, password: String)
    }

    /**
     * onPaySuccess is the only required method here.
     */
    interface ExtraPaymentListener : BaseCallbacks.BasePaymentListener {
        fun onPaySuccess(code: Int)

    }

}
