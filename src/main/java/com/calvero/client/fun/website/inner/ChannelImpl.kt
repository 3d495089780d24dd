/*
 * Exposes an SdkChannel whose work is done by a lazily built inner channel, and adds a few things
 * on top of it. The order of lifecycle calls matters: onCreate installs callBackWrapper as the
 * inner channel's user callback before running its onCreate, so init, login and logout events come
 * back through the wrapper to mUserCallBack. On the way, login auth data is Base64-decoded.
 * getCurrencyName is answered locally from PayHelper and SdkManager.configInfo, and
 * isMethodSupported reports it as supported. Payment and share callbacks are handed straight to
 * the inner channel without wrapping.
 */
package com.calvero.client.`fun`.website.inner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import app.params.PayHelper
import com.calvero.client.api.callback.GenericCallBack
import com.calvero.client.api.callback.PayCallBack
import com.calvero.client.api.callback.ShareCallBack
import com.calvero.client.api.entity.PayInfo
import com.calvero.client.api.entity.ShareInfo
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.inner.SdkChannel
import com.calvero.client.inner.callback.UserCallBackWrapper
import com.calvero.client.website.sdk.SdkManager
import com.calvero.common.utils.NtsLogger

/**
 * Channel that forwards nearly every call to the inner com.calvero.client.inner.ChannelImpl. Only
 * getCurrencyName, the user-callback wrapping and the channel name are handled here.
 */
class ChannelImpl : SdkChannel() {

    /**
     * Built on first access by any forwarding method, then reused for every later call, so state
     * the inner channel keeps between lifecycle calls lasts as long as this object. Kotlin's
     * default lazy mode is synchronized, so concurrent first calls still create only one instance.
     */
    private val overseasChannelImpl by lazy {
        com.calvero.client.inner.ChannelImpl()
    }

    /**
     * Each override reads mUserCallBack when the event fires, not when the wrapper is built, so a
     * callback set after onCreate still receives later events. If mUserCallBack is null, the safe
     * call drops the event without notice.
     */
    private val callBackWrapper: UserCallBackWrapper = object : UserCallBackWrapper() {
        override fun onInitFail(code: Int, msg: String, channelCode: String) {
            mUserCallBack?.onInitFail(code, msg, channelCode)
        }

        override fun onInitSuccess(code: Int, msg: String, channelCode: String) {
            mUserCallBack?.onInitSuccess(code, msg, channelCode)
        }

        override fun onLoginFail(code: Int, msg: String, channelCode: String) {
            mUserCallBack?.onLoginFail(code, msg, channelCode)
        }

        override fun onLoginSuccess(code: Int, authInfo: String) {
            // The inner channel sends authInfo Base64-encoded; it is decoded with NO_WRAP and
            // turned into text with Kotlin's default UTF-8 before it reaches the user callback.
            // Base64.decode throws IllegalArgumentException on malformed input, and nothing here
            // catches it.
            val str: String = String(Base64.decode(authInfo, Base64.NO_WRAP))
            mUserCallBack?.onLoginSuccess(code, str)
        }

        override fun onLogoutFinish(code: Int, msg: String) {
            mUserCallBack?.onLogoutFinish(code, msg)
        }

    }

    fun attentionFbFanPage(params: Array<Any?>?, callBack: GenericCallBack?, extra: String?) {
        overseasChannelImpl.attentionFbFanPage(params, callBack, extra)
    }

    fun attentionNaverFanPage(params: Array<Any?>?, callBack: GenericCallBack?, extra: String?) {
        overseasChannelImpl.attentionNaverFanPage(params, callBack, extra)
    }

    override fun bindAccount(activity: Activity, extra: String?) {
        overseasChannelImpl.bindAccount(activity, extra)
    }

    fun checkTokenValid(params: Array<Any?>?, callBack: GenericCallBack?, extra: String?) {
        overseasChannelImpl.checkTokenValid(params, callBack, extra)
    }

    override fun deleteAccount(activity: Activity, extra: String?, callBack: GenericCallBack?) {
        overseasChannelImpl.deleteAccount(activity, extra, callBack)
    }

    override fun exit(activity: Activity, extra: String?) {
        overseasChannelImpl.exit(activity, extra)
    }

    fun getAnnoSetting(params: Any?, callBack: GenericCallBack?, extra: String?) {
        overseasChannelImpl.getAnnoSetting(params, callBack, extra)
    }

    fun getCbtActivityInfo(params: Any?, callBack: GenericCallBack?, extra: String?) {
        overseasChannelImpl.getCbtActivityInfo(params, callBack, extra)
    }

