/*
 * Runs one Google Play in-app purchase. onCreate asks PayManager for a platform order, and the
 * result handler caches the PayInfo under its trade number and registers this activity as
 * BillingImpl's purchase and connection listener. init hands the stored PayInfo to
 * PayService.startBuy. Failures go to BasePayService, whose callback finishes the activity. A
 * success is matched against the cached PayInfo before Google and Firebase reporting, and it is
 * then always sent to the server.
 */
package com.calvero.client.website.pay.iap

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import com.android.billingclient.api.Purchase
import com.calvero.client.api.entity.PayInfo
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.api.utils.RUtil
import com.calvero.client.core.service.OrderService
import com.calvero.client.core.service.PayInfoCacheManager
import com.calvero.client.inner.FunChannelIml
import com.calvero.client.ui.utils.LoadingUtils
import com.calvero.client.website.sdk.activity.BaseActivity
import com.calvero.client.website.utils.ErrorMessageMapper
import com.calvero.common.network.ApiResult
import com.calvero.common.utils.JsonUtils
import com.calvero.common.utils.NtsLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import model.PayResult
import app.pay.PayManager
import com.calvero.common.ui.ToastUtils
import ui.textrepair.TextRepairManager

class PayGooglePayActivity : BaseActivity(), IapCallback, PurchaseUpdateListener {

    /**
     * Owned by this activity and cancelled in onDestroy, so coroutines started in it, such as the
     * start-purchase log, stop with the activity.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    // 处理购买取消,购买失败
    override fun onPurchaseFailed(responseCode: Int, message: String, resultCode: Int) {
        // BasePayService turns the failure into a result code; 2020 is not forwarded to the result
        // listener, but every code finishes the activity.
        BasePayService.getInstance().onPurchaseFailed(this, responseCode, message, resultCode) { code ->
            if (code != 2020) {
                PayManager.getResultListener()?.onPayResult(code)
            }
            finish()
        }
    }

    override fun onError(responseCode: Int, message: String?) {
        BasePayService.getInstance().showConnectFailed(this, responseCode, message)
    }

    override fun handleBack() {
        finish()
    }

    override fun init(context: Context) {
        BasePayService.getInstance().init(context)
        // With the pay switch on, init continues only while the paying flag set in
        // handleCreateOrderResult is still true; startBuy clears it, so a later init returns
        // early. With the switch off the check is skipped.
        if (PayManager.isPayEnabled(this)) {
            if (!PayManager.isPaying()) {
                NtsLogger.infoWithTag(TAG, "Can not start gp pay!")
                return
            }
        }
        // A failure before the purchase flow starts is treated as a purchase failure with an empty
        // message and result code 0, which ends the activity.
        PayService.startBuy(PayManager.getPayInfo(), this,
            requestFailed = {
                code -> onPurchaseFailed(code, "", 0)
            })
    }

    override fun onPurchaseSuccess(purchase: Purchase?) {
        // 支付Activity收到购买成功回调后统一上报订单与Firebase事件。
        // 这里不直接相信“当前最近一次payInfo”，而是优先按 purchase 里的 orderId 反查缓存。
        NtsLogger.infoWithTag(TAG,"onPurchaseSuccess...")
        val orderId = extractOrderIdFromPurchase(purchase)
        // A null result skips only the Google and Firebase reporting; the server call below still
        // runs for every purchase, including a null one.
        val payInfo = findMatchingPayInfo(purchase, orderId)
        if (payInfo != null) {
            FunChannelIml.logGooglePurchase(orderId, payInfo)
            // 成功上报谷歌后，再判断是否需要上报Firebase
            filterOrderToFirebase(orderId, payInfo)
        } else {
            NtsLogger.infoWithTag(TAG, "onPurchaseSuccess: skip report for unbound purchase.")
        }
        PayService.handlePurchaseByServer(this, purchase)
    }

    /**
     * Returns an empty string when the purchase, its account identifiers or the profile id is
     * null, which findMatchingPayInfo and filterOrderToFirebase treat as a case of their own.
     */
    private fun extractOrderIdFromPurchase(purchase: Purchase?): String {
        val accountIdentifiers = purchase?.accountIdentifiers
        val orderId =
            accountIdentifiers?.obfuscatedProfileId ?: ""
        NtsLogger.infoWithTag("[PayGooglePayActivity]", "extractOrderIdFromPurchase: $orderId")
        return orderId
    }

