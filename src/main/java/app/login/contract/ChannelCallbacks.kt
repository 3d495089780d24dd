/*
 * Declares third-party channel contracts: account calls that answer through an
 * ApiResult<JSONObject> callback, Activity-level bind calls keyed by an SdkChannelInfo, and a
 * payment listener with channel-specific result and cancel hooks. Implementing
 * ChannelAccountListener means supplying its three calls plus the inherited getRelateType and
 * loginAsDevice, which have no default body.
 */
package app.login.contract

import android.app.Activity
import android.content.Context
import com.calvero.client.inner.SdkChannelInfo
import com.calvero.common.network.ApiResult
import org.json.JSONObject

interface ChannelCallbacks {

    interface ChannelAccountListener : BaseCallbacks.BaseAccountListener {
        /**
         * Here password and token are nullable, unlike userName.
         */
        fun loginWithIdToken(
            activity: Context,
            userName: String,
            password: String?,
            token: String?,
            res: (ApiResult<JSONObject>) -> Unit,
        )

        fun loginWithThirdParty(
            activity: Context,
            thirdUid: String,
            thirdToken: String,
            thirdName: String,
            callback: (ApiResult<JSONObject>) -> Unit,
        )

        /**
         * Unlike loginWithThirdParty, this takes no third-party uid.
         */
        fun loginWithFacebook(
            activity: Context,
            thirdToken: String,
            thirdName: String,
            callback: (ApiResult<JSONObject>) -> Unit,
        )
    }

    interface ChannelActivityListener {
        fun doBindGoogle(activity: Activity, channel: SdkChannelInfo)

        fun doBindGoogleSignIn(activity: Activity, channel: SdkChannelInfo)

        fun doBindFacebook(activity: Activity, channel: SdkChannelInfo)
    }

    interface ChannelPaymentListener : BaseCallbacks.BasePaymentListener {

        fun onPayResultChannel(code: Int)

        fun onPayCancelChannel()

    }

}
