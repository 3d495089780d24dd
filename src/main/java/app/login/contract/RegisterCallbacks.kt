/*
 * Declares email registration contracts: an account call reporting an ApiResult<JSONObject>
 * through a callback, and an Activity-level call taking the same credentials without one; the
 * account listener also needs getRelateType and loginAsDevice.
 */
package app.login.contract

import android.app.Activity
import android.content.Context
import com.calvero.common.network.ApiResult
import org.json.JSONObject

interface RegisterCallbacks {

    interface RegisterAccountListener : BaseCallbacks.BaseAccountListener {
        fun registerByEmail(
            context: Context,
            userName: String,
            password: String,
            callback: (ApiResult<JSONObject>) -> Unit,
        )
    }

    interface ActivityRegisterListener {
        fun registerAccount(activity: Activity, userName: String, password: String)
    }

}