    /**
     * Decides whether to send the Firebase purchase event; every branch except the proxy one logs
     * it, each with its own reason label.
     */
    private fun filterOrderToFirebase(orderId: String, payInfo: PayInfo) {
        // appId 为 1011 时上报所有订单
        if (PlatInfo.appId == "1011") {
            FunChannelIml.logGooglePurchaseToFirebase(orderId, "normal order", payInfo)
            return
        }
        if (orderId.isEmpty()) {
            FunChannelIml.logGooglePurchaseToFirebase("", "params is empty", payInfo)
            return
        }
        // checkOrder answers through the callback, and on success the proxyStatus flag in the
        // response data chooses the branch.
        val api = OrderApi()
        api.checkOrder(this, orderId) { result ->
            when (result) {
                is ApiResult.Success -> {
                    val isProxy = JsonUtils.getBoolean(result.data, "proxyStatus")
                    NtsLogger.infoWithTag(TAG, "isProxy = $isProxy")
                    // A proxy order is not sent to Firebase and its cached PayInfo is dropped;
                    // non-proxy orders and failed checks leave the cache entry in place.
                    if (!isProxy) {
                        FunChannelIml.logGooglePurchaseToFirebase(orderId, "normal order", payInfo)
                    } else {
                        // 在上报谷歌成功后先删除
                        PayInfoCacheManager.removePayInfo(orderId)
                    }
                }

                is ApiResult.Failure -> {
                    FunChannelIml.logGooglePurchaseToFirebase(orderId, "server error", payInfo)
                }
            }
        }
    }

    /**
     * Tries the PayInfo cached under the order id first, and otherwise PayManager's current
     * PayInfo; either is accepted only if isPayInfoMatching passes. Every rejection, and the
     * fallback to the current PayInfo, is reported through reportOrder.
     */
    private fun findMatchingPayInfo(purchase: Purchase?, orderId: String): PayInfo? {
        if (purchase == null) {
            reportOrder("purchase is null, skip purchase report", orderId, null, null)
            return null
        }
        if (orderId.isEmpty()) {
            reportOrder(
                "orderId is empty, skip purchase report",
                orderId,
                purchase,
                PayManager.getPayInfo()
            )
            return null
        }

        // A cached entry that fails to match returns null at once, without trying the current
        // PayInfo.
        val cachedPayInfo = PayInfoCacheManager.getPayInfo(orderId)
        if (cachedPayInfo != null) {
            return if (isPayInfoMatching(cachedPayInfo, purchase, orderId)) {
                cachedPayInfo
            } else {
                reportOrder(
                    "cached payInfo does not match purchase, skip purchase report",
                    orderId,
                    purchase,
                    cachedPayInfo
                )
                null
            }
        }

        val currentPayInfo = PayManager.getPayInfo()
        return if (isPayInfoMatching(currentPayInfo, purchase, orderId)) {
            reportOrder(
                "payInfo cache is missing, use current payInfo",
                orderId,
                purchase,
                currentPayInfo
            )
            currentPayInfo
        } else {
            reportOrder(
                "payInfo cache is missing and current payInfo does not match, skip purchase report",
                orderId,
                purchase,
                currentPayInfo
            )
            null
        }
    }

    /**
     * Example: orderId "A1", a payInfo with platTradeNo "A1" and productId "p1", and purchase
     * products ["p1","p2"] give true. A null payInfo or an empty productId gives false.
     */
    private fun isPayInfoMatching(payInfo: PayInfo?, purchase: Purchase, orderId: String): Boolean {
        val productId = payInfo?.productId
        val matchOrderId = payInfo?.platTradeNo == orderId
        val matchProductId = !productId.isNullOrEmpty() && productId in purchase.products
        return matchOrderId && matchProductId
    }

