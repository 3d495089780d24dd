/*
 * Wraps the TapTap payment SDK in a lazily created singleton. The constructor reads the client id
 * and token from PlatInfo and sets up TapTapSdk and a TapPayment client only when both are
 * non-empty; otherwise mTapPayment stays null and each public entry point logs and returns early.
 * Sku queries turn ids into in-app product params and report through ISkuDetailCallback, and
 * getSkuDetailFromTap maps the SDK's ProductDetails into SkuDetailsInfo. startTapTapPay launches
 * billing on the UI thread and sends the response code through handelTapTapPay to toasts and
 * PayCallBack, where ITEM_ALREADY_OWNED hands unfinished purchases to TapPayModel instead.
 */
package com.calvero.client.`fun`.taptap.inner

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.calvero.client.api.callback.PayCallBack
import com.calvero.client.api.config.ParamKey
import com.calvero.client.api.entity.SkuDetailsInfo
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.api.utils.RUtil
import com.calvero.common.ui.ToastUtils
import com.calvero.common.utils.NtLog
import com.taptap.payment.api.BillingFlowParams
import com.taptap.payment.api.QueryProductDetailsParams
import com.taptap.payment.api.TapPayment
import com.taptap.payment.api.bean.ProductDetails
import com.taptap.payment.api.bean.TapPaymentResponseCode
import com.taptap.sdk.core.TapTapSdk
import com.taptap.sdk.core.TapTapSdkOptions

/**
 * 真正与Tap内购sdk交互类
 */
class TapPaymentImpl private constructor(context: Context) {

    /**
     * Stays null when the Tap config is missing, and every public method checks it before use.
     */
    private var mTapPayment: TapPayment? = null

    /**
     * Runs once per process because only getInstance calls the private constructor. The context
     * passed to the first getInstance call is the one used here, and contexts passed to later
     * calls are ignored.
     */
    init {
        // 获取 Client ID 和 Client Token
        val clientId = PlatInfo.getValue(ParamKey.CONFIG_KEY_TAP_CLIENT_ID)
        val clientToken = PlatInfo.getValue(ParamKey.CONFIG_KEY_TAP_CLIENT_TOKEN)

        // 检查配置是否为空
        if (clientId.isNotEmpty() && clientToken.isNotEmpty()) {
            // 初始化 TapTap SDK
            TapTapSdk.init(
                context,
                TapTapSdkOptions(
                    clientId,
                    clientToken,
                    1,
                    "",
                    "",
                    false,
                    false,
                    null,
                    null,
                    PlatInfo.isDebug
                )
            )
            // Built in the same branch right after TapTapSdk.init, so a non-null client means the
            // SDK init call was made with the same id and token.
            mTapPayment = TapPayment.newBuilder(context)
                .setClientId(clientId)
                .setClientToken(clientToken)
                .build()
        } else {
            // Nothing retries this, so the singleton keeps a null client and later calls end with
            // "init not ready".
            NtLog.error(TAG, "Tap params is empty!!!")
        }
    }

    companion object {
        private const val TAG = "[TapPaymentImpl]"

        /**
         * Volatile lets the unlocked read in getInstance see a fully built instance published by
         * another thread.
         */
        @Volatile
        private var mTapPaymentImpl: TapPaymentImpl? = null

        /**
         * Double-checked locking. If two threads both see null on the first read, only one builds
         * inside the lock. The second then finds the stored instance on the inner check and
         * returns that same object.
         */
        fun getInstance(context: Context): TapPaymentImpl {
            return mTapPaymentImpl ?: synchronized(this) {
                mTapPaymentImpl ?: TapPaymentImpl(context).also { mTapPaymentImpl = it }
            }
        }
    }

