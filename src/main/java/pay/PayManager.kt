/*
 * Coordinates an in-game purchase. pay() checks the login state and the product, role and server
 * fields, then stores the payment info and result listener in shared singleton state. It then
 * picks a channel from the cached server channel list and either opens a chooser screen or goes
 * straight to Google Play, platform points or TapTap. Later steps read the shared currentPayInfo
 * and payResultListener, so pay() must run before createOrder, reportStartPurchase or
 * notifyPayFinalResult. Result codes used here are 200 for success, 8010 for incomplete info and
 * 2110 for an expired login.
 */
package pay

import android.app.Activity
import android.content.Context
import callback.ExtraCallback
import com.calvero.client.api.CALVERO
import com.calvero.client.api.callback.PayCallBack
import com.calvero.client.api.callback.SkuDetailCallback
import com.calvero.client.api.entity.PayInfo
import com.calvero.client.api.utils.RUtil
import com.calvero.client.core.service.OrderCallBack
import com.calvero.client.core.service.OrderService
import com.calvero.client.inner.FunChannelIml
import com.calvero.client.website.pay.iap.BasePayService
import com.calvero.client.website.pay.iap.GooglePayBilling
import com.calvero.client.website.pay.iap.PayGooglePayActivity
import com.calvero.client.website.pay.iap.PayService
import com.calvero.client.website.pay.presenter.QueryPointPresenter
import com.calvero.client.website.pay.tappayment.TapPayMgr
import com.calvero.client.website.pay.view.ChoosePayActivity
import com.calvero.client.website.sdk.SdkManager
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.utils.PreferenceCache
import com.calvero.client.website.utils.SdkConfig
import com.calvero.common.ui.ToastUtils
import com.calvero.common.utils.ApkUtils
import com.calvero.common.utils.Logger
import app.request.ServerConfigChecker

/**
 * 支付总调度器，负责：
 * 1. 校验支付信息、解析支付渠道与当前会话状态
 * 2. 创建平台订单、上报支付开始事件与最终支付结果
 * 3. 分发到 Google Play、平台积分或 TapTap 支付链路
 * 4. 在支付结束后处理登录态刷新、结果回调与 IAP 资源释放
 */
object PayManager {
    private const val TAG = "[PayManager]"

    /** 当前支付信息 */
    var currentPayInfo: PayInfo? = null

    var extraCallback: ExtraCallback? = null

    private var payCallBack: PayCallBack? = null

    /**
     * Receives every result code sent from this object; it is replaced on each pay() call, so only
     * the latest caller is notified.
     */
    var payResultListener: PayResultListener? = null

    var paying = false

   var payRemark = ""

    var channelNames: String? = ""

    /**
     * Comma-split copy of channelNames, filled together with it in resolveChannels.
     */
    private var channelList = listOf<String>()

    // 200 表示校验通过，8010 表示支付信息不完整
    private fun validatePayInfo(info: PayInfo?): Int {
        // A null info fails with the same code as missing fields, so callers see one code for both
        // cases.
        if (info == null) return 8010

        val productId = info.productId
        val roleId = info.roleId
        val zoneId = info.serverId
        if (zoneId.isNullOrEmpty() || roleId.isNullOrEmpty() || productId.isNullOrEmpty()) {
            Logger.error(TAG, "The goods info or role info can't be empty.")
            return 8010
        }
        return 200
    }

    /**
     * Returns the cached comma-separated channel list and fetches it from the switch config only
     * while the cache is empty. A later call with a different type still gets the first result,
     * and a null lookup is stored as an empty string so the lookup repeats next time.
     */
    fun resolveChannels(activity: Activity, type: String?): String? {
        if (channelNames.isNullOrEmpty()) {
            val switchInfo = SdkManager.loadSwitchInfo(activity)
            val channels = ServerConfigChecker.getChannelNames(switchInfo.headers, type, switchInfo.defaultChannels)

            Logger.infoArgs(TAG, "pay|type:", channels)
            channelNames = channels ?: ""
            channelList = channels?.split(",") ?: emptyList()
        }
        return channelNames
    }

