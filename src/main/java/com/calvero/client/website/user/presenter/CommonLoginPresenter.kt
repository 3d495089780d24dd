/*
 * Runs the login flows for several sign-in types: guest device login, email account login,
 * third-party channel SDK login and login by a stored uid and token. Each flow makes an
 * asynchronous call through UserRemoteDataSource or AuthService and shows a loading indicator
 * until the callback arrives. On success it either fetches user info and reports the session
 * through LoginManager, or hands the result to the view. The isEmbedded flag picks the outcome:
 * when true, results go to LoginManager and login screens are started; when false, several results
 * go to the view's BasePaymentListener callbacks. Error -4 from any flow goes to retryOrFailLogin,
 * which uses the shared repeatCount to retry by login type up to MAX_REPEAT times.
 */
package com.calvero.client.website.user.presenter

import android.app.Activity
import android.content.Context
import app.login.contract.BaseCallbacks
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.api.utils.RUtil
import com.calvero.client.core.service.ResponseCallBack
import com.calvero.client.core.service.AuthService
import com.calvero.client.inner.FunChannelIml
import com.calvero.client.inner.SdkChannelInfo
import com.calvero.client.inner.callback.UserCallBackWrapper
import com.calvero.client.ui.mvp.BasePresenter
import com.calvero.client.ui.mvp.MvpView
import com.calvero.client.ui.utils.LoadingUtils
import com.calvero.client.website.sdk.SdkManager
import com.calvero.client.website.supplement.SupplementManager
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.user.db.Account
import com.calvero.client.website.user.model.UserRemoteDataSource
import com.calvero.client.website.user.view.AccountLoginActivity
import com.calvero.client.website.user.view.BindTipsActivity
import com.calvero.client.website.user.view.InheritLoginActivity
import com.calvero.client.website.user.view.LastLoginActivity
import com.calvero.client.website.utils.ErrorMessageMapper
import com.calvero.client.website.utils.InputValidator
import com.calvero.client.website.utils.PreferenceCache
import com.calvero.client.website.utils.ResponseJsonParser
import com.calvero.client.website.utils.SdkConfig
import com.calvero.common.network.ApiResult
import com.calvero.common.ui.ToastUtils
import com.calvero.common.utils.NtLog
import com.calvero.common.utils.ApkUtils.startTargetActivity
import app.params.ParamsBuilder
import app.params.PayHelper
import login.LoginSession
import login.TokenInfo
import com.calvero.client.core.entity.AuthUser
import app.support.ChannelManager
import org.json.JSONObject

/**
 * The view is only reached through safe casts to BaseCallbacks.BasePaymentListener, so a view that
 * does not implement it gets none of the non-embedded callbacks and the call is skipped without
 * error.
 */