    /**
     * 获取 sku 信息
     *
     * @param skuIdList Tap 内购 sku 信息 List
     * @param callback 回调接口
     */
    fun getSkuDetailAsync(skuIdList: List<String>, callback: ISkuDetailCallback?) {
        // Code 300 is used for both the not-initialised case and the empty list, so callers cannot
        // tell them apart by code alone.
        if (mTapPayment == null) {
            NtLog.error(TAG, "init not ready.")
            // 回调失败，没有初始化tapTap支付
            callback?.onSkuFailed(300, "Not init.")
            return
        }

        // 判空输入参数
        if (skuIdList.isEmpty()) {
            NtLog.error(TAG, "The skuIdList is Empty!")
            // 回调失败skuId获取错误码
            callback?.onSkuFailed(300, "list is empty.")
            return
        }

        NtLog.info(TAG, "getSkuDetailAsync:Start to query sku details...")

        // One Product per id, all of type "inapp". Duplicate ids in skuIdList are passed on as
        // duplicate entries.
        val products = mutableListOf<QueryProductDetailsParams.Product>()

        // 一次查询多个商品
        val productList = skuIdList
        for (skuId in productList) {
            products.add(
                QueryProductDetailsParams.Product
                    .newBuilder()
                    .setProductId(skuId)
                    .setProductType("inapp")
                    .build()
            )
        }

        val queryProductDetailsParams = QueryProductDetailsParams
            .newBuilder()
            .setProductList(products)
            .build()

        // 查询商品信息
        mTapPayment?.queryProductDetailsAsync(queryProductDetailsParams) { queryProductDetailsResult, productDetailsList, _ ->

            val responseCode = queryProductDetailsResult?.responseCode

            // Both conditions must hold. An OK code that comes with a null list is treated as a
            // failure and goes to the else branch.
            if (responseCode == TapPaymentResponseCode.OK && productDetailsList != null) {
                NtLog.info(TAG, "Query sku details successful.${productDetailsList.size}")

                // 回调商品信息列表
                callback?.onSkuDetailList(productDetailsList)
            } else {
                val debugMessage = queryProductDetailsResult?.debugMessage
                NtLog.error(TAG, "Query sku details error: $responseCode,the reason is:$debugMessage")

                // 回调失败skuId获取错误码
                if (responseCode != null) {
                    // Passes the SDK's numeric code and debug message to the caller.
                    callback?.onSkuFailed(responseCode.value, queryProductDetailsResult.debugMessage)
                }
            }
        }
    }

    /**
     * android端字段解析转化
     *
     * @param productDetailsList
     * @return 返回传输层结构的商品信息列表
     */
    fun getSkuDetailFromTap(productDetailsList: List<ProductDetails>): MutableList<SkuDetailsInfo> {
        // Builds one SkuDetailsInfo per input item in the same order, so an empty input gives an
        // empty list.
        var skuDetailsInfoList = mutableListOf<SkuDetailsInfo>()
        for (sku in productDetailsList) {
            val skuDetailsInfo = SkuDetailsInfo()
            skuDetailsInfo.productId = sku.productId
            skuDetailsInfo.productName = sku.name
            skuDetailsInfo.skuType = sku.productType
            skuDetailsInfo.productDescription = sku.description

            // Products with no one-time purchase offer leave price, priceAmountMicros and
            // currencyCode unset on their SkuDetailsInfo.
            val offerDetails = sku.oneTimePurchaseOfferDetails
            if (offerDetails != null) {
                skuDetailsInfo.price = offerDetails.getFormatterPrice()
                skuDetailsInfo.priceAmountMicros = offerDetails.getPriceAmountMicros()
                skuDetailsInfo.currencyCode = offerDetails.getPriceCurrencyCode()
            }

            skuDetailsInfoList.add(skuDetailsInfo)
        }
        return skuDetailsInfoList
    }