    fun getCommodityTradingInfo(params: Any, callBack: GenericCallBack?, extra: String?) {
        overseasChannelImpl.getCommodityTradingInfo(params, callBack, extra)
    }
    /**
     * Expects params laid out as [Context, PayInfo]. It returns an empty string when params is
     * null or empty, when the Context slot is null, or when anything in the try block throws. For
     * example, arrayOf(ctx) fails on params[1] with an index exception that is caught, giving "";
     * arrayOf(null, info) skips the let block and also gives "".
     */
    fun getCurrencyName(params: Array<Any?>?, callBack: GenericCallBack?, extra: String?): String {
        if(params.isNullOrEmpty()){
            NtsLogger.error("getCurrencyName params is null")
            return "";
        }
        try {
            // The nullable cast lets a null pass through. A value that is not a Context throws
            // ClassCastException, which the catch below turns into the empty-string result.
            val context = params[0] as Context?
            context?.let {
                // A null PayInfo is not rejected here; it is passed to PayHelper.resolveCurrency
                // as null, together with the SDK's config info.
                val payInfo = params[1] as PayInfo?
                return PayHelper.resolveCurrency(
                    context,
                    payInfo,
                    SdkManager.configInfo
                )
            }
        } catch (e: Exception) {
            // The failure is only printed; the caller just sees the empty string returned below.
            e.printStackTrace()
        }
        return "";
    }

    fun getFriendInfo(params: String?, callBack: GenericCallBack?, extra: String?) {
        overseasChannelImpl.getFriendInfo(params, callBack, extra)
    }

    fun getFundSettlementInfo(params: Any, callBack: GenericCallBack?, extra: String?) {
        overseasChannelImpl.getFundSettlementInfo(params, callBack, extra)
    }

    fun getNewMessageNum(params: Any?, callBack: GenericCallBack?, extra: String?) {
        overseasChannelImpl.getNewMessageNum(params, callBack, extra)
    }

    fun getPrivacyInfo(params: Any, callBack: GenericCallBack?, extra: String?) {
        overseasChannelImpl.getPrivacyInfo(params, callBack, extra)
    }

    fun getSocialInfo(params: String?, callBack: GenericCallBack?, extra: String?) {
        overseasChannelImpl.getSocialInfo(params, callBack, extra)
    }

    fun getUseRegulationsInfo(params: Any, callBack: GenericCallBack?, extra: String?) {
        overseasChannelImpl.getUseRegulationsInfo(params, callBack, extra)
    }

    override fun isCanShowLoginCode(context: Context?, extra: String?, callBack: GenericCallBack?) {
        overseasChannelImpl.isCanShowLoginCode(context, extra, callBack)
    }

    /**
     * Returns the inner channel's answer unchanged.
     */
    fun isCanShowScoreTask(extra: String?): Boolean {
        return overseasChannelImpl.isCanShowScoreTask(extra)
    }

    /**
     * getCurrencyName is handled in this class rather than forwarded, so it is answered here.
     * Every other name is decided by the inner channel.
     */
    override fun isMethodSupported(methodName: String): Boolean {
        if("getCurrencyName" == methodName) {
            return true;
        }
        return overseasChannelImpl.isMethodSupported(methodName)
    }

    override fun isVipUser(activity: Activity, callBack: GenericCallBack?) {
        overseasChannelImpl.isVipUser(activity, callBack)
    }

    fun launchBarcodeScanner(params: Array<Any?>?, callBack: GenericCallBack?, extra: String?) {
        overseasChannelImpl.launchBarcodeScanner(params, callBack, extra)
    }

    /**
     * The log line is the only work done here before login is forwarded. The login result comes
     * back later through callBackWrapper.
     */
    override fun login(activity: Activity, extra: String?) {
        NtsLogger.infoWithTag("fun channelImpl","start to third login!")
        overseasChannelImpl.login(activity, extra)
    }

    override fun logout(activity: Activity, extra: String?) {
        overseasChannelImpl.logout(activity, extra)
    }

    fun logoutWithTokenValid() {
        overseasChannelImpl.logoutWithTokenValid()
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, intent: Intent?) {
        overseasChannelImpl.onActivityResult(activity, requestCode, resultCode, intent)
    }

    override fun onApplicationAttachBaseContext(context: Context) {
        overseasChannelImpl.onApplicationAttachBaseContext(context)
    }

    override fun onApplicationCreate(context: Context) {
        overseasChannelImpl.onApplicationCreate(context)
    }

    override fun onBackPressed(activity: Activity) {
        overseasChannelImpl.onBackPressed(activity)
    }

