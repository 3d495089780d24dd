package app.login.contract

import android.app.Activity
import android.content.Context
import com.calvero.common.network.NetworkResult
import org.json.JSONObject

interface GuestCallbacks {

    /**
     * Besides verifyIdentity, implementers must supply the inherited fetchBindStatus and
     * fetchUserInfo.
     */
    interface GuestAccountListener : BaseCallbacks.BaseAccountListener {
        fun verifyIdentity(
            activity: Context,
            userName: String,
            password: String,
            type: Int,
            callback: (NetworkResult<JSONObject>) -> Unit,
        )
    }

    /**
     * Standalone interface: implementing it imposes no activity lifecycle methods.
     */
    interface GuestActivityListener {
        fun startIdentityCheck(
            activity: Activity, credential: String, secret: String,
            type: Int,
        )
    }

    interface GuestPaymentListener : BaseCallbacks.BasePaymentListener {
        fun onPayNotify(code: Int, message: String, type: Int)

    }

}
