/*
 * Holds the state of one payment at a time in a process-wide singleton and routes it to a payment
 * channel. pay() checks that a user is logged in and validates the PayInfo. beginPay() then stores
 * it, and resolvePayTypes() picks the channel list: several channels open a chooser activity, and
 * a single one goes straight to point, TapTap or Google Pay. Results go back through the stored
 * PayResultListener via checkPayInfo, handleLoginExpired or notifyPayResult, so only the listener
 * from the latest call hears them. The channel list is cached in payTypes and recomputed only
 * while that cache is empty.
 */
package app.pay

import android.app.Activity
import android.content.Context
import com.calvero.client.api.CALVERO
import com.calvero.client.api.callback.PayCallBack
import com.calvero.client.api.callback.SkuDetailCallback
import com.calvero.client.api.entity.PayInfo
import com.calvero.client.api.utils.RUtil
import com.calvero.client.core.service.OrderCallBack
import com.calvero.client.core.service.OrderService
import com.calvero.client.core.service.PayInfoCacheManager
import com.calvero.client.website.pay.iap.BasePayService
import com.calvero.client.website.pay.iap.BillingImpl
import com.calvero.client.website.pay.iap.PayGooglePayActivity
import com.calvero.client.website.pay.iap.PayService
import com.calvero.client.website.pay.presenter.QueryPointPresenter
import com.calvero.client.website.pay.tappayment.TapPayMgr
import com.calvero.client.website.pay.view.ChoosePayActivity
import com.calvero.client.website.sdk.SdkManager
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.utils.PreferenceCache
import com.calvero.client.website.utils.SdkConstants
import com.calvero.common.ui.ToastUtils
import com.calvero.common.utils.ApkUtils
import com.calvero.common.utils.NtsLogger
import app.params.PayHelper
import contract.PayContract
import pay.PayResultListener
import pay.PriceInfo

object PayManager {

    const val TAG = "[PayManager]"

    /**
     * Comma-separated channel names; null or empty means resolvePayTypes must compute them again.
     */
    private var payTypes: String? = ""
    private var payInfo: PayInfo? = null
    private var payExtra: String = ""
    private var payCallback: PriceInfo? = null
    private var resultListener: PayResultListener? = null
    private var isPaying = false
    private var roleInfoJson = ""
    /**
     * Split form of payTypes, refreshed only when resolvePayTypes recomputes the cache.
     */
    var channelList: List<String> = ArrayList()
    var payCallBack: PayCallBack? = null

    fun setResultListener(resultListener: PayResultListener?) {
        this.resultListener = resultListener
    }

    fun setPayInfo(payInfo: PayInfo?) {
        this.payInfo = payInfo
    }

    fun setPayCallback(payCallback: PriceInfo?) {
        this.payCallback = payCallback
    }

    fun setPayExtra(payExtra: String) {
        this.payExtra = payExtra
    }

    fun setPaying(paying: Boolean) {
        isPaying = paying
    }

    fun setPayTypes(payTypes: String?) {
        this.payTypes = payTypes
    }

    /**
     * Returns 8010 for a null info or an empty serverId, roleId or productId, checked in that
     * order, and 200 when all are present; it only logs, and checkPayInfo is what tells the
     * listener.
     */
    fun validatePayInfo(info: PayInfo?): Int {
        if (info == null) {
            NtsLogger.errorWithTag(TAG, "payInfo is null.")
            return 8010
        }
        val productId = info.productId
        val roleId = info.roleId
        val serverId = info.serverId
        if (serverId.isNullOrEmpty()) {
            NtsLogger.errorWithTag(TAG, "The goods info or role info can't be empty.")
            return 8010
        }
        if (roleId.isNullOrEmpty()) {
            NtsLogger.errorWithTag(TAG, "The goods info or role info can't be empty.")
            return 8010
        }
        if (productId.isNullOrEmpty()) {
            NtsLogger.errorWithTag(TAG, "The goods info or role info can't be empty.")
            return 8010
        }
        return 200
    }

    fun startPayByChannel(activity: Activity, info: PayInfo) {
        val zoneId = info.zoneId
        val types = resolvePayTypes(activity, zoneId)
        // An empty config splits into one empty item and takes the else branch; "gp,taptap" gives
        // two items and opens the chooser with the raw string as its extra.
        val items = types?.split(",") ?: emptyList()
        if (items.size > 1) {
            ApkUtils.startActivityWithStringExtra(
                activity,
                ChoosePayActivity::class.java,
                "choosePayChannel",
                types
            )
        } else {
            // An empty name falls through to Google Pay in startPayByChannelName.
            startPayByChannelName(activity, items[0])
        }
    }