    /**
     * Logs a warning and sends the reason to OrderService with a summary of the purchase products
     * and the PayInfo ids; null purchase or PayInfo fields become empty strings.
     */
    private fun reportOrder(detail: String, orderId: String, purchase: Purchase?, payInfo: PayInfo?) {
        val purchaseProducts = purchase?.products?.joinToString(",").orEmpty()
        val payInfoOrderId = payInfo?.platTradeNo.orEmpty()
        val payInfoProductId = payInfo?.productId.orEmpty()
        val fullDetail =
            "purchaseProducts=$purchaseProducts,payInfoOrderId=$payInfoOrderId,payInfoProductId=$payInfoProductId"
        NtsLogger.warnWithTag(
            TAG,
            "$detail, orderId=$orderId, $fullDetail"
        )
        OrderService().reportPurchaseIssue(this, detail, fullDetail, orderId)
    }

    /**
     * Called only from the success branch of handleCreateOrderResult, so billing is initialized
     * only after a platform order has been created.
     */
    private final fun registerBillingCallbacks() {
        // 外部回调监听
        BillingImpl.purchaseListener = this
        BillingImpl.connectListener = this
        BillingImpl.initialize(this)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        NtsLogger.infoWithTag(TAG, "onCreate:Start create order...")
        // 设置补单默认值为False
        PayService.isGoogleFix = false

        // 显示加载状态，并说明订单正在生成。
        LoadingUtils.showLoading(this)
        // The handler runs whether creation succeeds or fails, and it is where the loading
        // indicator is dismissed.
        PayManager.createOrder(this, 8) { payInfo, orderResult ->
            handleCreateOrderResult(this, payInfo, orderResult)
        }
    }

    companion object {
        private const val TAG = "[PayGooglePayActivity]"
        /**
         * Code 0 continues to billing, and -4 goes to PayManager.handleLoginExpired. Any other
         * code shows the mapped error message, notifies the pay result and finishes the activity.
         */
        private fun handleCreateOrderResult(
            activity: PayGooglePayActivity,
            payInfo: PayInfo,
            orderResult: PayResult
        ) {
            // 停掉加载状态 - 无论订单创建成功或失败都需要停掉
            LoadingUtils.dismiss(activity)
            val code = orderResult.code
            NtsLogger.infoWithTag(TAG, "Get create order result:" + code)
            if (code == -4) {
                PayManager.handleLoginExpired(activity)
                activity.finish()
            } else if (code != 0) {
                val message: String? = ErrorMessageMapper.getErrorMessage(
                    activity,
                    code
                )
                ToastUtils.showToast(activity, message)
                PayManager.notifyPayResult(activity, code)
                activity.finish()
            } else {
                NtsLogger.info("Created plat sdk order successfully, start to channel pay.")

                // The new trade number is written into PayManager's current PayInfo, and that
                // value, not the payInfo argument, becomes the cache key below.
                PayManager.getPayInfo()?.platTradeNo = orderResult.platTradeNo
                val isFix = PayManager.isPayEnabled(activity)
                if (isFix) {
                    PayManager.setPaying(true)
                    NtsLogger.infoWithTag(TAG, "Google fix switch is on.")
                }

                val orderId = PayManager.getPayInfo()?.platTradeNo
                NtsLogger.infoWithTag(TAG, "S|O|id:" + orderId)
                // Without a trade number nothing is cached, so findMatchingPayInfo can only fall
                // back to the current PayInfo.
                if (!orderId.isNullOrEmpty())  {
                    PayInfoCacheManager.savePayInfo(orderId, payInfo)
                }
                activity.scope.launch {
                    FunChannelIml.logStartPurchase(payInfo)
                }
                activity.registerBillingCallbacks()
            }
        }
    }

    // 处理已经拥有的情况
    override fun onPurchaseOwn(purchases: List<Purchase>) {
        NtsLogger.warnWithTag(TAG, "onPurchaseOwn...")
        // 玩家已拥有该商品
        ToastUtils.showToast(
            this,
            RUtil.getString(
                this,
                "string_google_pay_failed_own_toast"
            )
        )
        // Each already-owned purchase is sent to the server just like a new one, and each call
        // shows loading and may finish the activity.
        for (purchase in purchases) {
            PayService.handlePurchaseByServer(this, purchase)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    /**
     * Every resource lookup in this activity goes through TextRepairManager's wrapper.
     */
    override fun getResources(): Resources {
        val resources: Resources = super.getResources()
        return TextRepairManager.wrapResources(resources)
    }
}
