/*
 * Declares guest-credential login contracts; unlike its sibling Activity listeners,
 * RoleActivityListener extends BaseActivityListener, so implementers must also provide guestLogin,
 * the three channel logins and checkType.
 */
package app.login.contract

import android.app.Activity
import android.content.Context
import com.calvero.common.network.ApiResult
import org.json.JSONObject

interface RoleCallbacks {

    interface RoleAccountListener : BaseCallbacks.BaseAccountListener {
        fun loginGuest(
            activity: Context,
            userName: String,
            password: String,
            callback: (ApiResult<JSONObject>) -> Unit,
        )
    }

    interface RoleActivityListener : BaseCallbacks.BaseActivityListener {
        fun startGuestLogin(activity: Activity, userName: String, password: String)
    }

}