    fun beginPay(activity: Activity, payInfo: PayInfo, resultListener: PayResultListener?) {
        // Stored first so later steps, such as PlatPointPay through getPayInfo, read this payment.
        this.payInfo = payInfo
        this.resultListener = resultListener
        startPayByChannel(activity, payInfo)
    }

    fun clearOrders() {
        PayInfoCacheManager.cleanExpiredCache()
    }

    fun resetRoleInfo() {
        roleInfoJson = ""
    }

    /**
     * Needs a logged-in user, otherwise the login-expired path runs; a missing payInfo or an empty
     * phoneNumber or loginName ends the call with no order and no listener callback.
     */
    fun createOrder(context: Activity, loginType: Int, back: OrderCallBack?) {
        val userInfo = LoginManager.userInfo

        if (userInfo == null) {
            handleLoginExpired(context)
            return
        }
        val info = payInfo
        if (info == null) {
            NtsLogger.errorWithTag(TAG, "mPayInfo is empty!")
            return
        }
        // The resolved currency is written onto the stored PayInfo, so it travels with the order.
        info.currencyName =
            PayHelper.resolveCurrency(context, info, SdkManager.configInfo)
        val accountID = userInfo.phoneNumber
        val uID = userInfo.loginName
        if (accountID.isNullOrEmpty()) {
            return
        }
        if (uID.isNullOrEmpty()) {
            return
        }
        info.uid = uID
        NtsLogger.infoAll(TAG, "cop|pid|", info.productId)
        // Both ids must be decimal numbers, since toLong throws NumberFormatException on anything
        // else.
        OrderService().createOrder(
            loginType,
            userInfo.loginType.toString(),
            context,
            accountID.toLong(),
            uID.toLong(),
            info,
            back,
            null,
            ""
        )
    }

    fun getRoleInfoJson(): String {
        return roleInfoJson
    }

    fun getResultListener(): PayResultListener? {
        return resultListener
    }

    fun getPayInfo(): PayInfo? {
        return payInfo
    }

    fun getPayCallback(): PriceInfo? {
        return payCallback
    }

    /**
     * Only a call made while the cache is empty uses gameId; later calls return the cached string
     * for any gameId. A null config stores an empty string, so the next call computes it again.
     */
    fun resolvePayTypes(activity: Activity, gameId: String?): String? {
        // 计算支付通道
        if (this.payTypes.isNullOrEmpty()) {
            val sdkInfo = SdkManager.loadSwitchInfo(activity)
            val channelSwitches = sdkInfo.labels
            val switchMode = sdkInfo.switchMode
            val stringConfig =
                PayHelper.getStringConfig(channelSwitches, gameId, switchMode)
            NtsLogger.infoAll(TAG, "pay|type:", stringConfig)
            this.payTypes = stringConfig ?: ""

            // 格式化成通道列表
            this.channelList = stringConfig?.split(",") ?: emptyList()
        }
        return this.payTypes
    }

    fun getPayExtra(): String {
        return payExtra
    }

    fun getPayTypes(): String? {
        return payTypes
    }


    /**
     * Clears the stored user, turns off auto-login, sets the logout flag, reports 2110 to the
     * listener and then logs out; pay() and createOrder() both end here when no user is logged in.
     */
    fun handleLoginExpired(context: Activity) {
        ToastUtils.showToast(
            context,
            RUtil.getString(context, "string_token_error_login_agin_tips_toast")
        )
        LoginManager.userInfo = null
        val sp = PreferenceCache
        sp.putBoolean(SdkConstants.autoLoginKey, false)
        sp.putBoolean(SdkConstants.logoutKey, true)

        resultListener?.onPayResult(2110)

        // 调用注销
        CALVERO.instance.logout(context, "")
    }

    /**
     * Reads the switch under the "ALL" key, passing logOpen along to PayHelper.getBooleanConfig.
     */
    fun isPayEnabled(context: Context): Boolean {
        val info = SdkManager.loadSwitchInfo(context)
        val channelSwitches = info.channelSwitches
        val logOpen = info.logOpen
        return PayHelper.getBooleanConfig(channelSwitches, "ALL", logOpen)
    }

    /**
     * True only for a 200 result when login upgrade is allowed and PayHelper.getBooleanConfig
     * returns true for the payment's zone, or for "ALL" when that zone is empty or no payInfo is
     * stored.
     */
    fun isLoginRefreshNeeded(context: Context, payFinalResult: Int): Boolean {
        if (payFinalResult != 200) {
            return false
        }
        if (!LoginManager.isUpgradeAllowed()) {
            return false
        }
        var zoneId = payInfo?.zoneId
        if (zoneId.isNullOrEmpty()) {
            zoneId = "ALL"
        }

        val sdkInfo = SdkManager.loadSwitchInfo(context)
        val gateSwitches = sdkInfo.gateSwitches
        val loginOpen = sdkInfo.loginOpen
        return PayHelper.getBooleanConfig(gateSwitches, zoneId, loginOpen)
    }

