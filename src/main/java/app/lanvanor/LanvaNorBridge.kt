/*
 * Serves as the JavaScript bridge for a web page hosted in an Activity. It reads that Activity
 * through activityRef and skips the work when the Activity is gone. A recharge result shows a
 * toast, then checks the pay extra that WebManager.openCenterPage stores in PayManager: it either
 * queries the point balance or rewinds the page history and reloads. Other calls open links in the
 * app or in a browser, close the page, and store or clear a timestamp per key in PreferenceCache.
 * After a logout or an account bind, the bridge closes the web page and starts a login on
 * SdkManager.activity.
 */
package app.lanvanor

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.JavascriptInterface
import com.calvero.client.website.user.db.Account
import app.pay.PayManager
import com.calvero.client.website.user.LoginListener
import com.calvero.client.api.CALVERO
import com.calvero.client.api.entity.ShareInfo
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.api.utils.RUtil
import com.calvero.client.ui.web.PlatWebActivity
import com.calvero.client.website.pay.presenter.QueryPointPresenter
import com.calvero.client.website.sdk.SdkManager
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.user.db.DBHelper
import com.calvero.client.website.user.presenter.AccountLoginPresenter
import com.calvero.client.website.utils.PreferenceCache
import com.calvero.common.utils.DateTimeUtils
import com.calvero.common.utils.NtsLogger
import login.LoginSession as LoginResult
import plat.web.PlatWebPlugin
import com.calvero.common.ui.ToastUtils

/**
 * 华为网页插件桥接类
 * 继承 PlatWebPlugin，提供 H5 与 SDK 的 JavaScript 接口交互能力，
 * 包括充值回调、登出、分享、不再显示记录、账号绑定等功能。
 */
class LanvaNorBridge(context: Activity) : PlatWebPlugin(context) {

    /**
     * CENTER_TYPE is the value WebManager.openCenterPage writes to PayManager's pay extra, and
     * isCenterType compares against it after a recharge.
     */
    companion object {
        /** 日志标签 */
        const val TAG: String = "[PlatLanvaNor]"

        /** 在应用内打开网页的跳转类型 */
        const val SELF_TYPE: String = "self"

        /** 余额中心网页类型 */
        const val CENTER_TYPE: String = "center"
    }

    /**
     * 充值结果回调
     *
     * @param errCode 充值结果，0 为成功，其他为失败
     */
    @JavascriptInterface
    fun SuccessRecharge(errCode: Int) {
        // The page passes the error code as a number; 0 is the only success value
        // handleRechargeResult accepts.
        handleRechargeResult(errCode = errCode)
    }

    /**
     * 判断当前网页类型是否为余额中心（Center）类型。
     * 通过比较 PayManager 中记录的支付额外参数来判断。
     *
     * @return true 表示当前为 Center 类型网页，否则为 false
     */
    private fun isCenterType() = CENTER_TYPE == PayManager.getPayExtra()

    /**
     * 处理充值结果的逻辑。
     * 根据错误码判断充值成功或失败，并给出相应提示。
     * 若当前网页类型为 Center，则后退至初始页面并刷新；否则查询平台点数。
     *
     * @param errCode 充值操作的错误码，0 表示成功，非 0 表示失败
     */
    private fun handleRechargeResult(errCode: Int) {
        val context: Activity? = activityRef.get()
        // If the host Activity is gone or closing, the result is dropped with no toast, no balance
        // query and no reload.
        if (context == null || context.isDestroyed || context.isFinishing) return
        if (errCode != 0) {
            //充值失败
            ToastUtils.showNormalToast(
                context, RUtil.getString(
                    context, "string_pay_recharge_plat_point_error_toat"
                )
            )
            // A failed recharge stops after the toast, so neither the balance query nor the
            // history rewind runs.
            return
        }
        //充值成功
        ToastUtils.showNormalToast(
            context, RUtil.getString(
                context, "string_pay_recharge_success_toast"
            )
        )
        //Center 类型则回退到 H5 初始界面并刷新，其他进行余额查询
        if (!isCenterType()) {
            // When the page was not opened as the center page, the balance is refreshed by
            // querying platform points.
            QueryPointPresenter<Nothing?, Nothing?>(false).queryPlatPoint(context)
        } else if (context is PlatWebActivity) {
            // For the center page, every history entry is popped before the reload, so the page
            // always returns to its first URL. For example, three pages deep means three goBack
            // calls, then a reload. If the host is not a PlatWebActivity, nothing more happens.
            while (context.canGoBack()) context.goBack()
            context.reload()
        }
    }

    /**
     * 使用系统浏览器打开指定的 URL。
     *
     * @param url 要打开的网页地址
     */
    private fun openInBrowser(url: String) {
        // The URL is wrapped in a VIEW intent and shown through a chooser titled from a string
        // resource. If the Activity is gone, nothing is started.
        val intent: Intent = Intent().apply {
            action = Intent.ACTION_VIEW
            data = Uri.parse(url)
        }
        activityRef.get()?.let {
            it.startActivity(
                Intent.createChooser(
                    intent, RUtil.getString(
                        it, "string_choose_browse_title"
                    )
                )
            )
        }
    }

    /**
     * H5 页面点击 Banner 跳转
     *
     * @param type 跳转应用内页面 或 浏览器打开
     * @param url  跳转的链接
     */
    @JavascriptInterface
    fun clickBanner(type: String, url: String) {
        // Only an exact, case-sensitive "self" opens the link in the app; any other type goes to
        // the chooser.
        if (SELF_TYPE == type) {
            openPlatWeb(url = url)
        } else {
            openInBrowser(url = url)
        }
    }

