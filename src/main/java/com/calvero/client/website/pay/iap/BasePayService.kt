/*
 * Runs Google Play purchases for the app and reports each purchase to a server. startBilling makes
 * this object the connection listener of BillingImpl and connects. The init callback then reads
 * existing purchases and passes each through checkPurchase. checkPurchase picks a callback type
 * and hands off to handlePurchase and handlePurchaseByServer, which report the purchase and
 * consume it once the server replies. onPurchaseFailed and showConnectFailed turn billing response
 * codes into dialogs, toasts and numeric codes. The shared state is the singleton instance and
 * BillingImpl.connectListener, so startBilling must run before any connection callback can reach
 * this class.
 */
package com.calvero.client.website.pay.iap

import android.app.Activity
import android.content.Context
import app.pay.PayManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.calvero.client.api.utils.RUtil
import com.calvero.client.website.utils.UiUtil
import com.calvero.common.network.ApiResult
import com.calvero.common.utils.JsonUtils
import com.calvero.common.utils.NtsLogger
import com.calvero.common.ui.ToastUtils
import sdk.config.ApiPaths

open class BasePayService: IapCallback {

    companion object {
        @Volatile
        private var instance: BasePayService? = null

        fun getInstance(): BasePayService {
            // This is a double-checked lock: a non-null instance returns at once, otherwise the
            // check repeats under the companion lock, so getInstance creates at most one
            // BasePayService.
            return instance ?: synchronized(this) {
                val tempInstance = instance ?: BasePayService().also { instance = it }
                tempInstance
            }
        }

        const val TAG: String = "[BasePayService]"
    }

    fun startBilling(context: Context) {
        // The listener is set before initialize so that the connection result reaches this
        // object's init or onError.
        BillingImpl.connectListener = this
        BillingImpl.initialize(context)
    }

    override fun init(activity: Context) {
        // 连接成功后，主动查询历史订单并补单
        NtsLogger.infoWithTag(TAG, "onConnectSuccess,start to query history purchase.")
        val roleJson = PayManager.getRoleInfoJson()
        // With no role info uploaded, the purchase query is skipped entirely, and existing
        // purchases wait for a later init call.
        if (roleJson.isEmpty()) {
            NtsLogger.warnWithTag(TAG, "onConnectSuccess: skip purchase query before role info is uploaded.")
            return
        }

        BillingImpl
            .queryPurchases { purchases ->
                purchases.forEach {
                    NtsLogger.infoWithTag(TAG, "query purchase has list.")
                    // Every returned purchase is checked separately, using the context from the
                    // connection callback.
                    checkPurchase(activity, it)
                }
            }
    }

    override fun onError(responseCode: Int, debugMessage: String?) {
        NtsLogger.infoAll(TAG, "onConnectFailed...$responseCode", debugMessage)
    }

    fun showConnectFailed(context: Activity, responseCode: Int, debugMessage: String?) {
        NtsLogger.infoAll(TAG, "onConnectFailed...$responseCode", debugMessage)
        // Only BILLING_UNAVAILABLE shows the billing library's own debug message; every other code
        // shows the localized no-account tip.
        if (responseCode == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
            UiUtil.showAlertDialog(context, debugMessage)
        } else {
            UiUtil.showAlertDialog(context, RUtil.getString(context, "string_gp_no_account_tip_message"))
        }
    }

    fun checkPurchase(activity: Context, purchase: Purchase?) {
        purchase?.let {
            NtsLogger.infoWithTag(TAG, "start checkPurchase for history purchase.")
            // Only PURCHASED purchases are handled; any other state falls into the empty else
            // branch and is skipped.
            when (it.purchaseState) {
                Purchase.PurchaseState.PURCHASED -> {
                    val accountInfo = it.accountIdentifiers
                    NtsLogger.infoAll(TAG, "checkPurchase:purchaseState is PURCHASED", it.originalJson)
                    if (accountInfo != null) {
                        val accountId = accountInfo.obfuscatedProfileId
                        if (!accountId.isNullOrEmpty()) {
                            NtsLogger.infoWithTag(TAG, "checkPurchase:purchaseState is PURCHASED,can query obfuscatedProfileId.")
                            // The server chooses the callback type from the profile id. Its "type"
                            // field goes straight to handlePurchase, and a failed lookup leaves
                            // the purchase unreported and unconsumed.
                            OrderApi().getSupplementOrderType(activity, accountId) { result ->
                                when (result) {
                                    is ApiResult.Success -> {
                                        val type = JsonUtils.optInt(result.data, "type")
                                        handlePurchase(activity, type, it)
                                    }
                                    is ApiResult.Failure -> { /* 忽略错误 */ }
                                }
                            }
                        } else {
                            // With no profile id, no server lookup happens and the purchase is
                            // reported as type 1.
                            NtsLogger.warnWithTag(TAG, "checkPurchase:purchaseState is PURCHASED,NO obfuscatedProfileId.")
                            // 如果没有obfuscatedProfileId则进行补单
                            handlePurchase(activity, 1, it)
                        }
                    } else {
                        // accountInfo为null直接补单
                        NtsLogger.warnWithTag(TAG, "checkPurchase:purchaseState is PURCHASED,NO accountIdentifiers.")
                        // A missing accountIdentifiers object gets the same treatment as a missing
                        // profile id: type 1, with no lookup.
                        handlePurchase(activity, 1, it)
                    }

                }
                else -> {

                }
            }
        }
    }

