/*
 * Builds intents that open the SDK's web pages in BaseWebActivity or H5PayActivity. Each URL gets
 * "?isPortrait=1" appended, and the custom params come from WebUtils.buildCenterCustomParams.
 * openUserCenter needs a logged-in user and sets the pay extra to "center", which HwPlatWebPlugin
 * reads when a recharge succeeds. H5PayActivity replaces that value with "h5" when it is created.
 */
package com.calvero.client.website.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.calvero.client.api.utils.RUtil
import com.calvero.client.website.sdk.SdkManager
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.web.view.BaseWebActivity
import com.calvero.client.website.web.view.H5PayActivity
import com.calvero.common.ui.ToastUtils
import app.pay.PayManager
import plat.web.WebUtils
import sdk.config.ApiPaths

object WebManager {

    private const val TAG = "[WebManager]"

    /**
     * 打开专题网页
     */
    fun openWebPage(context: Context, url: String?) {
        // Login state only chooses which survey link WebUtils builds; url is passed through as the
        // custom-param target.
        val isLogin = null != LoginManager.userInfo
        val link = WebUtils.getSurveyUrl(isLogin, SdkManager.configInfo)
        launchWebActivity(context, link, url)
    }

    fun openH5Pay(activity: Activity) {
        val intent = Intent(activity, H5PayActivity::class.java)
        intent.putExtra("hrefUrl", ApiPaths.rechargeIndexUrl + "?isPortrait=1")
        intent.putExtra("customParams",
            WebUtils.buildCenterCustomParams("no", ""))
        activity.startActivity(intent)
        // The caller is finished after it starts the pay page, so leaving H5PayActivity does not
        // return to it.
        activity.finish()
    }

    /**
     * 打开用户中心
     */
    fun openUserCenter(activity: Activity, hrefUrl: String?) {
        // 需要登录后才能进入用户中心
        val userInfo = LoginManager.userInfo
        if (userInfo == null) {
            val msg: String = RUtil.getString(activity, "string_check_no_login")
            ToastUtils.showNormalToast(activity, msg)
        } else {
            // This is set before launch so the plugin in the new page sees center mode.
            PayManager.setPayExtra("center")
            val intent = Intent(activity, BaseWebActivity::class.java)
            intent.putExtra("hrefUrl", ApiPaths.centerBaseUrl + "?isPortrait=1")
            intent.putExtra("customParams",
                WebUtils.buildCenterCustomParams("yes", hrefUrl))
            activity.startActivity(intent)
        }
    }

    private fun launchWebActivity(context: Context, link: String, url: String?) {
        val intent = Intent(context, BaseWebActivity::class.java)
        // "?" is appended as is, so a link "x" becomes "x?isPortrait=1".
        intent.putExtra("hrefUrl", "$link?isPortrait=1")
        intent.putExtra("customParams",
            WebUtils.buildCenterCustomParams("yes", url))
        context.startActivity(intent)
    }
}
