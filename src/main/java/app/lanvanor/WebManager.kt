/*
 * Launches the SDK's web Activities with an isPortrait=1 query appended to the page URL and
 * customParams built by WebUtils. The home and center pages pass "yes" plus the caller's
 * centerUrl; the pay page passes "no" and an empty string. Opening the center page also records
 * CENTER_TYPE in PayManager, which the LanvaNorBridge recharge handler reads later.
 */
package app.lanvanor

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
import app.platform.ApiUrlConfig

object WebManager {
    const val TAG = "[WebManager]"

    private fun startWebActivity(context: Context, url: String?, centerUrl: String?) {
        val intent = Intent(context, BaseWebActivity::class.java)
        intent.putExtra("hrefUrl", url + "?isPortrait=1")
        val customParams = WebUtils.buildCenterCustomParams("yes", centerUrl)
        intent.putExtra("customParams", customParams)
        context.startActivity(intent)
    }

    /**
     * 打开网页首页
     *
     * @param centerUrl 传入自定义参数的地址
     */
    fun openHomeWeb(context: Context, centerUrl: String?) {
        // The home URL comes from WebUtils, chosen by whether LoginManager holds user info and by
        // the SDK config.
        startWebActivity(context, WebUtils.getSurveyUrl(LoginManager.userInfo != null, SdkManager.configInfo), centerUrl)
    }

    /**
     * Opens the H5 payment page and finishes the current activity
     *
     * @param ctx Context
     */
    fun openPayPage(ctx: Activity) {
        val intent = Intent(ctx, H5PayActivity::class.java)
        intent.putExtra("hrefUrl", ApiUrlConfig.getH5PayUrl() + "?isPortrait=1")
        val customParams = WebUtils.buildCenterCustomParams("no", "")
        intent.putExtra("customParams", customParams)
        ctx.startActivity(intent)
        // The calling Activity is finished right after the pay page starts, so the pay page
        // replaces it.
        ctx.finish()
    }

    /**
     * Opens the center page; requires a logged-in user
     *
     * @param activity Activity
     */
    fun openCenterPage(activity: Activity, centerUrl: String?) {
        if (LoginManager.userInfo == null) {
            // Without a logged-in user, only a toast is shown and the pay extra is left unchanged.
            ToastUtils.showNormalToast(activity, RUtil.getString(activity, "string_check_no_login"))
        } else {
            // This is set before launch so that a recharge finished on this page rewinds and
            // reloads it instead of querying points.
            PayManager.setPayExtra(LanvaNorBridge.CENTER_TYPE)
            val intent = Intent(activity, BaseWebActivity::class.java)
            intent.putExtra("hrefUrl", ApiUrlConfig.getUserCenterUrl() + "?isPortrait=1")
            val customParams = WebUtils.buildCenterCustomParams("yes", centerUrl)
            intent.putExtra("customParams", customParams)
            activity.startActivity(intent)
        }
    }
}
