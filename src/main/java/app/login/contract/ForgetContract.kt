package app.login.contract

import android.app.Activity
import com.calvero.client.ui.mvp.MvpView
import com.calvero.common.network.ApiResult
import org.json.JSONObject

/**
 * Forgotten password: a code is sent to the account's e-mail, checking it yields the uid whose
 * password ResetPasswordContract then resets.
 */
interface ForgetContract {

    interface EmailAuth {
        fun sendEmailCode(
            activity: Activity,
            account: String,
            callback: (ApiResult<JSONObject>) -> Unit,
        )

        fun checkEmailCode(
            activity: Activity,
            account: String,
            code: String,
            callback: (ApiResult<JSONObject>) -> Unit,
        )
    }

    interface ForgetPresenterContract {
        fun sentVerificationCode(activity: Activity, account: String)

        fun checkVerificationCode(activity: Activity, account: String, code: String)
    }

    interface ForgetView : MvpView {
        fun onCodeSent(email: String?)

        fun onSendCodeFailed(status: Int)

        fun onVerifyFailed(status: Int)

        /**
         * The code was accepted; uid is the account whose password is reset next.
         */
        fun onUploadSuccess(uid: String?)
    }
}
