package app.login.contract

import android.app.Activity
import android.content.Context
import com.calvero.client.inner.SdkChannelInfo
import com.calvero.common.network.NetworkResult
import org.json.JSONObject

interface ChannelCallbacks {

    interface ChannelAccountListener : BaseCallbacks.BaseAccountListener {
        /**
         * Password and token are nullable here, unlike the other account calls, so implementations
         * must handle either being absent.
         */
        fun bindPhone(
            activity: Context,
            userName: String,
            password: String?,
            token: String?,
            res: (NetworkResult<JSONObject>) -> Unit,
        )

        fun changePassword(
            activity: Context,
            userName: String,
            oldPassword: String,
            newPassword: String,
            callback: (NetworkResult<JSONObject>) -> Unit,
        )

        fun resetPassword(
            activity: Context,
            userName: String,
            token: String,
            callback: (NetworkResult<JSONObject>) -> Unit,
        )
    }

    /**
     * Not tied to BaseActivityListener, so no lifecycle methods are required alongside these
     * three.
     */
    interface ChannelActivityListener {
        fun onChannelOpen(activity: Activity, channel: SdkChannelInfo)

        fun onChannelSwitch(activity: Activity, channel: SdkChannelInfo)

        fun onChannelTerminate(activity: Activity, channel: SdkChannelInfo)
    }

    /**
     * Inherited payment hooks stay optional.
     */
    interface ChannelPaymentListener : BaseCallbacks.BasePaymentListener {

        fun onPayResultChannel(code: Int)

        fun onPayCancelChannel()

    }

}
