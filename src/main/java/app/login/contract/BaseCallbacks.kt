package app.login.contract

import android.app.Activity
import android.content.Context
import auth.LoginResult
import auth.TokenInfo
import com.calvero.client.ui.mvp.MvpView
import com.calvero.common.network.NetworkResult
import org.json.JSONObject

interface BaseCallbacks {
    interface BaseAccountListener {

        /**
         * The empty default lets listeners without registration ignore it; RegisterAccountListener
         * redeclares it abstract.
         */
        fun registerAccount(
            context: Context,
            userName: String,
            password: String,
            callback: (NetworkResult<JSONObject>) -> Unit,
        ) {
        }

        fun submitRoleInfo(
            context: Context,
            result: Int,
            message: String?,
            data: String?,
            callback: (NetworkResult<JSONObject>) -> Unit,
        ) {
        }

        /**
         * No default body, so every account listener must implement this and fetchUserInfo.
         */
        fun fetchBindStatus(
            activity: Context,
            token: String?,
            callback: (NetworkResult<JSONObject>) -> Unit,
        )

        fun fetchUserInfo(
            activity: Context,
            callback: (NetworkResult<JSONObject>) -> Unit,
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

        fun onPayComplete(result: LoginResult?) {
        }
    }

    /**
     * Create, start, resume, pause and stop are abstract; the result, login and pay hooks default
     * to no-ops.
     */
    interface BaseActivityListener {
        fun onActivityCreate(activity: Activity)

        fun onActivityResult(
            context: Activity,
            requestCode: Int,
            resultCode: String?,
            data: String?,
            result: Int,
        ) {
        }

        fun onActivityLogin(context: Activity, userName: String, password: String) {
        }

        fun onActivityStart(activity: Activity)

        fun onActivityResume(activity: Activity)

        fun onActivityPay(activity: Activity, requestCode: Int, uid: String, token: String) {
        }

        fun onActivityPause(activity: Activity)

        fun onActivityStop(activity: Activity)
    }
}
