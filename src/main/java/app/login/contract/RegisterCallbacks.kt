package app.login.contract

import android.app.Activity
import android.content.Context
import com.calvero.common.network.NetworkResult
import org.json.JSONObject

interface RegisterCallbacks {

    interface RegisterAccountListener : BaseCallbacks.BaseAccountListener {
        /**
         * Redeclared without a body, so the inherited no-op default is dropped and every
         * implementer must supply registration.
         */
        override fun registerAccount(
            context: Context,
            userName: String,
            password: String,
            callback: (NetworkResult<JSONObject>) -> Unit,
        )
    }

    interface ActivityRegisterListener {
        fun startRegister(activity: Activity, userName: String?, password: String?)
    }

}