    /**
     * 恢复异常订单
     * @param activity 上下文
     */
    fun queryPurchaseAndHandle(activity: Activity){

        // This path has no callback, so an uninitialised client only produces a log line.
        if (mTapPayment == null) {
            NtLog.error(TAG, "init not ready.")
            return
        }

        // Results are used only when the code is OK and the list is non-empty; other results are
        // dropped. Each purchase gets its own TapPayModel for server-side handling.
        mTapPayment?.queryUnfinishedPurchaseAsync() { purchaseResult, purchases ->

            if (purchaseResult.responseCode == TapPaymentResponseCode.OK && purchases?.isNotEmpty() == true) {
                for(purchase in purchases) {
                    TapPayModel().handleTapPayByServer(activity, purchase)
                }
            }
        }
    }

     /**
     * Tap内购入口
     *
     * @param activity 上下文
     * @param id userId
     * @param productDetails 商品信息：包含商品id等相关
     * @param callback 付款回调
     */
    fun startTapTapPay(activity: Activity, id: String?, productDetails: ProductDetails?, callback: PayCallBack?) {
        // These early returns never invoke PayCallBack, so the caller gets no result for them.
        if (mTapPayment == null) {
            NtLog.error(TAG, "init not ready.")
            return
        }

        // 判空输入参数
        if (productDetails == null) {
            NtLog.error(TAG, "The sku details is Empty!")
            return
        }

        NtLog.info(TAG, "startTapTapPay:Start to TapTap pay...")
        NtLog.info(TAG, "The sku is :${productDetails.productId}")

        NtLog.info(TAG, "id :", id.toString())

        val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .build()
        var builder = BillingFlowParams.newBuilder().setProductDetailsParams(productDetailsParams)
        // 设置想传递的 id 数据
        if (!TextUtils.isEmpty(id)) {
            builder.setObfuscatedAccountId(id!!)
        }
        var billingFlowParams = builder.build()

        // 拉起Tap内购弹框
        activity.runOnUiThread {
            // Only the response code is passed on, and the purchases list from the flow is not
            // read here.
            mTapPayment?.launchBillingFlow(activity, billingFlowParams) { taPurchaseResult, purchases ->
                var tapPayCode = taPurchaseResult.responseCode
                NtLog.info(TAG, "startTapTapPay $tapPayCode")
                handelTapTapPay(activity, tapPayCode, callback)
            }
        }
    }

    /**
     * Tap内购回调结果处理，支付成功，回调成功
     *
     * @param activity 上下文
     * @param tapPayCode Tap内购返回的状态码
     * @param back 回调函数
     */
    private fun handelTapTapPay(activity: Activity, tapPayCode: TapPaymentResponseCode, back: PayCallBack?) {
        // OK maps to success, USER_CANCELED to cancel, and the login errors and any other code to
        // failure. Every PayCallBack call passes null for both arguments.
        when (tapPayCode) {
            TapPaymentResponseCode.OK -> {
                ToastUtils.showLongToast(
                    activity, RUtil.getString(activity, "string_google_pay_success_toast")
                )
                back?.onPaySuccess(null, null)
            }

            TapPaymentResponseCode.USER_CANCELED -> {
                ToastUtils.showLongToast(
                    activity, RUtil.getString(activity, "string_google_pay_cancel")
                )
                back?.onPayCancel(null, null)
            }

            TapPaymentResponseCode.NOT_LOGIN, TapPaymentResponseCode.LOGIN_ERROR -> {
                ToastUtils.showLongToast(
                    activity, RUtil.getString(activity, "string_tap_login_error_tip_message")
                )
                back?.onPayFail(null, null)
            }

            // No PayCallBack method runs for this code. It starts recovery of unfinished purchases
            // instead.
            TapPaymentResponseCode.ITEM_ALREADY_OWNED -> {
                ToastUtils.showLongToast(
                    activity, RUtil.getString(activity, "string_google_pay_failed_own_toast")
                )

                queryPurchaseAndHandle(activity)
            }

            // 其他错误
            else -> {
                // The enum's string form is appended to the localized failure text.
                ToastUtils.showLongToast(
                    activity, RUtil.getString(activity, "string_google_pay_failed_toast") + tapPayCode
                )
                back?.onPayFail(null, null)
            }
        }
    }

}
