/*
 * Wraps one shared Play Billing client. initialize builds the client once, with this object as its
 * purchase listener, and starts a connection. The connection listener keeps the shared isReady
 * flag up to date and reports to billingConnectListener. Product-detail queries, the
 * owned-purchase query and the purchase flow return early until isReady is true. Query results go
 * to the callback passed in, while purchase-flow results arrive in onPurchasesUpdated and go to
 * purchaseListener. toSkuDetailsInfoList converts returned product details into the app's
 * SkuDetailsInfo model, and consumePurchase and release act on the same client.
 */
package com.calvero.client.website.pay.iap

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.calvero.client.api.entity.SkuDetailsInfo
import com.calvero.client.api.utils.RUtil
import com.calvero.common.utils.NtLog
import pay.PayManager

object GooglePayBilling : PurchasesUpdatedListener {

    private const val TAG = "[BillingImpl]"
    private val maxRetries = 3
    /**
     * Built by the first initialize call and reused after that; until then it is null, so every
     * call made through ?. does nothing.
     */
    private var billingClient: BillingClient? = null
    private val connectionCode: Int = 0
    /**
     * Shared readiness flag: set true when setup finishes and false on disconnect. Queries and the
     * purchase flow refuse to run while it is false.
     */
    private var isReady = false

    /**
     * Receives connection outcomes. The setter logs each non-null listener assigned; assigning
     * null clears it without logging.
     */
    var billingConnectListener: BillingConnectListener? = null
        set(value) {
            value?.let { NtLog.info(TAG, "setBillingConnectListener:", it.toString()) }
            field = value
        }

    /**
     * Public view of isReady; writing it overrides the value the connection listener maintains.
     */
    var isInitialized: Boolean
        get() = isReady
        set(value) {
            isReady = value
        }

    /**
     * Receives results from onPurchasesUpdated; while it is null those results are dropped after
     * logging.
     */
    var purchaseListener: BillingPurchaseListener? = null
    var purchaseQueryCallback: PurchaseQueryCallback? = null

