package app.login.contract

import android.app.Activity
import android.content.Context
import login.LoginSession
import login.TokenInfo
import com.calvero.client.ui.mvp.MvpView
import com.calvero.common.network.ApiResult
import org.json.JSONObject

interface BaseCallbacks {
    interface BaseAccountListener {

        /**
         * The empty default lets listeners without email login ignore it.
         */
        fun loginByEmail(
            context: Context,
            userName: String,
            password: String,
            callback: (ApiResult<JSONObject>) -> Unit,
        ) {
        }

        fun getUserInfo(
            context: Context,
            authType: Int,
            uid: String?,
            token: String?,
            callback: (ApiResult<JSONObject>) -> Unit,
        ) {
        }

        /**
         * No default body, so every account listener must implement this and loginAsDevice.
         */
        fun getRelateType(
            activity: Context,
            deviceId: String?,
            callback: (ApiResult<JSONObject>) -> Unit,
        )

        fun loginAsDevice(
            activity: Context,
            callback: (ApiResult<JSONObject>) -> Unit,
        )
    }

    /**
     * All hooks default to no-ops, so implementers override only the events they handle.
     */
    interface BasePaymentListener : MvpView {
        fun onPayProgress(progress: Int, max: Int) {
        }

        fun onPayFailed(code: Int) {
        }

        fun onPayRequest(tokenInfo: TokenInfo, type: Int) {
        }

        fun onPayComplete(result: LoginSession?) {
        }
    }

    /**
     * Guest login, the three channel logins and checkType are abstract; user info, account login
     * and token login default to no-ops.
     */
    interface BaseActivityListener {
        fun guestLogin(activity: Activity)

        fun requestUserInfo(
            context: Activity,
            type: Int,
            uid: String?,
            token: String?,
            showType: Int,
        ) {
        }

        fun accountLogin(context: Activity, userName: String, password: String) {
        }

        fun loginFacebook(activity: Activity)

        fun loginGoogle(activity: Activity)

        fun loginWithToken(activity: Activity, type: Int, uid: String, token: String) {
        }

        fun loginGoogleGame(activity: Activity)

        fun checkType(activity: Activity)
    }
}
