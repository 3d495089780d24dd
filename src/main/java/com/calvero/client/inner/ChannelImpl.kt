/*
 * Adapts the platform channel interface to this website channel by passing each call on to
 * helpers. The helpers are FunChannelIml for lifecycle, share and activity-result hooks,
 * LoginManager for accounts, PayManager for purchases, SdkManager for config and services, and a
 * shared QRManager for barcode scans. Login results come back through a listener that onCreate
 * registers. That listener turns numeric codes into calls on mUserCallBack, storing the session
 * and copying it into SessionHolder. Many extra operations take a params array and read a Context
 * or Activity from index 0. Others use mActivity, which stays null until onCreate has run, and do
 * nothing while it is.
 */
package com.calvero.client.inner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import login.LoginSession

import com.calvero.client.api.CALVERO
import com.calvero.client.api.callback.GenericCallBack
import com.calvero.client.api.callback.PayCallBack
import com.calvero.client.api.callback.ShareCallBack
import com.calvero.client.api.callback.SkuDetailCallback
import com.calvero.client.api.entity.PayInfo
import com.calvero.client.api.entity.PayResult
import com.calvero.client.api.entity.ShareInfo
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.core.service.AuthService
import com.calvero.client.core.service.CommonService
import com.calvero.client.core.service.OtherService
import com.calvero.client.inner.callback.ExitCallBackWrapper
import com.calvero.client.inner.callback.UserCallBackWrapper
import com.calvero.client.ui.activecode.LoginCodeManager
import com.calvero.client.ui.utils.ActivityStack
import com.calvero.client.ui.utils.UiUtil2
import com.calvero.client.website.other.OtherManager
import com.calvero.client.website.sdk.AgreementInfoCallback
import com.calvero.client.website.sdk.SdkManager
import com.calvero.client.website.sdk.entity.AgreementInfo
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.user.qr.QRManager
import com.calvero.client.website.utils.PreferenceCache
import com.calvero.client.website.utils.SdkConstants
import com.calvero.common.utils.DeviceUtils2
import com.calvero.common.utils.ObjectUtils
import com.calvero.common.utils.JsonUtils
import com.calvero.common.utils.NtsLogger
import com.calvero.common.utils.ObjectStore

import app.lanvanor.WebManager
import sdk.config.SessionHolder
import sdk.loader.SdkLoader
import app.support.ChannelManager as ChannelRegistry
import share.ShareProviderManager
import plat.web.WebUtils
import pay.PayResultListener
import app.pay.PayManager
import share.website.WebsiteShareProvider
import com.calvero.client.website.user.LoginListener

import org.json.JSONException
import org.json.JSONObject

class ChannelImpl : SdkChannel() {

    private var mContext: Context? = null
    /**
     * Last session with login code 200, written only by the listener set in onCreate. setUserInfo
     * reads it to fill SessionHolder.
     */
    private var mUserInfo: LoginSession? = null
    /**
     * One instance serves launchBarcodeScanner, onActivityResult and onRequestPermissionsResult,
     * so the scan result and the camera permission result reach the object that started the scan.
     */
    private val qrManager = QRManager()
    /**
     * Activity from the latest onCreate. getExtInfo, showBindTipsView, isCanShowScoreTask and the
     * shareXToApps helpers do nothing, or return false, while it is null.
     */
    var mActivity: Activity? = null

    override fun getChannelName(): String {
        // Passes "website" to getConfigValue as the default for the ChannelName key.
        return CALVERO.instance.getConfigValue("ChannelName", "website")
    }

    override fun onApplicationAttachBaseContext(context: Context) {
        super.onApplicationAttachBaseContext(context)
        // Resets LoginManager's cached user and account at attach time, so no login state is held
        // before onCreate registers the listener.
        LoginManager.apply {
            userInfo = null
            accountInfo = null
        }
    }