    /**
     * Builds one product entry per id, all with the same productType, and asks for them in one
     * asynchronous call whose result goes to onSkuDetailsResponse. When not ready, or when the
     * list is null or empty, it only logs and returns, so the callback is never invoked.
     */
    private fun querySkuDetails(skuIdList: List<String>?, productType: String, callback: SkuDetailsCallback?) {
        if (!isReady) {
            NtLog.error(TAG, "init not ready.")
            return
        }
        if (skuIdList == null || skuIdList.isEmpty()) {
            NtLog.error(TAG, "The skuIdList is Empty!")
            return
        }
        val productList = ArrayList<QueryProductDetailsParams.Product>(skuIdList.size)
        for (skuId in skuIdList) {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(skuId)
                .setProductType(productType)
                .build())
        }
        NtLog.info(TAG, "getSkuDetailAsync:Start to query sku details...")
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()
        // With a null client nothing is queried and the callback is never called.
        billingClient?.let { bc ->
            bc.queryProductDetailsAsync(params) { billingResult, skuDetailsList ->
                onSkuDetailsResponse(callback, billingResult, skuDetailsList)
            }
        }
    }

    /**
     * Only an OK code delivers the list; any other code goes to onSkuFailed with the debug
     * message. A null callback drops the result.
     */
    private fun onSkuDetailsResponse(callback: SkuDetailsCallback?,
                                     billingResult: BillingResult,
                                     skuDetailsList: List<ProductDetails>) {
        val responseCode = billingResult.responseCode
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            NtLog.info(TAG, "Query sku details successful." + skuDetailsList.size)
            callback?.onSkuDetailList(skuDetailsList)
        } else {
            NtLog.error(TAG, "Query sku details error: $responseCode,the reason is:" + billingResult.debugMessage)
            callback?.onSkuFailed(responseCode, billingResult.debugMessage)
        }
    }

    /**
     * Only PURCHASED counts as success. Any other state, for example pending, is passed to
     * onPurchaseError with the purchase state itself as the error code and an empty message.
     */
    private fun handlePurchase(purchase: Purchase) {
        val purchaseState = purchase.purchaseState
        NtLog.info(TAG, "handlePurchase:Start to handle purchase,is acknowledged" + purchase.isAcknowledged, "purchaseState:" + purchaseState)
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            purchaseListener?.onPurchaseSuccess(purchase)
        } else {
            purchaseListener?.onPurchaseError(purchaseState, "")
        }
    }

    /**
     * The callback fires only for an OK result with at least one purchase. An error or an empty
     * list is only logged, so the caller receives no call at all.
     */
    private fun onPurchasesQueryResponse(callback: PurchaseQueryCallback?,
                                         billingResult: BillingResult,
                                         purchases: List<Purchase>) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
                && purchases.isNotEmpty()) {
            NtLog.info(TAG, "query purchase succ.")
            callback?.onPurchasesFound(purchases)
        } else {
            NtLog.error(TAG, "query purchase err:" + billingResult.responseCode + " ,msg:" + billingResult
                    .debugMessage)
        }
    }

    /**
     * Consumes the purchase by its token so the in-app item can be bought again. The outcome is
     * only logged by onConsumeResponse, so callers get no completion signal. Exceptions thrown
     * while building or sending the request are caught and logged, and a null client skips the
     * call.
     */
    fun consumePurchase(purchase: Purchase) {
        NtLog.info(TAG, "Start to consumePurchase :" + purchase.isAcknowledged)
        try {
            billingClient?.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            ) { billingResult, s -> onConsumeResponse(billingResult, s) }
        } catch (e: Exception) {
            NtLog.error(TAG, "Error ex consumePurchase : ", e.toString())
            e.printStackTrace()
        }
    }

    /**
     * Logs the response code; the returned token string is ignored.
     */
    private fun onConsumeResponse(billingResult: BillingResult, s: String) {
        NtLog.info(TAG, "consumePurchase: " + billingResult.responseCode)
    }

    fun queryInAppSkuDetails(skuIdList: List<String>?, callback: SkuDetailsCallback?) {
        querySkuDetails(skuIdList, BillingClient.ProductType.INAPP, callback)
    }

    fun querySubsSkuDetails(skuIdList: List<String>?, callback: SkuDetailsCallback?) {
        querySkuDetails(skuIdList, BillingClient.ProductType.SUBS, callback)
    }

    /**
     * Maps each ProductDetails to one SkuDetailsInfo, in the same order. For subscriptions, every
     * pricing phase of every offer overwrites the same fields, so the last phase of the last offer
     * wins. For example, phases [free trial, 4.99 monthly] leave price, introductoryPrice and the
     * periods all taken from the 4.99 monthly phase.
     */
    fun toSkuDetailsInfoList(skuDetailsList: List<ProductDetails>): List<SkuDetailsInfo> {
        val skuDetailsInfoList = ArrayList<SkuDetailsInfo>()
        for (skuDetails in skuDetailsList) {
            val skuDetailsInfo = SkuDetailsInfo()
            skuDetailsInfo.productId = skuDetails.productId
            skuDetailsInfo.productName = skuDetails.title
            skuDetailsInfo.skuType = skuDetails.productType
            skuDetailsInfo.productDescription = skuDetails.description
            // Present for one-time products only; for subscriptions it is null and these fields
            // are set by the loop below, if at all.
            val detailsOneTime = skuDetails.oneTimePurchaseOfferDetails
            detailsOneTime?.let {
                skuDetailsInfo.price = it.formattedPrice
                skuDetailsInfo.priceAmountMicros = it.priceAmountMicros
                skuDetailsInfo.currencyCode = it.priceCurrencyCode
            }
            val detailsArray = skuDetails.subscriptionOfferDetails
            if (detailsArray != null && detailsArray.isNotEmpty()) {
                for (details in detailsArray) {
                    val pricingPhases = details.pricingPhases
                    val pricingPhaseList = pricingPhases.pricingPhaseList
                    for (pricingPhase in pricingPhaseList) {
                        skuDetailsInfo.setSubscriptionPeriod(pricingPhase.billingPeriod)
                        skuDetailsInfo.originalPriceAmountMicros = pricingPhase.priceAmountMicros
                        skuDetailsInfo.setIntroductoryPricePeriod(pricingPhase.billingPeriod)
                        skuDetailsInfo.introductoryPrice = pricingPhase.formattedPrice
                        skuDetailsInfo.price = pricingPhase.formattedPrice
                        skuDetailsInfo.priceAmountMicros = pricingPhase.priceAmountMicros
                        skuDetailsInfo.currencyCode = pricingPhase.priceCurrencyCode
                    }
                }
            }
            skuDetailsInfoList.add(skuDetailsInfo)
        }
        return skuDetailsInfoList
    }

    /**
     * Builds the client only on the first call, using the application context so no Activity is
     * retained, and enables pending purchases. Every call, including repeat ones, starts a new
     * connection whose listener is bound to the given context. Exceptions are printed and
     * swallowed, so a failure leaves isReady unchanged and shows only as missing callbacks.
     */
    fun initialize(context: Context) {
        NtLog.info(TAG, "initialize...")
        try {
            var bc = billingClient
            if (bc == null) {
                bc = BillingClient.newBuilder(context.applicationContext)
                        .enablePendingPurchases()
                        .setListener(this)
                        .build()
            }
            billingClient = bc
            bc?.startConnection(BillingConnectionListener(context))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Keeps the context from initialize so the disconnect message can be looked up in resources
     * and so onBillingSuccess can receive it.
     */
    private class BillingConnectionListener(private val context: Context) : BillingClientStateListener {

        /**
         * Marks the client not ready and reports code -1000 with a message looked up by resource
         * name. Exceptions from the lookup or from the listener are caught and logged.
         */
        override fun onBillingServiceDisconnected() {
            NtLog.error(TAG, "Billing service disconnected. $connectionCode")
            isReady = false
            try {
                billingConnectListener?.onBillingError(-1000, RUtil.getString(context,
                        "string_gp_no_account_tip_message"))
            } catch (e: Exception) {
                NtLog.error(TAG, "bill service disconnect", e.toString())
            }
        }

        /**
         * Reports success only for an OK code; otherwise it passes on the response code and debug
         * message.
         */
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            NtLog.info(TAG, "Billing service connected." + billingResult.responseCode)
            isReady = true
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                billingConnectListener?.onBillingSuccess(context)
            } else {
                billingConnectListener?.onBillingError(billingResult.responseCode, billingResult.debugMessage)
            }
        }
    }

    /**
     * The billing client calls this after launchBillingFlow. OK with a list handles each purchase
     * separately, so the listener may be called several times. ITEM_ALREADY_OWNED with a list
     * passes the whole list at once. Anything else, including a null list or a cancelled flow,
     * goes to onPurchaseError with the response code.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        val responseCode = billingResult.responseCode
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            NtLog.info(TAG, "onPurchasesUpdated: purchase update success!")
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && purchases != null) {
            NtLog.warn(TAG, "onPurchasesUpdated: already owned!")
            purchaseListener?.onPurchaseAlreadyOwned(purchases)
        } else {
            NtLog.error(TAG, "purchase update error:$responseCode ,the reason is:${billingResult.debugMessage}")
            purchaseListener?.onPurchaseError(responseCode, billingResult.debugMessage)
        }
    }

    /**
     * Queries only in-app purchases the account currently owns; subscriptions are not included.
     * When not ready it returns without calling the callback.
     */
    fun queryPurchaseAndHandle(callback: PurchaseQueryCallback?) {
        if (!isReady) {
            NtLog.error(TAG, "queryPurchaseAndHandle: query purchase error,The Billing client is null!")
            return
        }
        NtLog.info(TAG, "queryPurchaseAndHandle:start to queryPurchases.")
        billingClient?.queryPurchasesAsync(QueryPurchasesParams
                .newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build()) { billingResult, purchases ->
            onPurchasesQueryResponse(callback, billingResult, purchases)
        }
    }

    /**
     * Ends the connection only while ready; it does not reset isReady or billingClient.
     */
    fun release() {
        NtLog.error(TAG, "release...")
        if (isReady) {
            billingClient?.endConnection()
        }
    }

    /**
     * Launches the purchase screen for one product. The result arrives later in
     * onPurchasesUpdated, not as a return value. It returns early when not ready or when no
     * product details are given.
     */
    fun startGooglePay(activity: Activity, pUid: String?, pOid: String?, skuDetails: ProductDetails?) {
        if (!isReady) {
            NtLog.error(TAG, "init not ready.")
            return
        }
        if (skuDetails == null) {
            NtLog.error(TAG, "The sku details is Empty!")
            return
        }
        NtLog.info(TAG, "startGooglePay:Start to google pay...")
        NtLog.info(TAG, "The sku is :" + skuDetails.productId)
        val productDetailsParamsList: MutableList<BillingFlowParams.ProductDetailsParams> = ArrayList()
        val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(skuDetails)
            .build()
        productDetailsParamsList.add(productDetailsParams)

        val deBuilder = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)

        // An empty uid is treated like null, so no empty account id is sent.
        var lUid: String? = pUid
        if (lUid != null && lUid.isEmpty()) {
            lUid = null
        }
        if (lUid != null) {
            NtLog.info(TAG, "start|g|p:set uid...")
            deBuilder.setObfuscatedAccountId(lUid)
        }
        var lOid: String? = pOid
        if (lOid != null && lOid.isEmpty()) {
            lOid = null
        }
        // Without an explicit order id, fall back to the trade number of the current payment
        if (lOid == null) {
            // getCurrentPayInfo may return null; in that case no profile id is set.
            val currentOrderId = PayManager.getCurrentPayInfo()
            currentOrderId?.let { lOid = it.getPlatTradeNo() }
        }
        if (lOid != null) {
            NtLog.info(TAG, "start|g|p:set oid: $lOid")
            deBuilder.setObfuscatedProfileId(lOid!!)
        }
        val flowParams = deBuilder.build()
        // The BillingResult returned by launchBillingFlow is not checked here.
        billingClient?.launchBillingFlow(activity, flowParams)
    }
}
