/*
 * Binds a third-party channel account (Google Sign-In, Google game or Facebook) to the current
 * user. A login* entry point registers a BindUserCallback on the channels and starts that
 * channel's login. The channel's auth JSON then comes back to dispatchBind, which picks a doBind*
 * method by loginType (3, 4 or 7) to call ThirdPartyLoginModel. A successful bind re-enters
 * requestAuthLogin, whose BindCallback removes the local guest row, saves the bound account
 * through onBindSuccess and tells the view. Bind-request and auth-login failures both end in
 * onBindFailed.
 */
package com.calvero.client.website.user.presenter

import android.app.Activity
import app.support.ChannelManager as ChannelRegistry
import app.login.contract.ChannelCallbacks
import app.params.ParamsBuilder
import com.calvero.client.core.entity.AuthUser
import com.calvero.client.core.service.AuthService
import com.calvero.client.core.service.ResponseCallBack
import com.calvero.client.inner.SdkChannel
import com.calvero.client.inner.SdkChannelInfo
import com.calvero.client.inner.callback.UserCallBackWrapper
import com.calvero.client.ui.utils.LoadingUtils
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.user.db.DBHelper
import com.calvero.client.website.user.model.ThirdPartyLoginModel
import com.calvero.client.website.utils.PreferenceCache
import com.calvero.client.website.utils.SdkConstants
import com.calvero.common.utils.NtsLogger
import org.json.JSONObject

/**
 * 第三方渠道绑定 Presenter
 */
class BindPresenter : CommonLoginPresenter<ChannelCallbacks.ChannelPaymentListener, ChannelCallbacks.ChannelAccountListener>, ChannelCallbacks.ChannelActivityListener {

    /**
     * isAutoLogin goes straight to CommonLoginPresenter; this class keeps no instance state of its
     * own, and each callback object carries its own loginType instead.
     */
    constructor(isAutoLogin: Boolean) : super(isAutoLogin)

    /**
     * 通过第三方渠道（包含 Google/Facebook 等）触发绑定流程的入口
     */
    override fun requestAuthLogin(activity: Activity, channelInfo: SdkChannelInfo?, loginType: Int) {
        // 入参校验：缺少第三方信息则直接返回失败
        if (channelInfo == null) {
            // A missing channel info goes to LoginManager.onLoginFailed with code 1100 rather than
            // to onBindFailed, so the logout and auto-login flags stay untouched here.
            NtsLogger.errorWithTag(TAG, "req|cau|cinfo empty")
            LoginManager.onLoginFailed(activity, 1100)
            return
        }
        try {
            // Null fields become empty strings, so the request below always gets non-null
            // arguments.
            val thirdSecret = channelInfo.thirdSecret ?: ""
            val thirdToken = channelInfo.thirdToken ?: ""
            val thirdName = channelInfo.thirdName ?: ""
            val thirdUserId = channelInfo.thirdUserId ?: ""
            val param: MutableMap<String, Any> = mutableMapOf()
            // thirdSecret travels in the extra parameter map through ParamsBuilder rather than as
            // a positional argument.
            ParamsBuilder.putIfNotEmpty(param, "thirdSecret", thirdSecret)
            // The loading dialog shown here is dismissed by BindCallback on both its success and
            // failure paths.
            LoadingUtils.showLoading(activity)
            // A new AuthService is made for each call, and loginType is captured in BindCallback
            // so the response is saved under the same channel type.
            AuthService().requestChannelLogin(activity, loginType, thirdToken, thirdUserId, thirdName, "", param, BindCallback(activity, this, loginType))
        } catch (e: Exception) {
            NtsLogger.errorAll(TAG, "Error ex req|ca : ", e.toString())
            e.printStackTrace()
        }
    }

    
    /**
     * Receives the account-login response that follows a successful bind; it holds the activity,
     * presenter and loginType because ResponseCallBack passes only the response.
     */
    private class BindCallback(
        private val activity: Activity,
        private val presenter: BindPresenter,
        private val loginType: Int
    ) : ResponseCallBack {

        override fun onSuccess(response: AuthUser, data: JSONObject?) {
            try {
                NtsLogger.errorWithTag(TAG, "req|rca|sccu")
                LoadingUtils.dismiss(activity)
                val info = LoginManager.accountInfo
                info?.let {
                    // The guest's local account row is removed before onBindSuccess saves the
                    // bound account. If this throws, the catch below skips the success
                    // notification.
                    val dao = DBHelper.getInstance(activity).accountDao()
                    dao?.deleteByLongUid(it.uid)
                }
                // The view hears onPayCancelChannel only after onBindSuccess returns without
                // throwing.
                presenter.onBindSuccess(activity, response, loginType)
                (presenter.view as? ChannelCallbacks.ChannelPaymentListener)?.onPayCancelChannel()
            } catch (e: Exception) {
                NtsLogger.errorAll(TAG, "Error ex rca= : ", e.toString())
                e.printStackTrace()
            }
        }

        override fun onFailed(code: Int, msg: String) {
            LoadingUtils.dismiss(activity)
            // A failed auth login after a bind is handled like a failed bind: the flags are reset
            // and the server code goes to the view.
            presenter.onBindFailed(code)
        }
    }