    /**
     * The wrapper must be registered before the inner onCreate runs, so that any init or login
     * event raised during creation already goes through it. An exception from either call is not
     * rethrown. Instead it is reported to mUserCallBack as a login failure with code 1100 and
     * PlatInfo.channelId.
     */
    override fun onCreate(activity: Activity, bundle: Bundle?) {
        try {
            //设置userCallback
            overseasChannelImpl.setUserCallBack(callBackWrapper)
            overseasChannelImpl.onCreate(activity, bundle)
        } catch (e: Exception) {
            mUserCallBack?.onLoginFail(1100, "Login failed", PlatInfo.channelId);
            e.printStackTrace()
        }
    }

    override fun onDestroy(activity: Activity) {
        overseasChannelImpl.onDestroy(activity)
    }

    override fun onNewIntent(activity: Activity, intent: Intent?) {
        overseasChannelImpl.onNewIntent(activity, intent)
    }

    override fun onPause(activity: Activity) {
        overseasChannelImpl.onPause(activity)
    }

    override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        overseasChannelImpl.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
    }

    override fun onRestart(activity: Activity) {
        overseasChannelImpl.onRestart(activity)
    }

    override fun onRestoreInstanceState(activity: Activity, bundle: Bundle?) {
        overseasChannelImpl.onRestoreInstanceState(activity, bundle)
    }

    override fun onResume(activity: Activity) {
        overseasChannelImpl.onResume(activity)
    }

    override fun onSaveInstanceState(activity: Activity, bundle: Bundle?) {
        overseasChannelImpl.onSaveInstanceState(activity, bundle)
    }

    override fun onStart(activity: Activity) {
        overseasChannelImpl.onStart(activity)
    }

    override fun onStop(activity: Activity) {
        overseasChannelImpl.onStop(activity)
    }

    fun openFAQWeb(params: Array<Any?>?, callBack: GenericCallBack?, extra: String?) {
        overseasChannelImpl.openFAQWeb(params, callBack, extra)
    }

    fun openFAQWebSubmit(params: Array<Any?>?, callBack: GenericCallBack?, extra: String?) {
        overseasChannelImpl.openFAQWebSubmit(params, callBack, extra)
    }

    override fun openLoginCode(activity: Activity, callBack: GenericCallBack?, extra: String?) {
        overseasChannelImpl.openLoginCode(activity, callBack, extra)
    }

    fun openStoreScore(params: Array<Any?>?, callBack: GenericCallBack?, extra: String?) {
        overseasChannelImpl.openStoreScore(params, callBack, extra)
    }

    override fun openUserCenter(activity: Activity, extra: String?) {
        overseasChannelImpl.openUserCenter(activity, extra);
    }

    /**
     * The PayCallBack goes straight to the inner channel, so payment results reach the caller
     * directly and do not pass through callBackWrapper.
     */
    override fun pay(activity: Activity, payInfo: PayInfo, callBack: PayCallBack?) {
        overseasChannelImpl.pay(activity, payInfo, callBack)
    }

    override fun releaseResource(activity: Activity, extra: String?) {
        // The base class releases its resources first, then the inner channel releases its own.
        super.releaseResource(activity, extra)
        overseasChannelImpl.releaseResource(activity, extra)
    }

    override fun reportRoleInfo(activity: Context, chatRoleJson: String) {
        overseasChannelImpl.reportRoleInfo(activity, chatRoleJson)
    }

    /**
     * The inner channel's boolean result is returned as is.
     */
    override fun share(activity: Activity, shareInfo: ShareInfo?, callBack: ShareCallBack?): Boolean {
        return overseasChannelImpl.share(activity, shareInfo, callBack)
    }

    fun shareImageToApps(shareInfo: ShareInfo?, callBack: GenericCallBack?, extra: String?) {
        overseasChannelImpl.shareImageToApps(shareInfo, callBack, extra)
    }

    fun shareLinkToApps(shareInfo: ShareInfo?, callBack: GenericCallBack?, extra: String?) {
        overseasChannelImpl.shareLinkToApps(shareInfo, callBack, extra)
    }

    fun showBindTipsView() {
        overseasChannelImpl.showBindTipsView()
    }

    fun showCafe(params: Array<Any?>?, callBack: GenericCallBack?, extra: String?) {
        overseasChannelImpl.showCafe(params, callBack, extra)
    }

    /**
     * Only params is forwarded; there is no callback for this dialog here.
     */
    fun showExistDialog(params: Array<Any?>?) {
        overseasChannelImpl.showExistDialog(params)
    }

    fun showScoreDialog(params: Array<Any?>?, callBack: GenericCallBack?, extra: String?) {
        overseasChannelImpl.showScoreDialog(params, callBack, extra)
    }

    override fun switchAccount(activity: Activity, extra: String?) {
        overseasChannelImpl.switchAccount(activity, extra)
    }

    /**
     * Not forwarded: this channel reports its own fixed name instead of the inner channel's.
     */
    override fun getChannelName(): String {
        return "website";
    }
}