open class CommonLoginPresenter<V : BaseCallbacks.BasePaymentListener?, M : BaseCallbacks.BaseAccountListener?>(
    /**
     *  是否为框内登录（客户端内登录）
     */
    private var isEmbedded: Boolean
) : BasePresenter<MvpView, UserRemoteDataSource>(), BaseCallbacks.BaseActivityListener {

    /**
     * 重试次数
     */
    private var repeatCount = 0

    /**
     * 处理获取到类型之后的逻辑
     *
     * @params activity 请求所属Activity
     * @params type 用户类型
     */
    private fun routeLoginType(activity: Activity, type: Int) {
        // When embedded, the related type picks a login route. Otherwise the raw type goes to the
        // view's onPayFailed, and no screen is opened here.
        if (isEmbedded) {
            dispatchLoginByType(activity, type)
        } else {
            (view as? BaseCallbacks.BasePaymentListener)?.onPayFailed(type)
        }
    }

    /**
     * 处理登录成功的逻辑
     *
     * @params activity 请求所属Activity
     */
    private fun routeLoginInfo(activity: Activity, uInfo: LoginSession) {
        // When embedded, the session is stored locally together with the last saved account found
        // for this activity. Otherwise the session goes to the view through onPayComplete.
        if (isEmbedded) {
            LoginManager.saveLocalAccount(activity, uInfo, LoginManager.findLastAccount(activity))
        } else {
            (view as? BaseCallbacks.BasePaymentListener)?.onPayComplete(uInfo)
        }
    }

    /**
     * 通用类型提示如何登录的方法
     *
     * @params activity 请求所属Activity
     * @params type 用户类型
     */
    private fun dispatchLoginByType(activity: Activity, type: Int) {
        // Types 3, 7 and 4 start channel logins with the extras "google", "facebook" and
        // "googlegame". Any other value shows a toast and opens the login screen, including the 0
        // that checkType gets when relateType is missing. Type 5 uses its own toast string; every
        // other value uses a shared one.
        when (type) {
            3 -> loginGoogle(activity)
            7 -> loginFacebook(activity)
            4 -> loginGoogleGame(activity)
            5 -> {
                ToastUtils.showNormalToast(
                    activity, RUtil.getString(activity, "string_login_guest_related_dialog_apple_msg")
                )
                openLoginActivity(activity)
            }
            else -> {
                ToastUtils.showNormalToast(
                    activity, RUtil.getString(activity, "string_login_guest_related_plat_account_dialog_msg")
                )
                openLoginActivity(activity)
            }
        }
    }

    /**
     * 调起第三方SDK登录
     */
    private fun loginChannel(activity: Activity, type: Int, extra: String) {
        // Callbacks must be bound before login() is called, because the channel SDK reports its
        // result only through the UserCallBack set here. If no channel matches the extra,
        // showLoginFailed clears auto-login and shows a toast instead.
        bindChannelCallbacks(activity, type)
        ChannelManager.getSdkChannel(extra)?.login(activity, "false") ?: showLoginFailed(
            activity
        )
    }

    /**
     * 轮询重试Token的方法
     *
     * @params activity 请求所属Activity
     * @params type 用户类型
     */
    private fun retryLoginByType(activity: Activity, type: Int) {
        NtLog.info(TAG, "repeatGetTokenWitch2Show type = $type")
        // Example: type 1 re-checks the related type only when the "guest" fun channel is on;
        // otherwise type 1 falls to else like type 2, which shows the -4 error message and opens
        // the login screen.
        when {
            type == 1 && ChannelManager.isFunChannel("guest") -> checkType(
                activity
            )
            type == 4 -> loginGoogleGame(activity)
            type == 7 -> loginFacebook(activity)
            type == 3 -> loginGoogle(activity)
            else -> {
                ToastUtils.showNormalToast(
                    activity, ErrorMessageMapper.getErrorMessage(activity, -4)
                )
                openLoginActivity(activity)
            }
        }
    }

    /**
     * Bind LoginChannelSource ['channels'] UserCallBackWrapper
     */
    private fun bindChannelCallbacks(activity: Activity, type: Int) {
        try {
            // Every channel except "website" gets a wrapper that captures this activity and type.
            // A later call rebinds all of them, so the most recent call decides which type a
            // channel result is reported with.
            ChannelManager.getSdkChannels()
                .filter { it?.getChannelName() != "website" }
                .forEach {
                    it?.setUserCallBack(object : UserCallBackWrapper() {
                        // The channel's auth payload is parsed into SdkChannelInfo; if parsing
                        // yields null, requestAuthLogin reports failure code 1100.
                        override fun onLoginChannelInfo(code: Int, authInfo: String) {
                            NtLog.info(TAG, " onLoginChannelInfo: $code")
                            // 灌数据登录
                            requestAuthLogin(activity, SdkChannelInfo.parseJson(authInfo), type)
                        }

                        override fun onLoginCancel(code: Int, msg: String) {
                            NtLog.warn(TAG, "onLoginCancel:$code", msg)
                            // A user cancel is reported as onLoginDone with code 1200 and a null
                            // user, not through onLoginFailed.
                            LoginManager.onLoginDone(activity, 1200, null)
                        }

                        override fun onLoginFail(code: Int, msg: String, channelCode: String) {
                            NtLog.error(TAG, "fun|lc|fail:$code", " msg$msg", "type:$type")
                            LoginManager.onLoginFailed(activity, code)
                        }
                    })
                }
        } catch (exp: Exception) {
            // Any exception while listing or binding channels is reported to LoginManager as
            // failure code 1101.
            NtLog.error(TAG, "fun|lc|e:", exp.toString())
            // 业务层回调
            LoginManager.onLoginFailed(activity, 1101)
        }
    }

    /**
     * 启动登录页
     *
     * @param [activity] 非框内调用时finish当前Activity
     */
    private fun openLoginActivity(activity: Activity) {
        // platAccount mode wins over inherit mode. Only that branch finishes the activity when not
        // embedded; the other two branches do nothing at all when not embedded.
        if (ChannelManager.isFunChannel("platAccount")) {
            startTargetActivity(activity, AccountLoginActivity::class.java)
            if (!isEmbedded) {
                activity.finish()
            }
        } else if (PlatInfo.isInherit) {
            if (isEmbedded) {
                startTargetActivity(activity, InheritLoginActivity::class.java)
            }
        } else {
            if (isEmbedded) {
                startTargetActivity(activity, LastLoginActivity::class.java)
            }
        }
    }

    /**
     * Device-based guest login. Success yields a token that is either exchanged for user info
     * (embedded) or handed to the view as type 1.
     */
    override fun guestLogin(context: Activity) {
        LoadingUtils.showLoading(context)
        UserRemoteDataSource().loginAsDevice(context) { r ->
            when (r) {
                is ApiResult.Success -> {
                    LoadingUtils.dismiss(context)
                    val info = ResponseJsonParser.parseToken(r.data)
                    // Embedded mode continues through loginWithToken, passing info.id as the
                    // token, so the bind-tips check can still interrupt it.
                    if (isEmbedded) {
                        loginWithToken(context, 1, info.uid, info.id)
                    } else {
                        (view as? BaseCallbacks.BasePaymentListener)?.onPayRequest(
                            info, 1
                        )
                    }
                    // The register event is uploaded for new users in both modes, after the result
                    // has been routed.
                    if (info.isNewUser) {
                        FunChannelIml.uploadRegister(1, info.uid)
                    }
                }
                is ApiResult.Failure -> {
                    LoadingUtils.dismiss(context)
                    LoginManager.onLoginFailed(context, r.errorCode)
                }
            }
        }
    }

    /**
     * Fetches the user profile for a uid/token pair and turns it into the logged-in session. Error
     * -4 goes to the retry path, and showType is passed on so the retry can choose the inherit
     * screen.
     */
    override fun requestUserInfo(context: Activity, type: Int, uid: String?, token: String?, showType: Int) {
        // Missing credentials fail at once with -4 through onLoginFailed, without going through
        // the retry counter.
        if (uid.isNullOrEmpty() || token.isNullOrEmpty()) {
            LoginManager.onLoginFailed(context, -4)
            return
        }
        LoadingUtils.showLoading(context)
        UserRemoteDataSource().getUserInfo(context, type, uid, token) { r ->
            when (r) {
                is ApiResult.Success -> {
                    LoadingUtils.dismiss(context)
                    // A null parse result skips the block and reports failure code -1000.
                    val uInfo = ResponseJsonParser.parseUserInfo(r.data)
                    uInfo?.run {
                        // When isLoginAllowed() is true, the upgrade flow is shown instead and no
                        // login is reported to LoginManager.
                        if (isLoginAllowed()) {
                            LoginManager.showOldUserUpgrade(
                                type, context, isEmbedded
                            )
                        } else {
                            // Each guest login adds one to a persisted counter, for example 5
                            // becomes 6; shouldShowBindTips compares this counter to decide when
                            // to show BindTipsActivity.
                            if (type == 1) {
                                val times =
                                    PreferenceCache.getInt(SdkConfig.guestLoginTimesKey, 0)
                                PreferenceCache.putInt(SdkConfig.guestLoginTimesKey, times + 1)
                                setEmailBound(false)
                            } else {
                                setEmailBound(true)
                            }
                            // The session fields are overwritten from the request: mailAddress
                            // holds the token, loginName holds the uid, and status holds the login
                            // type.
                            mailAddress = token
                            loginName = uid
                            status = type
                            userId = InputValidator.buildDisplayName(context, uInfo)
                            nickname = uInfo.nickname
                            // userInfo is assigned before onLoginDone, so code reacting to the
                            // done callback can already read the new session.
                            LoginManager.userInfo = this
                            LoginManager.onLoginDone(context, 200, this)
                            routeLoginInfo(context, this)
                        }
                    } ?: LoginManager.onLoginFailed(context, -1000)
                }
                is ApiResult.Failure -> {
                    LoadingUtils.dismiss(context)
                    NtLog.info("getUserInfo error code" + r.errorCode)
                    // -4 retries with the caller's showType. 1005 runs the refund blacklist check
                    // with uid and token and empty channel fields. 1011 shows the login result
                    // screen. Any other code is a plain failure.
                    when (r.errorCode) {
                        -4 -> retryOrFailLogin(context, r.errorCode, type, showType)
                        1005 -> SupplementManager.checkRefundBlackList(
                            context, r.errorCode, type, uid, token, "", "", "", "", ""
                        )
                        /**
                         * 渠道登录被禁止
                         */
                        1011 -> LoginManager.showLoginResult(type, context)
                        else -> LoginManager.onLoginFailed(context, r.errorCode)
                    }
                }
            }
        }
    }

    /**
     * 处理游戏登录返回信息和并传回业务方
     */
    protected fun processLoginResponse(activity: Activity, transformResponse: AuthUser, type: Int) {
        // Turns a channel-auth response into TokenInfo, LoginSession and a saved Account, in that
        // order. Null strings become empty, except mailAddress and nickname, which are copied as
        // they are.
        try {
            val info = TokenInfo()
            info.id = transformResponse.id ?: ""
            info.uid = transformResponse.uid.toString()
            info.deviceId = transformResponse.deviceId ?: ""
            info.createTime = transformResponse.createTime
            info.expireTime = transformResponse.expireTime
            info.isNewUser = transformResponse.isNewUser
            info.isUpdate = transformResponse.isUpdate
            info.refreshCode = transformResponse.refreshCode ?: ""
            info.isLoginBan = transformResponse.isLoginBan
            // accountInfo is set even when the account is banned.
            LoginManager.accountInfo = info
            // When the ban flag is set, no session, account or upload is produced; only the
            // upgrade flow is shown.
            if (transformResponse.isLoginBan) {
                LoginManager.showOldUserUpgrade(type, activity, isEmbedded)
            } else {
                val uEntity = LoginSession()
                uEntity.status = type
                uEntity.userId = transformResponse.userId
                uEntity.loginName = transformResponse.uid.toString()
                uEntity.phoneNumber = transformResponse.phoneNumber.toString()
                uEntity.mailAddress = transformResponse.id
                uEntity.verified = transformResponse.isUpdate
                uEntity.setEmailBound(true)
                uEntity.nickname = transformResponse.nickname
                LoginManager.userInfo = uEntity
                LoginManager.onLoginDone(activity, 200, uEntity)
                // The Account is saved with an empty password; channel logins keep only the uid,
                // token id and refresh code for later use.
                val account = Account()
                account.loginType = type
                account.longUid = uEntity.loginName ?: ""
                account.tokenId = uEntity.mailAddress ?: ""
                account.refreshCode = info.refreshCode
                account.password = ""
                account.userName = uEntity.userId ?: ""
                LoginManager.saveLocalAccount(activity, uEntity, account)
                if (info.isNewUser) {
                    FunChannelIml.uploadRegister(type, uEntity.loginName)
                }
                FunChannelIml.uploadFacebookLogin(type)
                // Finishes only in non-embedded mode and only while the activity is still alive,
                // so a call that arrives late does not finish an activity that is already gone.
                if (!isEmbedded && !activity.isFinishing && !activity.isDestroyed) {
                    activity.finish()
                }
            }
        } catch (exp: Exception) {
            // Any exception during mapping is only logged; no LoginManager callback is made, and
            // the loading indicator was already dismissed by the caller.
            NtLog.error(TAG, "parse ch info exp.")
            exp.printStackTrace()
        }
    }

    /**
     * Returns true only for guest-enabled setups that are neither single-channel nor guest-inherit
     * mode, and only once the guest login counter exceeds a configured long. The long is read from
     * switchInfo.timeouts under key "ALL", with connectTimeout passed as the third argument.
     * Example: counter 6 against a config value of 5 gives true.
     */
    fun shouldShowBindTips(activity: Activity): Boolean {
        if (ChannelManager.isSingleFunChannel() || ChannelManager.isGuestInheritMode()) {
            return false
        }
        return if (!ChannelManager.isFunChannel("guest")) {
            false
        } else {
            val timeout = PreferenceCache.getInt(SdkConfig.guestLoginTimesKey, 0)
            val switchInfo = SdkManager.loadSwitchInfo(activity)
            timeout > PayHelper.getLongConfig(
                switchInfo.timeouts,
                "ALL",
                switchInfo.connectTimeout
            )
        }
    }

    /**
     * 登录失败
     *  重置登录标识的值
     */
    protected fun showLoginFailed(activity: Activity) {
        // Turns off auto-login and sets the logout flag, so the next start does not try to log in
        // silently again.
        PreferenceCache.putBoolean(SdkConfig.autoLoginKey, false)
        PreferenceCache.putBoolean(SdkConfig.logoutKey, true)
        ToastUtils.showNormalToast(
            activity,
            RUtil.getString(activity, "string_error_login_failed_tips_toast") + " fun channel is null!"
        )
    }

    /**
     * 灌数据到服务端，并请求返回信息
     */
    protected open fun requestAuthLogin(activity: Activity, info: SdkChannelInfo?, type: Int) {
        // Without channel info there is nothing to send, so failure 1100 is reported and no
        // request is made.
        if (info == null) {
            NtLog.error(TAG, "req|cau|cinfo empty")
            LoginManager.onLoginFailed(activity, 1100)
            return
        }
        try {
            // Null channel fields become empty strings. The secret goes only into the extra params
            // map through putIfNotEmpty, while the token, user id and name are positional
            // arguments.
            val thirdSecret = info.thirdSecret ?: ""
            val thirdToken = info.thirdToken ?: ""
            val thirdName = info.thirdName ?: ""
            val thirdUserId = info.thirdUserId ?: ""
            LoadingUtils.showLoading(activity)
            val params = LinkedHashMap<String, Any>()
            ParamsBuilder.putIfNotEmpty(params, "thirdSecret", thirdSecret)
            AuthService().requestChannelLogin(activity, type, thirdToken, thirdUserId, thirdName, "", params, object : ResponseCallBack {
                override fun onSuccess(transformResponse: AuthUser, jObj: JSONObject?) {
                    LoadingUtils.dismiss(activity)
                    processLoginResponse(activity, transformResponse, type)
                }

                override fun onFailed(code: Int, msg: String) {
                    NtLog.error(TAG, "req|fail|$code")
                    LoadingUtils.dismiss(activity)
                    // -4 retries with showType 0. 1005 runs the blacklist check with the channel
                    // fields and an empty uid and token, the reverse of requestUserInfo.
                    when (code) {
                        -4 -> retryOrFailLogin(activity, code, type, 0)
                        1005 -> SupplementManager.checkRefundBlackList(
                            activity, code, type, "", "", thirdToken, thirdName, thirdUserId, thirdSecret, ""
                        )
                        /**
                         * 渠道登录被禁止
                         */
                        1011 -> {
                            LoginManager.showLoginResult(type, activity)
                        }
                        else -> {
                            // Clears auto-login before reporting, so a failed channel login is not
                            // replayed on the next start.
                            PreferenceCache.putBoolean(SdkConfig.logoutKey, true)
                            PreferenceCache.putBoolean(SdkConfig.autoLoginKey, false)
                            if (isEmbedded) {
                                LoginManager.onLoginFailed(activity, code)
                            } else {
                                (view as? BaseCallbacks.BasePaymentListener)?.onPayProgress(code, type)
                            }
                        }
                    }
                }
            })
        } catch (exp: Exception) {
            // Exceptions thrown while building or sending the request report failure 1101.
            LoginManager.onLoginFailed(activity, 1101)
            exp.printStackTrace()
        }
    }

    /**
     * Re-obtain Token when Token is invalid
     */
    protected fun retryOrFailLogin(activity: Activity, code: Int, type: Int, showType: Int) {
        // Example with MAX_REPEAT 3: the first three -4 errors each trigger a retry; the fourth
        // reports the code. repeatCount is kept for the life of this presenter and is only
        // increased here.
        if (repeatCount >= MAX_REPEAT) {
            // 业务层回调
            LoginManager.onLoginFailed(activity, code)
            return
        }
        NtLog.info(TAG, "L|R$type")
        repeatCount++
        when {
            // Priority: guest-only platforms always redo guest login. Next, showType 1 or inherit
            // mode opens the inherit screen. Otherwise the retry depends on the login type.
            PlatInfo.isOnlyGuest -> guestLogin(activity)
            showType == 1 || ChannelManager.isGuestInheritMode() -> {
                ToastUtils.showNormalToast(
                    activity, ErrorMessageMapper.getErrorMessage(activity, -4)
                )
                startTargetActivity(activity, InheritLoginActivity::class.java)
            }
            else -> retryLoginByType(activity, type)
        }
    }

    /**
     * Email login. The token always goes to the view's onPayRequest as type 2, whatever isEmbedded
     * is. A failure only shows a toast and does not call LoginManager.
     */
    override fun accountLogin(context: Activity, userName: String, password: String) {
        try {
            LoadingUtils.showLoading(context)
            UserRemoteDataSource().loginByEmail(context, userName, password) { r ->
                when (r) {
                    is ApiResult.Success -> {
                        LoadingUtils.dismiss(context)
                        val info = ResponseJsonParser.parseToken(r.data)
                        (view as? BaseCallbacks.BasePaymentListener)?.onPayRequest(
                            info, 2
                        )
                        if (info.isNewUser) {
                            FunChannelIml.uploadRegister(2, info.uid)
                        }
                    }
                    is ApiResult.Failure -> {
                        LoadingUtils.dismiss(context)
                        ToastUtils.showNormalToast(
                            context, ErrorMessageMapper.getErrorMessage(context, r.errorCode)
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Only exceptions thrown while starting the request are caught here; errors inside the
            // callback are not caught by this block.
            NtLog.error(TAG, "accountLogin error:", e.toString())
        }
    }

    fun loginFromContext(context: Context, type: Int, uid: String?, token: String?, showType: Int) {
        // Both branches cast context to Activity, so a non-Activity context throws
        // ClassCastException. Guest type with the guest channel on and showType other than 1
        // re-checks the related type instead of using the given token.
        if (type == 1 && ChannelManager.isFunChannel("guest") && showType != 1) {
            checkType(context as Activity)
        } else {
            requestUserInfo(context as Activity, type, uid, token, showType)
        }
    }

    override fun loginFacebook(activity: Activity) {
        loginChannel(activity, 7, "facebook")
    }

    override fun loginGoogle(activity: Activity) {
        loginChannel(activity, 3, "google")
    }

    override fun loginWithToken(activity: Activity, type: Int, uid: String, token: String) {
        // Bind tips apply only to type 1. Every other case continues to requestUserInfo with
        // showType 0.
        if (shouldShowBindTips(activity) && type == 1) {
            startTargetActivity(activity, BindTipsActivity::class.java)
            if (!isEmbedded) {
                activity.finish()
            }
        } else {
            requestUserInfo(activity, type, uid, token, 0)
        }
    }

    override fun loginGoogleGame(activity: Activity) {
        loginChannel(activity, 4, "googlegame")
    }

    override fun checkType(activity: Activity) {
        NtLog.info(TAG, "start to checkType.")
        LoadingUtils.showLoading(activity)
        // Asks the server which login type is related to the stored guest id, then routes the
        // login by that type.
        UserRemoteDataSource().getRelateType(activity, LoginManager.getGuestId(activity)) { r ->
            when (r) {
                is ApiResult.Success -> {
                    LoadingUtils.dismiss(activity)
                    val jObj = r.data
                    // optInt gives 0 when relateType is missing, and dispatchLoginByType sends 0
                    // to its default branch.
                    val relateType = jObj.optInt("relateType")
                    routeLoginType(activity, relateType)
                }
                is ApiResult.Failure -> {
                    LoadingUtils.dismiss(activity)
                    when (r.errorCode) {
                        // Code 1004 falls back to a new device guest login instead of failing.
                        1004 -> guestLogin(activity)
                        else -> LoginManager.onLoginFailed(activity, r.errorCode)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Upper limit for repeatCount in retryOrFailLogin.
         */
        private const val MAX_REPEAT = 3
        private const val TAG = "[CommonLoginPresenter]"
    }
}