    override fun onApplicationCreate(context: Context) {
        super.onApplicationCreate(context)
        mContext = context
        FunChannelIml.onApplicationCreate(context)
        SdkManager.requestAllInfo(context)
        DeviceUtils2.initAdId(context)
        ShareProviderManager.registerProvider(WebsiteShareProvider())
    }

    /**
     * Init succeeds only when SdkManager.init, FunChannelIml.onCreate and the listener
     * registration all finish without throwing. Any exception in that block reports onInitFail
     * with code 1000 instead.
     */
    override fun onCreate(activity: Activity, bundle: Bundle?) {
        super.onCreate(activity)
        mActivity = activity
        ActivityStack.addActivity(activity)
        try {
            SdkManager.init(activity)
            FunChannelIml.onCreate(activity, bundle)
            // Maps login codes to callbacks. 200 stores the session, fills SessionHolder and
            // reports success. 4 reports success without storing anything. 3 means logout
            // finished, 1200 means cancelled, and any other code fails with 1100 and the original
            // code as text, so a code of 500 gives onLoginFail(1100, "Login failed", "500").
            LoginManager.setLoginCallback(object : LoginListener {
                override fun onLoginResult(code: Int, loginResult: LoginSession?) {
                    try {
                        when (code) {
                            200 -> {
                                mUserInfo = loginResult
                                setUserInfo()
                                NtsLogger.infoAll(TAG, "uinfo.name:", loginResult?.showName,
                                        loginResult?.uid)
                                // The token is logged only as "***", or as an empty string when
                                // there is none.
                                NtsLogger.debugAll(TAG, "uinfo",
                                        if (loginResult?.getToken().isNullOrEmpty()) "" else "***")
                                notifySuccess(loginResult, 200)
                            }

                            // Code 4 reaches notifySuccess with whatever session came in, so a
                            // null session turns into onLoginFail(1100, ..., "4").
                            4    -> notifySuccess(loginResult, 4)
                            3    -> mUserCallBack?.onLogoutFinish(200, "")
                            1200 -> mUserCallBack?.onLoginCancel(1200, "")
                            else -> mUserCallBack?.onLoginFail(1100,
                                    "Login failed", code.toString())
                        }
                    } catch (e: Exception) {
                        // Exceptions thrown by any branch, including a cast failure inside
                        // getExtInfo, end up as the same 1100 failure carrying the original code.
                        NtsLogger.errorWithThrowable("Login failed", e)
                        mUserCallBack?.onLoginFail(1100, "Login failed", code.toString())
                    }
                }
            })
            // Success is reported only after the login listener is in place, so a login started
            // from this callback can deliver its result.
            mUserCallBack?.onInitSuccess(200, "Success.", "")
        } catch (e: Exception) {
            NtsLogger.errorWithThrowable("Init failed", e)
            mUserCallBack?.onInitFail(1000, "Init failed", "")
        }
    }

    override fun onStart(activity: Activity) {
        super.onStart(activity)
        FunChannelIml.onStart(activity)
        OtherService.checkFbFanPageClick(activity)

        OtherService.checkStoreScoreClick(activity)

        OtherService.checkNaverFanPageClick(activity)
    }

    override fun onResume(activity: Activity) {
        super.onResume(activity)
        FunChannelIml.onResume(activity)
    }

    override fun onSaveInstanceState(activity: Activity, bundle: Bundle?) {
        FunChannelIml.onSaveInstanceState(activity, bundle)
    }

    override fun onPause(activity: Activity) {
        super.onPause(activity)
        FunChannelIml.onPause(activity)
    }

    override fun onStop(activity: Activity) {
        super.onStop(activity)
        FunChannelIml.onStop(activity)
    }

    override fun onDestroy(activity: Activity) {
        super.onDestroy(activity)
        // Destroy logs out through SdkManager before FunChannelIml is torn down. releaseResource
        // runs the same pair in the same order.
        SdkManager.logout(activity)
        FunChannelIml.onDestroy(activity)
    }

    override fun releaseResource(activity: Activity, paramString: String?) {
        super.releaseResource(activity, paramString)
        SdkManager.logout(activity)
        FunChannelIml.onDestroy(activity)
    }

