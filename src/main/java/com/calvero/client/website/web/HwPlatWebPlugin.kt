/*
 * Exposes methods that a page in the platform WebView can call through the JavaScript bridge and
 * turns them into native actions: closing the page, opening banners, recording ad dismissal,
 * logging out, signing in after an account bind and showing recharge results. Most entry points
 * read the hosting activity from activityRef and do nothing when it is gone. A bind success hands
 * the credentials to AccountLoginPresenter, and LoginCallback stores the resulting session and
 * saves the account to the local database. How a recharge success is shown depends on the pay
 * extra that WebManager and H5PayActivity set.
 */
package com.calvero.client.website.web

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.JavascriptInterface
import com.calvero.client.api.CALVERO
import com.calvero.client.api.entity.ShareInfo
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.api.utils.RUtil
import com.calvero.client.ui.web.PlatWebActivity
import plat.web.PlatWebPlugin
import com.calvero.client.website.pay.presenter.QueryPointPresenter
import com.calvero.client.website.sdk.SdkManager
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.user.LoginListener as LoginResultListener
import com.calvero.client.website.user.db.Account
import com.calvero.client.website.user.db.DBHelper
import com.calvero.client.website.user.presenter.AccountLoginPresenter
import com.calvero.client.website.utils.PreferenceCache
import com.calvero.common.ui.ToastUtils
import com.calvero.common.utils.DateTimeUtils
import com.calvero.common.utils.NtLog
import com.calvero.common.utils.NtsLogger
import com.calvero.common.utils.SafeExecutor
import login.LoginSession
import app.pay.PayManager

/**
 * Registered on BaseWebActivity's WebView; the activity passed in is the one the methods below
 * finish or show toasts on.
 */
class HwPlatWebPlugin(context: Activity) : PlatWebPlugin(context) {

    companion object {
        private const val TAG = "[PlatLanvaNor]"

        /**
         * Banner type meaning the URL opens inside the platform web activity; any other value goes
         * to an external browser.
         */
        private const val TYPE_SELF = "self"

        /**
         * Pay extra value marking user-center mode; WebManager.openUserCenter sets the same
         * string.
         */
        private const val TYPE_CENTER = "center"
    }

    /**
     * The type argument is only logged; each call finishes the hosting activity if it still
     * exists.
     */
    @JavascriptInterface
    fun close(type: String) {
        Log.i(TAG, "type = $type")
        activityRef.get()?.finish()
    }

    /**
     * The page reports the recharge outcome: 0 means success, and any other value shows the error
     * toast.
     */
    @JavascriptInterface
    fun SuccessRecharge(result: Int) {
        showRechargeResult(result)
    }

    /**
     * The comparison is exact and case-sensitive, so "Self" or any other text goes to the browser.
     */
    @JavascriptInterface
    fun clickBanner(type: String, url: String) {
        if (type == TYPE_SELF) {
            openPlatWebPage(url)
        } else {
            openInBrowser(url)
        }
    }

    /**
     * When isClear is true, the current time is stored as a string under the given name; when
     * false, that entry is removed.
     */
    @JavascriptInterface
    fun noMoreShow(name: String?, isClear: Boolean) {
        if (isClear) {
            val curTime = DateTimeUtils.getCurrentTime()
            PreferenceCache.putAdvertiseString(name, curTime.toString())
        } else {
            PreferenceCache.removeAdvertiseKey(name)
        }
    }

    /**
     * msg is not used. The login or upgrade flow starts on SdkManager.activity rather than on this
     * web activity, because this one is finished right after.
     */
    @JavascriptInterface
    fun doPlatLogout(msg: String?) {
        NtLog.info("[PlatLanvaNor]doPlatLogout...")
        val activity = activityRef.get() ?: return
        SafeExecutor.run {
            try {
                // Both steps are skipped when the web activity is already going away, so no login
                // flow starts from a stale page.
                if (!activity.isDestroyed && !activity.isFinishing) {
                    val context = SdkManager.activity
                    if (context != null) {
                        LoginManager.loginOrUpgrade(context, false)
                    }
                    activity.finish()
                }
            } catch (ex: Exception) {
                // Exceptions are logged and swallowed here, so the failure is not thrown back to
                // the page's call.
                NtLog.error("[CALVERO]", "Error ex  : ", ex.toString())
                ex.printStackTrace()
            }
        }
    }

