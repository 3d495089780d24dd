/*
 * Hosts the payment flow. On creation it logs a page load, starts the payment coroutine scope and
 * reads an IPC callback binder from the launching intent. If a user is already logged in it shows
 * the navigation graph at once; otherwise it starts a login and waits for the registered login
 * callback. Login failures and taps outside the content report a cancel or an error to the
 * callback, with the intent's "extra" string, before finishing. onDestroy unregisters the login
 * callback and closes the coroutine scope.
 */
package com.taptap.payment.sdk.activity

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.taptap.payment.api.bean.TapPaymentResponseCode
import com.taptap.payment.api.bean.TapPaymentResult
import com.taptap.payment.ipc.IPayCallback
import com.taptap.payment.sdk.R
import com.taptap.payment.sdk.activity.base.MVVMActivity
import com.taptap.payment.sdk.activity.base.ViewModelArgument
import com.taptap.payment.sdk.model.PaymentActivityViewModel
import com.taptap.payment.sdk.service.TapSDKManager
import com.taptap.payment.sdk.service.TapSDKUser
import com.taptap.payment.sdk.utils.KeyboardUtil
import com.taptap.payment.sdk.utils.PaymentCoroutineScope
import com.taptap.payment.sdk.utils.paymentScope
import com.taptap.payment.track.TapPaymentBusinessTrack
import com.taptap.payment.track.TapPaymentTechnologyTrack
import com.taptap.sdk.AccessToken
import com.taptap.sdk.AccountGlobalError
import com.taptap.sdk.TapLoginHelper

class PaymentActivity : MVVMActivity(R.layout.activity_payment,
    ViewModelArgument(viewModelClass = PaymentActivityViewModel::class.java)) {

    private val rootView by lazy {
        findViewById<View>(R.id.root)
    }
    private val mainView by lazy {
        findViewById<View>(R.id.main)
    }

    private lateinit var navigationController: NavController
    var callback: IPayCallback? = null
    val PACKAGE_NAME_TAPTAP_GLOBAL = "com.taptap.global"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TapPaymentBusinessTrack.apply {
            paymentPageLoad()
        }
        PaymentCoroutineScope.init()

        // asInterface on a missing binder yields null, so every later callback?. report is then
        // skipped.
        callback = IPayCallback.Stub.asInterface(intent.extras?.getBinder("callback"))
        // Pan mode shifts the window so a focused input stays visible above the keyboard, instead
        // of resizing the layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        var tapSDKUser = TapSDKManager.getLoginUser()
        if (tapSDKUser == null) {
            TapLoginHelper.startTapLogin(this,"basic_info")
            // loginCallback is declared below, but as a property it is initialized at
            // construction, so it is non-null here.
            TapLoginHelper.registerLoginCallback(loginCallback)
            TapPaymentBusinessTrack.paymentToLogin(isTapGlobalInstalled(this))
        }else{
            showContent(tapSDKUser)
        }
        // A click listener makes main clickable, so taps inside the content are consumed there and
        // do not fall through to rootView's cancel handler.
        mainView.setOnClickListener{}
        rootView.setOnClickListener {
            // navigationController is set only by showContent, so it stays uninitialized while
            // login is pending; the check avoids a lateinit access exception.
            val currentDestination = if (::navigationController.isInitialized) navigationController.currentDestination else null
            if (currentDestination != null && currentDestination.id == R.id.payment_result_page) return@setOnClickListener
            // While the keyboard is up, an outside tap only hides it; a second tap cancels.
            if (KeyboardUtil.isSoftShowing(this)){
                KeyboardUtil.hideSoftInput(it)
                return@setOnClickListener
            }
            // Records the session end as a user cancel before notifying the callback and closing.
            TapPaymentTechnologyTrack.SessionDuration.sessionEndTime(TapPaymentResponseCode.USER_CANCELED.name, "User canceled")
            callback?.onCancel(intent.extras?.getString("extra"))

            finish()
        }
    }

    private val loginCallback = object : TapLoginHelper.TapLoginResultCallback {
        override fun onLoginCancel() {
            TapPaymentBusinessTrack.paymentLoginCancelResult()
            callback?.onError(
                    TapPaymentResult(TapPaymentResponseCode.LOGIN_CANCEL,"User login cancel"),
                    intent.extras?.getString("extra")
            )
            finish()
        }

        override fun onLoginError(error: AccountGlobalError?) {
            error?.printStackTrace()
            TapPaymentBusinessTrack.paymentLoginFailedResult()
            callback?.onError(TapPaymentResult(TapPaymentResponseCode.LOGIN_ERROR, error?.message ?: "User login error"), intent.extras?.getString("extra"))
            finish()
        }

        // The token is ignored; the user is re-read from TapSDKManager, and a null result is
        // reported as NOT_LOGIN.
        override fun onLoginSuccess(token: AccessToken?) {
            TapSDKManager.getLoginUser()?.let {
                showContent(it)
                TapPaymentBusinessTrack.paymentLoginSucceedResult(it.openId)
            }?: kotlin.run {
                callback?.onError(TapPaymentResult(TapPaymentResponseCode.NOT_LOGIN,"Not login"), intent.extras?.getString("extra"))
                TapPaymentBusinessTrack.paymentLoginFailedResult()
                finish()
            }
        }
    }

    /**
     * Returns true only when the package manager resolves the package; a lookup failure such as an
     * unknown package is caught and gives false.
     */
    private fun isTapClientInstalled(context: Context?, clientPackageName: String?): Boolean {
        if (context == null || TextUtils.isEmpty(clientPackageName)) {
            return false
        }
        try {
            if (context.packageManager.getPackageInfo(clientPackageName!!, 0) != null) {
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    private fun isTapGlobalInstalled(context: Context):Boolean{
        return isTapClientInstalled(context, PACKAGE_NAME_TAPTAP_GLOBAL)
    }

    private fun showContent(user: TapSDKUser) {
        // Assigning navigationController here makes the root tap handler start checking the
        // current destination.
        navigationController = (supportFragmentManager.findFragmentById(R.id.navigation_host_fragment) as NavHostFragment).navController
        // Passing the intent extras hands the launch arguments to the graph's start destination.
        navigationController.setGraph(R.navigation.graph, intent.extras)
        TapPaymentBusinessTrack.setOpenId(user.openId)
    }

    override fun onDestroy() {
        super.onDestroy()
        TapLoginHelper.unregisterLoginCallback()
        TapPaymentTechnologyTrack.destroy()
        paymentScope.close()
    }
}