    override fun reportRoleInfo(context: Context, roleDataJson: String) {
        PayManager.onRoleInfoUploaded(context, roleDataJson)
    }

    override fun onActivityResult(activity: Activity,
                                  requestCode: Int,
                                  resultCode: Int,
                                  data: Intent?) {
        NtsLogger.infoWithTag(TAG, "${getChannelName()} onActivityResult: requestCode:$requestCode  " +
                "resultCode :$resultCode")
        FunChannelIml.onActivityResult(activity, requestCode, resultCode, data)
        // Every activity result goes unfiltered to both FunChannelIml and qrManager, with the
        // request code passed through unchanged.
        qrManager.onScanActivityResult(activity, requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(activity: Activity,
                                            requestCode: Int,
                                            permissions: Array<out String>,
                                            grantResults: IntArray) {
        FunChannelIml.onRequestPermissionsResult(activity,
                requestCode,
                permissions,
                grantResults)
        // Permission results are split the same way, so a camera permission asked for by
        // qrManager.startScan comes back here.
        qrManager.onCameraPermissionResult(activity, requestCode, permissions, grantResults)
    }

    /**
     * Returns true in every case. A null shareInfo only logs, and shareCallBack is never called
     * for it.
     */
    override fun share(activity: Activity,
                       shareInfo: ShareInfo?,
                       shareCallBack: ShareCallBack?): Boolean {
        if (shareInfo == null) {
            NtsLogger.debug("Shareinfo can not be null!")
            return true
        }
        FunChannelIml.share(activity, shareInfo, shareCallBack)
        return true
    }

    override fun login(activity: Activity, paramString: String?) {
        // Runs before LoginManager.login, so a double-service prompt for the areaId in
        // paramString, such as {"areaId":"12"}, is shown first.
        ifShowServiceAgain(activity, paramString)
        NtsLogger.infoAll(TAG, "L|", getChannelName())
        LoginManager.login(activity, paramString)
    }

    /**
     * Does nothing for a null or empty paramString or an empty areaId. Malformed JSON is caught
     * and logged here, so login still goes ahead.
     */
    private fun ifShowServiceAgain(activity: Activity, paramString: String?) {
        try {
            paramString?.let {
                if (it.isNotEmpty()) {
                    val sid: String = JsonUtils.optString(JSONObject(it), "areaId")
                    if (sid.isNotEmpty()) {
                        if (SdkManager.isDoubleServiceEnabled(activity, sid)) {
                            SdkManager.showDoubleService(activity, sid)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            NtsLogger.errorWithTag(TAG, "login Exception")
        }
    }

    override fun switchAccount(activity: Activity, paramString: String?) {
        // paramString is ignored here. switchAccount passes true to loginOrUpgrade, while logout
        // passes false.
        LoginManager.loginOrUpgrade(activity, true)
    }

    /**
     * Clears the login state, then reports code 3 through LoginManager.onLoginDone. Code 3 is the
     * value the onCreate listener maps to onLogoutFinish(200, "").
     */
    override fun logoutAnyway(activity: Activity, paramString: String?) {
        FunChannelIml.logout(activity)
        LoginManager.apply {
            clearLoginState()
            onLoginDone(activity, 3, null)
        }
    }

    override fun logout(activity: Activity, paramString: String?) {
        FunChannelIml.logout(activity)
        LoginManager.loginOrUpgrade(activity, false)
    }

    override fun exit(activity: Activity, paramString: String?) {
        // Never shows an exit dialog of its own. It only signals onNoChannelExiter to the exit
        // callback, if one is set.
        val exitCallback: ExitCallBackWrapper? = mExitCallback
        exitCallback?.onNoChannelExiter()
    }

    override fun isVipUser(activity: Activity, checkVipCallback: GenericCallBack?) {
        OtherManager.fetchOther(activity, checkVipCallback)
    }

    override fun openLoginCode(activity: Activity,
                               openLoginCodeCallback: GenericCallBack?,
                               gCode: String?) {
        // The trailing lambda ignores its two arguments. It logs out with gCode as the parameter
        // string, then reports code 2110 with gCode.
        LoginCodeManager().openLoginCode(activity, openLoginCodeCallback, gCode) { _, _ ->
            logout(activity, gCode)
            openLoginCodeCallback?.onGenericCallBack(2110, gCode, "")
        }
    }

    override fun openUserCenter(activity: Activity, userCenterParams: String?) {
        WebManager.openCenterPage(activity, userCenterParams)
    }

    override fun isCanShowLoginCode(context: Context?,
                                    sid: String?,
                                    loginCodeCallback: GenericCallBack?) {
        // A null sid is sent as "ALL", the same default showDoubleService uses.
        SdkManager.checkLogin(context, sid ?: "ALL", loginCodeCallback)
    }

    override fun deleteAccount(activity: Activity,
                               deleteAccountParams: String?,
                               deleteAccountCallback: GenericCallBack?) {
        LoginManager.deleteAccount(activity,
                deleteAccountParams,
                deleteAccountCallback)
    }

    override fun bindAccount(activity: Activity, paramString: String?) {
        LoginManager.showBindChooser(activity, paramString)
    }

    /**
     * Reports which extra calls this channel accepts by name beyond the base interface. Most of
     * the listed names match public methods declared below.
     */
    override fun isMethodSupported(methodName: String): Boolean {
        return "showBindTipsView" == methodName || "getNewMessageNum".endsWith(methodName)
            || "getAnnoSetting".endsWith(methodName)
            || "shareLinkToApps".endsWith(methodName)
            || "shareImageToApps".endsWith(methodName)
            || "openFAQWeb".endsWith(methodName)
            || "showScoreDialog".endsWith(methodName)
            || "showExistDialog".endsWith(methodName)
            || "getSocialInfo".endsWith(methodName) || "getFriendInfo".endsWith(methodName)
            || "attentionFbFanPage" == methodName || "isCanShowScoreTask".endsWith(methodName)
            || "openStoreScore".endsWith(methodName) || "notifyInitFinish" == methodName
            || "checkTokenValid" == methodName || "logoutWithTokenValid" == methodName
            || "openFAQWebSubmit" == methodName || "upgradeAccount" == methodName
            || "getUseRegulationsInfo" == methodName || "getPrivacyInfo" == methodName
            || "getFundSettlementInfo" == methodName
            || "getCommodityTradingInfo" == methodName
            || "getCbtActivityInfo" == methodName || "launchBarcodeScanner" == methodName
            || "attentionNaverFanPage" == methodName || "showCafe" == methodName
            || "getCurrencyName" == methodName
    }

    /**
     * Success needs both a session and a callback. The payload is buildJson's text encoded as
     * Base64 by AuthService. A null session reports 1100 with the incoming code as text, and a
     * null callback means nothing is reported.
     */
    private fun notifySuccess(loginResult: LoginSession?, code: Int) {
        val userCallBack: UserCallBackWrapper? = mUserCallBack
        if (loginResult != null && userCallBack != null) {
            userCallBack.onLoginSuccess(code, AuthService.encodeBase64(buildJson(loginResult)))
        } else {
            mUserCallBack?.onLoginFail(1100, "Login failed", code.toString())
        }
    }

    /**
     * A null session or null field is stored as an empty string. sessionDeviceId takes the
     * session's longUid.
     */
    private fun setUserInfo() {
        SessionHolder.apply {
            sessionToken = mUserInfo?.getToken() ?: ""
            sessionUserId = mUserInfo?.uid ?: ""
            sessionDeviceId = mUserInfo?.longUid ?: ""
        }
    }

    /**
     * Builds the login payload from the session fields plus the current PlatInfo.channelId. For
     * login types other than 1 and 2, getExtInfo may add an "ext" object. A JSONException yields
     * an empty string, which notifySuccess still encodes and reports as success.
     */
    private fun buildJson(loginResult: LoginSession): String {
        val obj = JSONObject()
        try {
            obj.put("token", loginResult.getToken())
            obj.put("longUid", loginResult.longUid)
            obj.put("uid", loginResult.uid)
            obj.put("showName", loginResult.showName)
            obj.put("isRelated", loginResult.isRelated)
            obj.put("isCanUpgrade", loginResult.isCanUpgrade)
            obj.put("channelId", PlatInfo.channelId)
            obj.put("registerChannelId", loginResult.registerChannelId)
            obj.put("loginType", loginResult.loginType)
            if (!getExtInfo(obj, loginResult.loginType)) return obj.toString()
        } catch (e: JSONException) {
            NtsLogger.errorAll(TAG, "b uinfo e", e.toString())
            return ""
        }
        return obj.toString()
    }

    /**
     * Login types 1 and 2 add nothing and return false. Other types use LoginManager.channelInfo,
     * or the copy stored in ObjectStore under channelInfoFile when that is null. For example, type
     * 3 with cached info gets ext {imageUrl, gender, nickName, width, height}.
     */
    private fun getExtInfo(obj: JSONObject, loginType: Int): Boolean {
        if (loginType != 1 && loginType != 2) {
            var sdkChannelInfo: SdkChannelInfo? = LoginManager.channelInfo
            if (sdkChannelInfo == null) {
                // Loading needs mActivity. Before onCreate there is no context, so only
                // LoginManager.channelInfo can supply the info.
                val any = mActivity?.applicationContext?.let {
                    ObjectStore.loadObject(it,
                            SdkConstants.channelInfoFile,
                            SdkConstants.channelInfoFile)
                }

                if (any != null) {
                    // A stored object of another type makes this cast throw. buildJson catches
                    // only JSONException, so the login listener's catch reports 1100.
                    sdkChannelInfo = any as SdkChannelInfo?
                }
            }
            // 没有渠道信息时直接返回 true
            sdkChannelInfo ?: return true
            val channelJsonObj = JSONObject()
            channelJsonObj.put("imageUrl", sdkChannelInfo.avatarUrl)
            channelJsonObj.put("gender", sdkChannelInfo.gender)
            channelJsonObj.put("nickName", sdkChannelInfo.thirdName)
            channelJsonObj.put("width", sdkChannelInfo.avatarWidth)
            channelJsonObj.put("height", sdkChannelInfo.avatarHeight)
            obj.putOpt("ext", channelJsonObj)
        }
        return false
    }

    /**
     * Expects a Context at params[0]. A null array logs an error and a null element does nothing.
     */
    fun openStoreScore(params: Array<Any?>?,
                       openStoreScoreCallback: GenericCallBack?,
                       gCode: String?) {
        if (params == null) {
            NtsLogger.errorAll(TAG, "openStoreScore ", "The context can't be null!")
            return
        }
        (params[0] as Context?)?.let { OtherService.openStoreScore(it, openStoreScoreCallback) }
    }

    override fun querySkuDetails(activity: Activity,
                                 skuDetailsIds: List<String>,
                                 paramString: String?,
                                 extraParams: String?,
                                 skuDetailsCallback: SkuDetailCallback?) {
        NtsLogger.infoWithTag(TAG, "querySkuDetails...")
        PayManager.querySkuDetails(activity, skuDetailsIds, paramString, extraParams, skuDetailsCallback)
    }

    /**
     * Listener code 200 reports success with gameTradeNo, or an empty string. Any other code fails
     * and carries that code both as the number and as text; code 3 gives PayResult(3, "Pay
     * failed", tradeNo, "", "3", "Pay Failed!").
     */
    override fun pay(activity: Activity, payInfo: PayInfo, payCallback: PayCallBack?) {
        try {
            PayManager.pay(activity, payInfo, object : PayResultListener {
                override fun onPayResult(paramInt: Int) {
                    if (paramInt == 200) {
                        payCallback?.onPaySuccess(payInfo,
                                PayResult(200,
                                        "Pay Successed!",
                                        payInfo.gameTradeNo ?: ""))
                    } else {
                        payCallback?.onPayFail(payInfo,
                                PayResult(paramInt,
                                        "Pay failed",
                                        payInfo.gameTradeNo ?: "",
                                        "",
                                        paramInt.toString(),
                                        "Pay Failed!"))
                    }
                }
            })
        } catch (e: Exception) {
            // Only exceptions thrown while PayManager.pay is running are caught. They fail with
            // code 2000 and text code "-1", and the message adds the exception text.
            NtsLogger.errorWithThrowable("error in pay", e)
            payCallback?.onPayFail(payInfo,
                    PayResult(2000,
                            "Pay failed",
                            payInfo.gameTradeNo ?: "",
                            "",
                            "-1",
                            "pay failed " + e.message))
        }
    }

    override fun showDoubleService(activity: Activity, paramString: String?) {
        NtsLogger.infoAll(TAG, "start service zoneId:", paramString)
        // A null or empty zone becomes "ALL".
        SdkManager.showService(activity,
                if (paramString.isNullOrEmpty()) "ALL" else paramString)
    }

    /**
     * Reads the cached AgreementInfo stored under ntAgreementInfo / sdkConfigParams and answers
     * 200 with the field that block picks, turned into a string by toStringOrEmpty. When nothing
     * usable is cached, it fetches through SdkManager.getDoubleService and answers 200, or 300
     * with an empty string if no info comes back. `any` must be a Context.
     */
    private fun getAgreementInfo(any: Any,
                                 back: GenericCallBack?,
                                 gameCode: String?,
                                 block: (AgreementInfo) -> String?) {
        try {
            val localObj = ObjectStore.loadObject(any as Context, "ntAgreementInfo", "sdkConfigParams")
            (localObj as? AgreementInfo)?.also {
                NtsLogger.infoWithTag(TAG, "Agreement info found locally.")
                back?.onGenericCallBack(200,
                        gameCode,
                        ObjectUtils.toStringOrEmpty(block.invoke(it)))
            } ?: also {
                NtsLogger.errorWithTag(TAG, "Agreement info is null!")
                SdkManager.getDoubleService(any as Context, object : AgreementInfoCallback {
                    override fun onAgreementInfo(code: Int, agreementInfo: AgreementInfo?) {
                        agreementInfo?.also {
                            back?.onGenericCallBack(200,
                                    gameCode,
                                    ObjectUtils.toStringOrEmpty(block.invoke(it)))
                        } ?: back?.onGenericCallBack(300, gameCode, "")
                    }
                })
            }
        } catch (e: Exception) {
            // A failed Context cast or load is only printed, and back gets no answer.
            e.printStackTrace()
        }
    }

    /**
     * Does nothing until onCreate has set mActivity.
     */
    fun showBindTipsView() {
        mActivity?.let {
            LoginManager.bindAccount(it)
        }
    }

    /**
     * Reads a Context from params[0]. A null array or a null element only logs an error.
     */
    fun checkTokenValid(params: Array<Any?>?, checkTokenValidCallback: GenericCallBack?, gCode: String?) {
        val context = params?.get(0) as Context?
        if (context != null) {
            LoginManager.fetchGameModel(context, checkTokenValidCallback)
        } else {
            NtsLogger.errorAll(TAG, "checkTokenValid ", "The context can't be null!")
        }
    }

    /**
     * Clears the cached user, turns auto-login off and raises the logout flag in preferences. No
     * user callback is notified.
     */
    fun logoutWithTokenValid() {
        LoginManager.userInfo = null
        PreferenceCache.putBoolean(SdkConstants.autoLoginKey, false)
        PreferenceCache.putBoolean(SdkConstants.logoutKey, true)
    }

    /**
     * Needs an Activity at params[0]. paramString is handed to the home page as it is.
     */
    fun openFAQWeb(params: Array<Any?>?, callback: GenericCallBack?, paramString: String?) {
        val activity = (params?.get(0) as Activity?)
        if (activity != null) {
            WebManager.openHomeWeb(activity, paramString)
        } else {
            NtsLogger.errorWithTag(TAG, "The context can't be null")
        }
    }

    fun openFAQWebSubmit(params: Array<Any?>?, callback: GenericCallBack?, paramString: String?) {
        val activity = (params?.get(0) as Activity?)
        if (activity != null) {
            val isLogin = LoginManager.userInfo != null
            // The center URL depends on whether LoginManager holds a user. The page is then opened
            // in portrait through "?isPortrait=1", with "yes" as the first custom parameter.
            val url = WebUtils.getCenterUrl(isLogin, SdkManager.configInfo)
            CALVERO.instance
                .openPlatWebActivity(activity,
                    "$url?isPortrait=1",
                    WebUtils.buildCenterCustomParams("yes", paramString))
        } else {
            NtsLogger.errorWithTag(TAG, "context params null!")
        }
    }

    fun isCanShowScoreTask(paramString: String?): Boolean {
        return mActivity?.let {
            // False when no activity is known yet or when OtherService reports the score task as
            // off.
            OtherService.isServerEnabled(it, paramString)
        } ?: false
    }

    fun showScoreDialog(params: Array<Any?>?, callback: GenericCallBack?, paramString: String?) {
        if (params == null) {
            NtsLogger.debug("The context can't be null")
            return
        }
        (params[0] as Context?)?.let {
            OtherManager.showScoreDialog(it, callback, paramString)
        }
    }

    fun showExistDialog(params: Array<Any?>?) {
        val context = (params?.get(0) as Activity?)
        if (context != null) {
            UiUtil2.showExitDialog(context)
        } else {
            NtsLogger.errorWithTag(TAG, "The context can't be null")
        }
    }

    fun shareLinkToApps(shareInfo: ShareInfo?,
                        callback: GenericCallBack?,
                        paramString: String?) {
        NtsLogger.infoWithTag(TAG, "plugin shareLinkToApps...")
        // Marks the type before sending it through share(). A null shareInfo keeps null, and share
        // then only logs.
        shareInfo?.shareType = "shareLink"
        mActivity?.let { share(it, shareInfo, toShareCallBack(callback, paramString)) }
    }

    fun shareImageToApps(shareInfo: ShareInfo?,
                         callback: GenericCallBack?,
                         paramString: String?) {
        // Same path as shareLinkToApps, with "shareImage" as the type.
        shareInfo?.shareType = "shareImage"
        mActivity?.let { share(it, shareInfo, toShareCallBack(callback, paramString)) }
    }

    /**
     * Turns share results into generic callbacks. Success sends 200, paramString and the channel,
     * or 200 when the channel is null. Failure sends the code, the info text, and the code again.
     */
    private fun toShareCallBack(callback: GenericCallBack?, paramString: String?) = object : ShareCallBack {
        override fun onShareSuccess(channel: Any?) {
            callback?.onGenericCallBack(200, paramString, channel ?: 200)
        }

        override fun onShareFail(code: Int, info: String) {
            callback?.onGenericCallBack(code, info, code)
        }
    }

    fun getNewMessageNum(activity: Any?,
                         callback: GenericCallBack?,
                         paramString: String?) {
        (activity as Activity?)?.let {
            OtherService.getNewMsgNum(it, callback, paramString)
        }
    }

    fun getAnnoSetting(activity: Any?, callback: GenericCallBack?, paramString: String?) {
        (activity as Activity?)?.let {
            OtherManager.submitOther(it, callback, paramString)
        }
    }

    fun getSocialInfo(params: String?, callback: GenericCallBack?, paramString: String?) {
        NtsLogger.infoWithTag(TAG, "getSocialInfo...")
        // Forwards to the channel registered as "facebook" under the call name fbSocialInfo.
        // Nothing happens when that channel is missing.
        ChannelRegistry.getSdkChannel("facebook")?.handleOpenCall("fbSocialInfo",
                params,
                callback,
                paramString)
    }

    fun getFriendInfo(params: String?, callback: GenericCallBack?, paramString: String?) {
        NtsLogger.infoWithTag(TAG, "getFriendInfo...")
        // Same forwarding as getSocialInfo, with the call name getFacebookFriendInfo.
        ChannelRegistry.getSdkChannel("facebook")?.handleOpenCall("getFacebookFriendInfo",
                params,
                callback,
                paramString)
    }

    /**
     * Reads a Context from params[0]. A null array logs an error and a null element does nothing.
     */
    fun attentionFbFanPage(params: Array<Any?>?, callback: GenericCallBack?, paramString: String?) {
        if (params == null) {
            NtsLogger.errorAll(TAG, "attentionFbFanPage ", "The context can't be null!")
            return
        }
        (params[0] as Context?)?.let { OtherService.openFbFanPage(it, callback) }
    }

    fun attentionNaverFanPage(params: Array<Any?>?, callback: GenericCallBack?, paramString: String?) {
        if (params == null) {
            NtsLogger.errorAll(TAG, "attentionNaverFanPage ", "The context can't be null!")
            return
        }
        (params[0] as Context?)?.let { OtherService.openNaverFanPage(it, callback) }
    }

    /**
     * Forwards only when SdkLoader.funChannels holds the key "never". The params array goes on
     * unchanged under the call name showCafe.
     */
    fun showCafe(params: Array<Any?>?, callback: GenericCallBack?, paramString: String?) {
        val channelMap = SdkLoader
        if (channelMap.funChannels.containsKey("never")) {
            val channel = channelMap.funChannels["never"] as SdkChannel?
            channel?.handleOpenCall("showCafe", params, callback, paramString)
        }
    }

    fun upgradeAccount(any: Any) {
        NtsLogger.infoWithTag(TAG, "update account.")
        // The argument must be an Activity, or the cast throws.
        LoginManager.upgradeAccount(any as Activity)
    }

    /**
     * Answers with AgreementInfo.userAgreement. The three methods that follow differ only in the
     * field they pick.
     */
    fun getUseRegulationsInfo(any: Any, back: GenericCallBack?, gameCode: String?) {
        getAgreementInfo(any, back, gameCode) { it.userAgreement }
    }

    fun getPrivacyInfo(any: Any, back: GenericCallBack?, gameCode: String?) {
        getAgreementInfo(any, back, gameCode) { it.privacyPolicy }
    }

    fun getFundSettlementInfo(any: Any, back: GenericCallBack?, gameCode: String?) {
        // Uses AgreementInfo.content.
        getAgreementInfo(any, back, gameCode) { it.content }
    }

    fun getCommodityTradingInfo(any: Any, back: GenericCallBack?, gameCode: String?) {
        // Uses AgreementInfo.title.
        getAgreementInfo(any, back, gameCode) { it.title }
    }

    /**
     * Unlike the array-based methods, param is the Context itself. A new CommonService is made for
     * each call.
     */
    fun getCbtActivityInfo(param: Any?, back: GenericCallBack?, gameCode: String?) {
        if (param == null) {
            NtsLogger.errorWithTag(TAG, "Activity can not be null.")
            return
        }
        CommonService().getCbtActivityInfo(param as Context, gameCode, back)
    }

    /**
     * Expects an Activity at params[0]. The scan starts on qrManager, whose results come back
     * through onActivityResult and onRequestPermissionsResult.
     */
    fun launchBarcodeScanner(param: Array<Any?>?, back: GenericCallBack?, gameCode: String?) {
        if (param == null) {
            NtsLogger.errorWithTag(TAG, "The context can not be null!")
            return
        }
        (param[0] as Activity?)?.let {
            qrManager.startScan(it, back)
        }
    }

    companion object {
        /**
         * Log tag used by every NtsLogger call in this class that takes a tag.
         */
        private const val TAG = "[ChannelImpl.overseas]"
    }
}
