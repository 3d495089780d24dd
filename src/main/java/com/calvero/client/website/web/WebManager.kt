package com.calvero.client.website.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.platform.ApiUrlConfig
import com.calvero.client.api.utils.RUtil
import com.calvero.client.ui.web.WebUtils
import com.calvero.client.website.sdk.SdkManager
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.web.view.BaseWebActivity
import com.calvero.client.website.web.view.H5PayActivity
import com.calvero.common.ui.ToastUtils
import pay.PayManager

object WebManager {

    private const val TAG = "[WebManager]"

    /**
     * 打开专题网页
     */
    fun openWebPage(context: Context, url: String?) {
        val isLogin = null != LoginManager.userInfo
        val link = WebUtils.getSurveyUrl(isLogin, SdkManager.getConfigInfo())
        launchWebActivity(context, link, url)
    }

    fun openH5Pay(activity: Activity) {
        val intent = Intent(activity, H5PayActivity::class.java)
        intent.putExtra("hrefUrl", ApiUrlConfig.getH5PayUrl() + "?isPortrait=1")
        intent.putExtra("customParams",
            WebUtils.buildCenterCustomParams("no", ""))
        activity.startActivity(intent)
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
            PayManager.setPayRemark("center")
            val intent = Intent(activity, BaseWebActivity::class.java)
            intent.putExtra("hrefUrl", ApiUrlConfig.getUserCenterUrl() + "?isPortrait=1")
            intent.putExtra("customParams",
                WebUtils.buildCenterCustomParams("yes", hrefUrl))
            activity.startActivity(intent)
        }
    }

    private fun launchWebActivity(context: Context, link: String, url: String?) {
        val intent = Intent(context, BaseWebActivity::class.java)
        intent.putExtra("hrefUrl", "$link?isPortrait=1")
        intent.putExtra("customParams",
            WebUtils.buildCenterCustomParams("yes", url))
        context.startActivity(intent)
    }
}