    private fun startPayChannel(activity: Activity, info: PayInfo) {
        val ch = resolveChannels(activity, info.zoneId)
        // Splitting "googleplay,taptap" gives two entries, so the chooser screen opens with the
        // raw string; a single entry such as "taptap" goes straight to openChannel.
        val channel: List<String> = (ch?.split(",") ?: emptyList())
        if (channel.size > 1) {
            ApkUtils.startActivityWithStringExtra(activity, ChoosePayActivity::class.java, "choosePayChannel", ch)
        } else {
            openChannel(activity, channel[0])
        }
    }

    private fun startPay(activity: Activity, payInfo: PayInfo, listener: PayResultListener?) {
        currentPayInfo = payInfo
        payResultListener = listener

        startPayChannel(activity, payInfo)
    }

    // 仅在支付成功、且当前区服的开关启用时返回 true。
    private fun needsLoginRefresh(context: Context, code: Int): Boolean {
        if (code != 200) return false
        if (!LoginManager.canBindAccount()) return false

        // Flags are looked up per server id; without one the "ALL" scope is used, with watchdog
        // passed as the fallback.
        val scopeKey = currentPayInfo?.zoneId?.takeIf { it.isNotEmpty() } ?: "ALL"
        val switchInfo = SdkManager.loadSwitchInfo(context)
        return ServerConfigChecker.isEnabled(
            scopedTable = switchInfo.featureFlags,
            scopeKey = scopeKey,
            fallback = switchInfo.watchdog,
        )
    }

    private fun openChannel(activity: Activity, channel: String) {
        // Any name other than taptap or platpoint, unknown ones included, goes to Google Play.
        when (channel) {
            "taptap" -> {
                payWithTapTap(activity)
            }
            "platpoint" -> {
                QueryPointPresenter(true).queryPlatPoint(activity)
            }
            else -> {
                payWithGooglePlay(activity)
            }
        }
    }

    /**
     * Stores the info and listener before validating so the listener can receive the failure code;
     * success is only returned, not reported here.
     */
    private fun validateAndNotify(payInfo: PayInfo, listener: PayResultListener?): Int {
        currentPayInfo = payInfo
        payResultListener = listener

        val result = validatePayInfo(payInfo)
        if (result != 200) {
            payResultListener?.onPayResult(result)
        }

        return result
    }

    /**
     * 创建平台订单
     */
    fun createOrder(activity: Activity, type: Int, back: OrderCallBack?) {
        val userInfo = LoginManager.userInfo
        val paymentInfo = currentPayInfo
        // Without a logged-in user or a pending payment, the session is treated as expired instead
        // of creating an order.
        if (userInfo != null && null != paymentInfo) {

            // The currency name is written back into the shared payment info before the order is
            // built.
            paymentInfo.currencyName =
                ServerConfigChecker.getCurrencyName(activity, paymentInfo, SdkManager.configInfo)
            val userIdStr = userInfo.phoneNumber
            val loginName = userInfo.loginName
            // Both ids are parsed as Long below; if either is empty the method returns without
            // calling back, so the callback never fires.
            if (userIdStr.isNullOrEmpty() || loginName.isNullOrEmpty()) {
                return
            }
            // The login name becomes the payment uid, which reportStartPurchase later reports.
            paymentInfo.uid = loginName
            Logger.infoArgs(TAG, "cop|pid|", paymentInfo.productId)
            OrderService().createPlatOrder(type, userInfo.status.toString(),activity, userIdStr.toLong(), loginName.toLong(),paymentInfo, back,null,"")
        } else {
            handleLoginExpired(activity)
        }
    }

    /**
     * The listener gets 2110 after the user is cleared and auto-login is disabled, and logout runs
     * last, so a later start does not log in automatically.
     */
    fun handleLoginExpired(context: Activity) {
        // 获取信息失败，提示用户重登
        ToastUtils.showToast(context, RUtil.getString(context, "string_token_error_login_agin_tips_toast"))
        LoginManager.userInfo = null
        PreferenceCache.putBoolean(SdkConfig.autoLoginKey, false)
        PreferenceCache.putBoolean(SdkConfig.logoutKey, true)
        payResultListener?.onPayResult(2110)

        CALVERO.getInstance().logout(context, "")
    }