    fun isPaying(): Boolean {
        return isPaying
    }

    /**
     * gp支付结束
     *
     * @param payFinalResult 支付结果
     */
    fun notifyPayResult(context: Activity, payFinalResult: Int) {
        NtsLogger.infoWithTag(TAG, "notifyPayFinalResult:$payFinalResult")
        // The listener is told before any account binding starts.
        resultListener?.onPayResult(payFinalResult)

        if (this.isLoginRefreshNeeded(context, payFinalResult)) {
            LoginManager.bindAccount(context)
        }
    }

    fun restorePendingPurchases() {
        BillingImpl.release()
    }

    fun onRoleInfoUploaded(context: Context, roleInfoJson: String) {
        // Role info is stored before billing starts.
        this.roleInfoJson = roleInfoJson
        // 初始化google pay
        NtsLogger.infoWithTag(TAG, "onRoleInfoUploaded: init Google pay.")
        BasePayService.getInstance().startBilling(context)
    }

    /**
     * Names must match exactly; any other value, including null or an empty string, goes to Google
     * Pay.
     */
    fun startPayByChannelName(activity: Activity, channelName: String?) {
        if (channelName == "platpoint") {
            QueryPointPresenter<PayContract.View?, PointPreRequest?>(true)
                .queryPlatPoint(activity)
        } else if (channelName == "taptap") {
            startTapTapPay(activity)
        } else {
            startGooglePay(activity)
        }
    }

    fun pay(activity: Activity, payInfo: PayInfo, resultListener: PayResultListener?) {
        this.payInfo = payInfo
        // The listener is replaced before the login check, so a 2110 from handleLoginExpired
        // reaches this call's listener.
        this.resultListener = resultListener
        // 当前处于未登录的状态
        if (LoginManager.userInfo == null) {
            NtsLogger.errorWithTag(TAG, "user info is empty!")
            handleLoginExpired(activity)
            return
        }
        // 检查支付信息
        val resultCode = checkPayInfo(payInfo, resultListener)
        // On failure checkPayInfo has already reported the code to the listener.
        if (resultCode != 200) {
            return
        }
        // 创建订单并且调起支付
        this.beginPay(activity, payInfo, resultListener)
    }

    fun startGooglePay(activity: Activity) {
        // 检测是否安装谷歌商店
        if (ApkUtils.hasLaunchableActivity(activity, "com.android.vending")) {
            ApkUtils.startTargetActivity(
                activity, PayGooglePayActivity::class.java
            )
            // Closes the chooser only when the call came from it, so a direct single-channel start
            // leaves the calling activity open.
            if (activity is ChoosePayActivity<*>) {
                activity.finish()
            }
        } else {
            ToastUtils.showToast(
                activity,
                RUtil.getString(
                    activity,
                    "string_install_gg_toast"
                )
            )
        }
    }


    fun startTapTapPay(activity: Activity) {
        TapPayMgr.pay(activity, payCallBack)
    }

    /**
     * Overwrites the stored payInfo and listener even when validation fails, and reports any
     * non-200 code to that listener.
     */
    fun checkPayInfo(payInfo: PayInfo?, resultListener: PayResultListener?): Int {
        this.payInfo = payInfo
        this.resultListener = resultListener
        // 校验支付信息
        val resultCode = validatePayInfo(payInfo)
        if (resultCode != 200) {
            this.resultListener?.onPayResult(resultCode)
        }
        return resultCode
    }

    fun querySkuDetails(
        activity: Activity, productIds: List<String>,
        productType: String?, zoneId: String?,
        callback: SkuDetailCallback?
    ) {
        val types = resolvePayTypes(activity, zoneId)
        val items = types?.split(",") ?: emptyList()
        // Only a channel list that is exactly "taptap" queries TapTap; a mix such as "taptap,gp"
        // uses Google billing.
        if (items.size == 1 && items[0] == "taptap") {
            TapPayMgr.querySkuDetails(activity, productIds, callback)
        } else {
            // Billing is started first when BillingImpl reports it is not ready.
            if (!BillingImpl.isReady) {
                BasePayService.getInstance()
                    .startBilling(activity)
            }
            PayService
                .querySkuDetails(activity, productIds, productType, callback)
        }
    }
}