    /**
     * Puts a new BindUserCallback on every registered channel except the one named "website",
     * after dropping null entries, so a later login answer from any of them comes back into this
     * bind flow carrying this loginType.
     */
    fun setChannelCallbacks(activity: Activity, loginType: Int) {
        try {
            val list = ChannelRegistry.getSdkChannels()
                .filterNotNull()
                .filter { channel: SdkChannel -> channel.getChannelName() != "website" }
            list.forEach {
                it.setUserCallBack(BindUserCallback(activity, this, loginType))
            }
        } catch (e: Exception) {
            NtsLogger.errorAll(TAG, "Error ex setFunChannelBindCallback : ", e.toString())
            e.printStackTrace()
        }
    }

    /**
     * Each entry point pairs a loginType with a channel name: Facebook is 7, Google Sign-In 3 and
     * Google game 4, the same numbers that dispatchBind switches on.
     */
    override fun loginFacebook(activity: Activity) {
        loginByChannel(activity, 7, "facebook")
    }

    override fun loginGoogle(activity: Activity) {
        loginByChannel(activity, 3, "google")
    }

    override fun loginGoogleGame(activity: Activity) {
        loginByChannel(activity, 4, "googlegame")
    }

    /**
     * 根据 loginType 分发到对应的绑定流程
     */
    private fun dispatchBind(activity: Activity, channelInfo: SdkChannelInfo, loginType: Int) {
        // A loginType other than 3, 4 or 7 matches no branch, so nothing is bound and only the log
        // line below runs.
        when (loginType) {
            // GOOGLE：调用绑定接口
            3 -> doBindGoogleSignIn(activity, channelInfo)
            // GOOGLE_GAME：调用绑定接口
            4 -> doBindGoogle(activity, channelInfo)
            // FACEBOOK：调用绑定接口
            7 -> doBindFacebook(activity, channelInfo)
        }
        NtsLogger.infoWithTag(TAG, "bind login type = $loginType")
    }

    /**
     * 处理渠道绑定返回结果
     * 成功则继续 SDK 登录
     */
    private fun onBindResult(activity: Activity, channelInfo: SdkChannelInfo, loginType: Int, result: com.calvero.common.network.ApiResult<JSONObject?>) {
        when (result) {
            is com.calvero.common.network.ApiResult.Success -> {
                // After a successful bind, the same channel info goes through requestAuthLogin to
                // complete the SDK login.
                requestAuthLogin(activity, channelInfo, loginType)
            }
            is com.calvero.common.network.ApiResult.Failure -> {
                // The bind request's errorCode is passed on unchanged.
                onBindFailed(result.errorCode)
            }
        }
    }

    /**
     * The channel bind went through and the bound account's login answered: it becomes the
     * session and is saved like a channel login, then the game hears bind success (code 4).
     */
    private fun onBindSuccess(activity: Activity, response: AuthUser, loginType: Int) {
        processLoginResponse(activity, response, loginType)
        // A banned account gets the upgrade prompt from processLoginResponse instead.
        if (!response.isLoginBan) {
            LoginManager.onLoginDone(activity, 4, LoginManager.userInfo)
        }
    }

    /**
     * 绑定失败的统一处理
     */
    private fun onBindFailed(code: Int) {
        NtsLogger.errorWithTag(TAG, "bind|fail$code")
        try {
            // A failed bind leaves logoutKey set and autoLoginKey cleared in PreferenceCache
            // before the view hears the code; if writing them throws, the view callback is
            // skipped.
            val prefs = PreferenceCache
            prefs.putBoolean(SdkConstants.logoutKey, true)
            prefs.putBoolean(SdkConstants.autoLoginKey, false)
            (view as? ChannelCallbacks.ChannelPaymentListener)?.onPayResultChannel(code)
        } catch (e: Exception) {
            NtsLogger.errorAll(TAG, "Error ex bind|fail|e : ", e.toString())
            e.printStackTrace()
        }
    }