    /**
     * 在应用启动时调用此方法初始化支付服务。
     */
    fun initPayInLaunch(context: Context) {
        val channelType = CALVERO.getInstance().channelName
        // Billing listeners are registered only for the googleplay and website channel builds;
        // other builds skip this.
        if (channelType == "googleplay" || channelType == "website") {
            Logger.info(TAG, "initPayInLaunch...")
            BasePayService.getInstance().registerListeners(context)
        }
    }

    /**
     * Reads the gated flags under the global "ALL" scope, with reportEnabled passed as the
     * fallback.
     */
    fun isChannelEnabled(context: Context): Boolean {
        val switchInfo = SdkManager.loadSwitchInfo(context)
        return ServerConfigChecker.isEnabled(
            scopedTable = switchInfo.gatedFlags,
            scopeKey = "ALL",
            fallback = switchInfo.reportEnabled
        )
    }

    fun reportStartPurchase(context: Context, info: PayInfo?) {
        // A missing or non-numeric balance is reported as 0.0. On the points path this field is
        // filled by PlatPointPayHelper.calcPointAmount.
        val balance = info?.virtualCurrencyBalance?.toDoubleOrNull()  ?: 0.0
        val currency =
            ServerConfigChecker.getCurrencyName(context, info, SdkManager.configInfo)
        // The channel is always reported as googleplay, whatever path was taken.
        FunChannelIml.logStartPurchase(info?.platTradeNo, info?.uid, info?.totalAmount ?: 0.0, currency, balance, "googleplay")
    }

    /**
     * 支付结果回调
     */
    fun notifyPayFinalResult(context: Activity, resultCode: Int) {
        Logger.info(TAG, "notifyPayFinalResult:$resultCode")
        // The listener is told first; account binding then runs only for code 200, when binding is
        // allowed and the server flag is on.
        payResultListener?.onPayResult(resultCode)

        if (needsLoginRefresh(context, resultCode)) {
            LoginManager.bindAccount(context)
        }
    }

    fun resetIap() {
        GooglePayBilling.release()
    }

    /**
     * 统一支付入口，负责执行登录校验、前置校验并按支付渠道拉起对应的支付流程。
     */
    fun pay(activity: Activity, payInfo: PayInfo, listener: PayResultListener?) {
        // No user means an expired session: handleLoginExpired reports 2110 and logs out before
        // any validation.
        if (LoginManager.userInfo == null) {
            ToastUtils.showToast(activity, RUtil.getString(activity, "string_check_no_login"))
            handleLoginExpired(activity)
            return
        }

        currentPayInfo = payInfo
        payResultListener = listener

        // On failure the listener has already received the error code, so returning is enough.
        val result = validateAndNotify(payInfo, listener)
        if (result != 200) return

        startPay(activity, payInfo, listener)
    }

    fun payWithGooglePlay(activity: Activity) {
        // Requires the Play Store app to be launchable; otherwise only a toast is shown and the
        // listener gets no result.
        if (ApkUtils.hasLaunchableActivity(activity, "com.android.vending")) {
            ApkUtils.startTargetActivity(activity, PayGooglePayActivity::class.java)
            // When reached from the chooser screen, that screen is closed once the purchase screen
            // starts.
            if (activity is ChoosePayActivity) activity.finish()
        } else {
            ToastUtils.showToast(activity, RUtil.getString(activity, "string_install_gg_toast"))
        }
    }

    /**
     * 使用 TapTap 平台发起支付
     */
    fun payWithTapTap(activity: Activity) {
        TapPayMgr.pay(activity, payCallBack)
    }

    /**
     * 查询商品详情，结果通过回调返回。
     */
    fun querySkuDetails(activity: Activity, skuId: List<String>, str: String?, type: String?,callback: SkuDetailCallback?) {
        Logger.info(TAG, "querySkuDetails...")

        val channel = resolveChannels(activity, type)?.split(",") ?: emptyList()

        // TapTap is used only when it is the sole configured channel; any mix goes to Google Play
        // billing.
        if (channel.size==1&&channel[0] == "taptap") {
            TapPayMgr.querySkuDetails(activity, skuId, callback)
        } else {
            // Registers billing listeners here so the query works even when initPayInLaunch did
            // not register them or resetIap released billing.
            if(!GooglePayBilling.isInitialized()){
                BasePayService.getInstance().registerListeners(activity)
            }
            PayService.querySkuDetails(activity, skuId, str, callback)
        }
    }
}