    /**
     * 关闭当前页面
     *
     * @param type 关闭类型，仅用于日志
     */
    @JavascriptInterface
    fun close(type: String) {
        Log.i(TAG, "type = $type")
        // Only the host page is finished; type is just logged.
        activityRef.get()?.finish()
    }

    /**
     * 跳转到应用内打开网页
     *
     * @param url 跳转的链接
     */
    private fun openPlatWeb(url: String) = activityRef.get()?.let {
        // The third argument is passed as an empty string. When the Activity is gone, no page
        // opens and the result is null.
        CALVERO.instance.openPlatWebActivity(it, url, "")
    }

    /**
     * H5 侧切换，登出 SDK 并关闭当前页面
     */
    @JavascriptInterface
    fun doPlatLogout(reason: String?) {
        NtsLogger.info("$TAG" + "doPlatLogout...")
        activityRef.get()?.let {
            try {
                // This return leaves doPlatLogout entirely, so a closing page starts no login.
                if (it.isDestroyed || it.isFinishing) return
                // The login runs on the SDK's own Activity, not on the web page, with isGuest
                // false. If SdkManager.activity is null, the page still finishes without a login.
                SdkManager.activity?.let { activity -> LoginManager.loginOrUpgrade(activity = activity, isGuest = false) }
                it.finish()
            } catch (e: Exception) {
                NtsLogger.errorAll("[CALVERO]", "Error ex  : ", e.toString())
                e.printStackTrace()
            }
        }
    }

    /**
     * 用户点击了不再显示，记录 key 对应的当前时间；取消时删除该 key
     *
     * @param key 广告key
     * @param noMoreShow 是否不再显示
     */
    @JavascriptInterface
    fun noMoreShow(key: String?, noMoreShow: Boolean) {
        // Enabling stores the current time as a string under key; disabling removes the key.
        if (noMoreShow) {
            // 记住键值并写入当前时间
            val now = DateTimeUtils.now()
            PreferenceCache.putAdvertiseString(key, now.toString())
        } else {
            // 删除存储的键值
            PreferenceCache.removeAdvertiseKey(key)
        }
    }

    /**
     * 中心绑定成功，关闭 H5 页面并使用绑定的账号登录
     *
     * @param uid  绑定成功后的uid
     * @param name 绑定成功后的账号
     * @param pwd  绑定成功后的密码
     */
    @JavascriptInterface
    fun notifyBindSuccess(uid: String?, name: String?, pwd: String?) {
        // In guest-only mode the bind is ignored entirely, and the page stays open.
        if (PlatInfo.isOnlyGuest) return
        NtsLogger.infoAll(TAG, "Center bind success:", name)
        NtsLogger.debugAll(TAG, "Center bind success: uid = ", uid)
        // The web page is closed before the login starts, whether or not the credentials are
        // complete.
        activityRef.get()?.let {
            it.finish()
        }
        SdkManager.activity?.let {
            // The login is attempted only when uid, name and pwd are all non-empty.
            if (!uid.isNullOrEmpty() && !name.isNullOrEmpty() && !pwd.isNullOrEmpty()) {
                try {
                    val loginPresenter = AccountLoginPresenter()
                    loginPresenter.accountLogin(it, name, pwd, object : LoginListener {
                        override fun onLoginResult(code: Int, result: LoginResult?) {
                            // Only a non-null result is acted on; the code argument is not
                            // checked.
                            if (result != null) {
                                // 接口返回绑定成功，保存用户信息
                                LoginManager.userInfo = result
                                result.setEmailBound(true)
                                result.userId = result.userId
                                result.loginType = 2
                                // The session is marked with login type 2 and reported done with
                                // code 200 before the local account is rewritten.
                                LoginManager.onLoginDone(it, 200, result)
                                // 删除该 uid 对应的本地账号记录
                                val dao = DBHelper.getInstance(it).accountDao()
                                // Any stored account record under the bound uid is deleted before
                                // the new Account is saved.
                                dao?.deleteByLongUid(uid)

                                //保存账号信息
                                val account = Account().also {
                                    it.loginType = 2
                                    it.tokenId = LoginManager.accountInfo?.id.orEmpty()
                                    it.userName = name
                                    it.userName = result.nickname.orEmpty()
                                    it.longUid = result.userId.orEmpty()
                                    it.password = pwd
                                }
                                LoginManager.saveLocalAccount(context = it, user = result, account = account)
                            }
                        }
                    })
                } catch (e: Exception) {
                    NtsLogger.errorAll("[CALVERO]", "Error ex  : ", e.toString())
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * H5 侧调用分享图片接口，暂未实现
     *
     * @param data 分享参数
     */
    @JavascriptInterface
    fun doShareImageToApps(data: ShareInfo?) {}

    /**
     * H5 侧调用分享图片接口，暂未实现
     */
    @JavascriptInterface
    fun doShareImageToApps(shareType: String?, shareTitle: String?, shareText: String?, shareUrl: String?) {}

    /**
     * H5 侧调用分享链接接口，暂未实现
     *
     * @param shareInfo 分享参数
     */
    @JavascriptInterface
    fun doShareLinkToApps(shareInfo: ShareInfo?) {}

    /**
     * H5 侧调用分享链接接口，暂未实现
     */
    @JavascriptInterface
    fun doShareLinkToApps(type: String?, title: String?, text: String?, url: String?) {}
}