    /**
     * Guest-only mode ignores the call. Otherwise the page closes first; then, if all three
     * credentials are non-empty and an SDK activity exists, an account login runs with them and
     * LoginCallback completes it.
     */
    @JavascriptInterface
    fun notifyBindSuccess(loginUid: String?, loginName: String?, loginPWD: String?) {
        if (PlatInfo.isOnlyGuest) {
            return
        }
        NtsLogger.infoAll(TAG, "Center bind success:", loginName)
        NtsLogger.debugAll("[PlatLanvaNor]", "Center bind success: uid = ", loginUid)
        // This finishes before the checks below, so the page closes even when the login is
        // skipped.
        activityRef.get()?.finish()
        val activity = SdkManager.activity
        if (activity == null
            || loginUid.isNullOrEmpty()
            || loginName.isNullOrEmpty()
            || loginPWD.isNullOrEmpty()
        ) {
            return
        }
        SafeExecutor.run {
            try {
                val presenter = AccountLoginPresenter()
                // The credentials also go to the callback, which needs the uid and password to
                // rebuild the saved account record.
                presenter.accountLogin(activity, loginName, loginPWD,
                    LoginCallback(activity, loginUid, loginName, loginPWD))
            } catch (ex: Exception) {
                NtLog.error("[CALVERO]", "Error ex  : ", ex.toString())
                ex.printStackTrace()
            }
        }
    }

    // 分享接口在此不做处理
    @JavascriptInterface
    fun doShareLinkToApps(info: ShareInfo?) {
    }

    @JavascriptInterface
    fun doShareImageToApps(info: ShareInfo?) {
    }

    @JavascriptInterface
    fun doShareLinkToApps(title: String?, content: String?, imageUrl: String?, link: String?) {

    }

    @JavascriptInterface
    fun doShareImageToApps(title: String?, content: String?, imageUrl: String?, link: String?) {

    }

    /**
     * Completes a login started by a bind. A null session ends it silently, and errCode is not
     * read.
     */
    class LoginCallback(private val activity: Activity, private val uid: String,
                        private val userName: String, private val password: String) : LoginResultListener {
        override fun onLoginResult(errCode: Int, loginSession: LoginSession?) {
            loginSession ?: return

            // Inside LoginManager.run, the names userInfo, onLoginDone, accountInfo and
            // saveLocalAccount resolve to LoginManager members.
            LoginManager.run {
                this.userInfo = loginSession
                loginSession.setEmailBound(true)
                loginSession.userId = loginSession.userId
                loginSession.status = 2
                // Reports completion with 200, whatever errCode the presenter passed in.
                onLoginDone(activity, 200, loginSession)
                val accountDao = DBHelper.getInstance(activity).accountDao()
                // Drops the stored row for the uid the page sent before the new record is saved.
                accountDao?.deleteByLongUid(uid)
                // 更新db
                val account = Account()
                account.loginType = 2
                // Keeps the refresh code of the current LoginManager account when there is one,
                // else "". Token and longUid below use the same empty fallback.
                account.refreshCode = accountInfo?.refreshCode ?: ""
                account.userName = userName
                account.tokenId = loginSession.getToken() ?: ""
                account.longUid = loginSession.loginName ?: ""
                account.password = password
                saveLocalAccount(activity, loginSession, account)
            }
        }
    }

    // 显示充值结果
    private fun showRechargeResult(result: Int) {
        // Nothing is shown once the activity is gone, destroyed or finishing.
        val activity = activityRef.get() ?: return
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }
        if (result != 0) {
            ToastUtils.showNormalToast(activity, RUtil.getString(activity, "string_pay_recharge_plat_point_error_toat"))
        } else {
            ToastUtils.showNormalToast(activity, RUtil.getString(activity, "string_pay_recharge_success_toast"))
            // Outside center mode, a success refreshes the point balance. In center mode, a
            // PlatWebActivity host is walked back through its history and reloaded.
            if (!isCenterMode()) {
                QueryPointPresenter<Nothing?, Nothing?>(false).queryPlatPoint(activity)
            } else {
                if (activity is PlatWebActivity) {
                    // This calls goBack until canGoBack reports false, then reload refreshes the
                    // page left showing.
                    while (activity.canGoBack()) {
                        activity.goBack()
                    }
                    activity.reload()
                }
            }
        }
    }

    // 判断是否是用户中心支付模式
    private fun isCenterMode(): Boolean {
        // The constant is on the left, so a null pay extra gives false.
        return TYPE_CENTER == PayManager.getPayExtra()
    }

    /**
     * The VIEW intent is wrapped in a chooser so the user picks the app; nothing starts if the
     * activity is gone.
     */
    private fun openInBrowser(url: String) {
        val intent = Intent()
        intent.action = "android.intent.action.VIEW"
        intent.data = Uri.parse(url)
        activityRef.get()?.let {
            it.startActivity(Intent.createChooser(intent, RUtil.getString(it, "string_choose_browse_title")))
        }
    }

    private fun openPlatWebPage(url: String) {
        val activity = activityRef.get() ?: return
        CALVERO.instance.openPlatWebActivity(activity, url, "")
    }
}