    /**
     * A null purchase is logged and dropped without calling either callback.
     */
    fun handlePurchaseByServer(activity: Context, url: String, purchase: Purchase?, requestSuccess: ((originalJson: Purchase)->Unit), requestFailed: ((code: Int, originalJson: Purchase)->Unit)){
        if (purchase == null) {
            NtsLogger.errorWithTag(TAG, "handlePurchaseByServer: The Purchase is null!")
            return
        }
        NtsLogger.infoWithTag(TAG, "start handlePurchaseByServer.")
        // 服务端发货成功后再消费掉商品
        val orderApi = OrderApi()
        // The purchase is consumed only after the server answers, so a failed report leaves it
        // unconsumed for a later query to pick up.
        orderApi.reportPurchase(activity, url, purchase) { result ->
            when (result) {
                is ApiResult.Success -> {
                    // 订单发货成功,消耗商品
                    BillingImpl.consumePurchase(purchase)

                    requestSuccess(purchase)
                }

                is ApiResult.Failure -> {
                    // 订单发货失败
                    NtsLogger.errorWithTag(TAG, "server verify error.")
                    when(result.errorCode){
                        // Error codes 4015 and 5000 consume the purchase just as success does;
                        // every other failure code leaves it unconsumed.
                        4015,5000->{
                            BillingImpl.consumePurchase(purchase)
                        }
                        else->{

                        }
                    }
                    // requestFailed runs for every failure, including the two codes that still
                    // consumed the purchase.
                    requestFailed(result.errorCode, purchase)
                }
            }
        }
    }

    // type: 1 购买订单回调, 2 补单回调
    fun handlePurchase(activity: Context, type: Int, purchase: Purchase?) {
        // The type picks the server path: 1 gives the trade callback path, 2 gives the supplement
        // path, and any other value gives an empty string. Both callbacks are no-ops, so the
        // outcome is only logged.
        handlePurchaseByServer(activity,
            when (type) {
                1 -> {
                    ApiPaths.getTradeCallbackPath(8)
                }
                2 -> {
                    ApiPaths.getSupplementCallbackPath(8)
                }
                else ->{
                    ""
                }
            }, purchase, {}, { _, _ -> })
    }

    /**
     * Each billing response code maps to a toast and a caller code: USER_CANCELED gives 2100,
     * SERVICE_UNAVAILABLE gives 2020, ITEM_UNAVAILABLE gives 2060. FEATURE_NOT_SUPPORTED and any
     * unlisted code both give 2000.
     */
    fun onPurchaseFailed(activity: Activity, responseCode: Int, debugMessage: String, queryPurchaseResponseCode: Int, requestFailed: ((code: Int) -> Unit)){
        NtsLogger.errorAll(TAG,"onPurchaseFailed: purchase error:$responseCode", "the reason is: $debugMessage")
        when (responseCode) {
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                ToastUtils.showToast(activity, "Please update PlayStore app.$responseCode")
                requestFailed(2000)
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                // FAILED：用户取消
                NtsLogger.warnWithTag(TAG, "onPurchasesUpdated: user cancel the purchase!")
                ToastUtils.showToast(activity, RUtil.getString(activity, "string_google_pay_cancel"))
                requestFailed(2100)
            }
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> {
                ToastUtils.showToast(activity, RUtil.getString(activity, "string_google_pay_failed_own_toast"))
                requestFailed(2020)
            }
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> {
                ToastUtils.showToast(activity, RUtil.getString(activity, "string_google_game_login_failed_only_one_account_tips_toast"))
                requestFailed(2060)
            }
            else -> {
                // Only this fallback toast shows queryPurchaseResponseCode. The localized text is
                // followed by both codes with two spaces between them, so codes 6 and 0 give "...6
                // 0".
                ToastUtils.showToast(activity, RUtil.getString(activity, "string_google_pay_failed_toast") + "$responseCode" + "  " + "$queryPurchaseResponseCode")

                requestFailed(2000)
            }
        }
    }

}
