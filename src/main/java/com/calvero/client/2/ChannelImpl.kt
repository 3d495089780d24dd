/*
 * Adapts the SDK's channel base class to a channel named "google" by handing login and sign-out to
 * GpCredential and reporting login outcomes through the inherited mUserCallBack. onCreate stores
 * the activity and calls GpCredential.init(). Sign-out runs as a coroutine in authScope, whose
 * lifetime ends in onDestroy.
 */
package com.calvero.client.`2`

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.calvero.client.api.callback.PayCallBack
import com.calvero.client.api.entity.PayInfo
import com.calvero.client.inner.SdkChannelInfo

import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ChannelImpl : com.calvero.client.inner.SdkChannel() {
    
    /**
     * The Main dispatcher keeps sign-out on the UI thread, and SupervisorJob means one failing
     * sign-out coroutine does not cancel the scope for later ones.
     */
    private val authScope = kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Main + kotlinx.coroutines.SupervisorJob())
    private var mActivity: android.app.Activity? = null
    
    override fun getChannelName(): String = "google"

    /**
     * Only the two names listed return true, and every other name returns false.
     */
    override fun isMethodSupported(methodName: String): Boolean {
        return when (methodName) {
            "setGpActivity" -> true
            "revokeAccess" -> true
            else -> false
        }
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity)
        
        this.mActivity = activity
        
        GpCredential.init()
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun login(activity: Activity, param: String?) {
        // Non-null login info wins whatever the code is and is reported with 200. Otherwise code
        // 1200 goes to onLoginCancel, and any other code goes to onLoginFail with this channel's
        // name.
        GpCredential.startLogin(activity) { paramInt, loginInfo ->
            if (loginInfo != null) {
                mUserCallBack?.onLoginChannelInfo(
                    200,
                    SdkChannelInfo.buildJson(loginInfo))
            } else if (paramInt == 1200) {
                mUserCallBack?.onLoginCancel(paramInt, "Login failed")
            } else {
                mUserCallBack?.onLoginFail(
                    paramInt,
                    "Login failed",
                    channelName
                )
            }
        }
    }

    override fun pay(activity: Activity, payInfo: PayInfo, callBack: PayCallBack?) {
        
    }

    override fun logout(activity: Activity, ntsJsonObj: String?) {
        authScope.launch {
            GpCredential.handleSignOut(activity)
        }
    }

    override fun onDestroy(activity: Activity) {
        super.onDestroy(activity)
        // After this cancel, any sign-out still running stops, and a later logout launched in
        // authScope is cancelled at once.
        authScope.cancel()
    }

    override fun onSaveInstanceState(activity: Activity, outState: Bundle?) {
        super.onSaveInstanceState(activity, outState)
    }
}