    /**
     * A Google game bind needs thirdName, thirdToken and thirdUserId all non-empty; a null
     * thirdUserId, for example, ends at onBindFailed(-1000) before any loading dialog or request.
     */
    override fun doBindGoogle(activity: Activity, channelInfo: SdkChannelInfo) {
        val googleSecret = channelInfo.thirdName
        val googleToken = channelInfo.thirdToken
        val googleUserId = channelInfo.thirdUserId
        if (googleSecret.isNullOrEmpty() || googleUserId.isNullOrEmpty() || googleToken.isNullOrEmpty()) {
            onBindFailed(-1000)
            return
        }
        LoadingUtils.showLoading(activity)
        ThirdPartyLoginModel().loginWithThirdParty(activity, googleUserId, googleToken, googleSecret) { result: com.calvero.common.network.ApiResult<JSONObject?> ->
            LoadingUtils.dismiss(activity)
            // Type 4 is fixed here rather than taken from a parameter, so the following
            // requestAuthLogin always runs as the Google game channel.
            onBindResult(activity, channelInfo, 4, result)
        }
    }

    /**
     * A Google Sign-In bind requires only the token, which is sent as the ID token; thirdName and
     * thirdUserId may be null or empty and are passed as they are.
     */
    override fun doBindGoogleSignIn(activity: Activity, channelInfo: SdkChannelInfo) {
        val thirdAuthCode = channelInfo.thirdToken
        val thirdName = channelInfo.thirdName
        val thirdUserId = channelInfo.thirdUserId
        if (thirdAuthCode.isNullOrEmpty()) {
            onBindFailed(-1000)
            return
        }
        LoadingUtils.showLoading(activity)
        ThirdPartyLoginModel().loginWithIdToken(activity, thirdAuthCode, thirdName, thirdUserId) { result: com.calvero.common.network.ApiResult<JSONObject?> ->
            LoadingUtils.dismiss(activity)
            onBindResult(activity, channelInfo, 3, result)
        }
    }

    /**
     * A Facebook bind requires thirdName and thirdToken; thirdUserId is not read.
     */
    override fun doBindFacebook(activity: Activity, channelInfo: SdkChannelInfo) {
        val facebookSecret = channelInfo.thirdName
        val facebookToken = channelInfo.thirdToken
        if (facebookSecret.isNullOrEmpty() || facebookToken.isNullOrEmpty()) {
            onBindFailed(-1000)
            return
        }
        LoadingUtils.showLoading(activity)
        ThirdPartyLoginModel().loginWithFacebook(activity, facebookToken, facebookSecret) { result: com.calvero.common.network.ApiResult<JSONObject?> ->
            LoadingUtils.dismiss(activity)
            onBindResult(activity, channelInfo, 7, result)
        }
    }

    private fun loginByChannel(activity: Activity, loginType: Int, channelName: String) {
        // Callbacks are registered before login starts, so the channel's answer is routed to
        // BindUserCallback with this loginType.
        setChannelCallbacks(activity, loginType)
        val channel: SdkChannel? = ChannelRegistry.getSdkChannel(channelName)
        if (channel != null) {
            channel.login(activity, "false")
        } else {
            // If the channel is not registered, only the failure flags and toast are applied.
            showLoginFailed(activity)
        }
    }

    /**
     * The channel-side user callback for the bind flow; only login cancel, channel info and login
     * failure are overridden here.
     */
    private class BindUserCallback(
        private val activity: Activity,
        private val presenter: BindPresenter,
        private val loginType: Int
    ) : UserCallBackWrapper() {
        override fun onLoginCancel(code: Int, msg: String) {
            NtsLogger.warnWithTag(TAG, "onLoginCancel:$code")
            // Cancelling only switches off auto-login; the logout flag and the view are left as
            // they are.
            PreferenceCache.putBoolean(SdkConstants.autoLoginKey, false)
        }

        override fun onLoginChannelInfo(code: Int, authJson: String) {
            NtsLogger.infoWithTag(TAG, " onLoginChannelInfo: $code")
            // 授权信息含第三方令牌，不写入日志
            NtsLogger.debugAll(TAG, "onLoginChannelInfo: code = $code", "<redacted>")
            // The auth JSON is parsed once, and this parsed info is used by both the bind request
            // and the later requestAuthLogin.
            val sdkChannelInfo: SdkChannelInfo = SdkChannelInfo.parseJson(authJson)
            presenter.dispatchBind(activity, sdkChannelInfo, loginType)
        }

        override fun onLoginFail(code: Int, msg: String, channelCode: String) {
            NtsLogger.errorAll(TAG, "setFunChannelLoginCallback onLoginFail:$code", " msg:$msg")
            // A channel login failure goes to LoginManager.onLoginFailed with the channel's code,
            // not to onBindFailed, so the preference flags are not changed.
            LoginManager.onLoginFailed(activity, code)
        }
    }
    
    companion object {
        const val TAG = "[BindPresenter]"
    }
}
