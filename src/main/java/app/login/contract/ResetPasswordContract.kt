/*
 * Declares the password-reset step in three parts. The ResetPassword model sends a uid and a new
 * password and reports the ApiResult to its callback. The presenter takes the activity's request,
 * and View2 is told of success or given an error type.
 */
package app.login.contract

import android.app.Activity
import android.content.Context
import com.calvero.client.ui.mvp.MvpView
import com.calvero.common.network.ApiResult
import org.json.JSONObject

/**
 * Sets a new password for the uid that ForgetContract's code check returned.
 */
interface ResetPasswordContract {

    interface ResetPassword {
        fun resetPassword(
            context: Context,
            uid: String,
            password: String,
            callback: (ApiResult<JSONObject>) -> Unit,
        )
    }

    interface ResetPassPresenterContract {
        fun resetPassword(activity: Activity, uid: String, password: String)
    }

    interface View2 : MvpView {
        fun onResetSuccess()

        fun onResetFailed(errorType: Int)
    }
}
