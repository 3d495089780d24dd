/*
 * Wraps one Google Play BillingClient in a process-wide singleton that connects to the store,
 * queries products and owned purchases, launches purchase flows and consumes purchases, passing
 * outcomes to listener fields set by callers. initialize builds the client once and starts the
 * connection, and BillingStateListener then flips the shared isReady flag. The purchase, query and
 * release calls check isReady before using the client and return quietly when it is false.
 * Purchase results arrive asynchronously in onPurchasesUpdated, which hands each purchase to
 * handlePurchase and on to purchaseListener. connectListener and purchaseListener are read when
 * each callback fires, so they must be set before the events they should receive.
 */
package com.calvero.client.website.pay.iap

import android.app.Activity
import android.content.Context
import app.pay.PayManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsResult
import com.android.billingclient.api.QueryPurchasesParams
import com.calvero.client.api.entity.SkuDetailsInfo
import com.calvero.client.api.utils.RUtil
import com.calvero.common.utils.NtsLogger

/**
 * Implementing PurchasesUpdatedListener lets the builder register this same object with
 * setListener(this), so every purchase flow result comes back to onPurchasesUpdated.
 */
object BillingImpl : PurchasesUpdatedListener {

    private const val TAG = "[BillingImpl]"

    /** Ready Flag */
    var isReady: Boolean = false

    /**
     * Null until the first initialize, then kept for the life of the process; later initialize
     * calls restart the connection on this same instance instead of building a new one.
     */
    private var client: BillingClient? = null

    /* Listeners */
    var connectListener: IapCallback? = null
        set(value) {
            // Only non-null listeners are logged; assigning null clears the listener without a log
            // line.
            field = value?.also { NtsLogger.infoAll(TAG, "setBillingConnectListener:", it.toString()) }
        }

    /**
     * Receives success and failure from handlePurchase and onPurchasesUpdated, and the
     * already-owned list from onPurchasesUpdated; with no listener set, these results are only
     * logged.
     */
    var purchaseListener: PurchaseUpdateListener? = null

    var queryListener: QueryListener? = null

    // ─── Public Operations ───────────────────────────────────

    fun initialize(activity: Context) {
        try {
            NtsLogger.infoWithTag(TAG, "initialize...")
            
            // A new connection is started when there is no client or the existing one reports not
            // ready; a connected client skips setup and reports readiness to connectListener
            // straight away.
            if (client == null || client?.isReady != true) {
                // The elvis keeps an existing instance, so the builder runs at most once; it
                // receives the application context, enables pending one-time purchases and auto
                // reconnection, and wires purchase results back to this object.
                client = client ?: BillingClient.newBuilder(activity.applicationContext)
                    .enablePendingPurchases(
                        PendingPurchasesParams
                            .newBuilder()
                            .enableOneTimeProducts()
                            .build()
                    )
                    .enableAutoServiceReconnection()
                    .setListener(this)
                    .build()
                    
                // The state listener keeps the passed context so it can hand it to
                // connectListener.init once setup finishes.
                client?.startConnection(BillingStateListener(activity))
            } else {
                connectListener?.init(activity)
            }
        } catch (e: Exception) {
            // A failure while building or connecting is only logged, so connectListener receives
            // neither init nor onError in that case.
            NtsLogger.errorWithTag(TAG, "billing init error ${e.message}")
        }
    }

    fun release() {
        NtsLogger.errorWithTag(TAG, "release...")
        // The client reference is not cleared, so a later initialize reuses the same instance
        // rather than building another.
        if (isReady) client?.endConnection()
    }

    fun launchPurchaseFlow(
        activity: Activity,
        uid: String?,
        orderId: String?,
        skuDetails: ProductDetails?
    ) {
        // Both guards return without any callback, so a caller waiting on purchaseListener hears
        // nothing when the client is not ready or no product is given.
        if (!isReady) {
            NtsLogger.errorWithTag(TAG, "init not ready.")
            return
        }
        if (skuDetails == null) {
            NtsLogger.errorWithTag(TAG, "The sku details is Empty!")
            return
        }

        NtsLogger.infoWithTag(TAG, "startGooglePay:Start to google pay...")
        NtsLogger.infoWithTag(TAG, "The sku is :${skuDetails.productId}")

        val productDetailsParamsList = arrayListOf(
            BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(skuDetails)
                .build()
        )
        val builder = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList)
        // The account id is attached only for a non-empty uid; null or "" launches the flow
        // without it.
        if (!uid.isNullOrEmpty()) {
            NtsLogger.infoWithTag(TAG, "start|g|p:set uid...")
            builder.setObfuscatedAccountId(uid)
        }
        // An empty or null orderId falls back to platTradeNo from PayManager's current pay info;
        // for example orderId "" with a trade number present sends that trade number as the
        // profile id, and with both missing no profile id is set.
        val pid = orderId?.takeIf { it.isNotEmpty() } ?: PayManager.getPayInfo()?.platTradeNo
        
        if (pid != null) {
            NtsLogger.infoWithTag(TAG, "start|g|p:set oid: $pid")
            builder.setObfuscatedProfileId(pid)
        }

        val flowParams = builder.build()
        // The outcome of the flow is not delivered here; the store reports it later through
        // onPurchasesUpdated.
        client?.launchBillingFlow(activity, flowParams)
    }

    fun consumePurchase(purchase: Purchase) {
        NtsLogger.infoWithTag(TAG, "Start to consumePurchase :${purchase.isAcknowledged}")
        
        try {
            val consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
                
            // The purchase is consumed by its token; the result code is only logged, and no
            // listener is told whether consumption succeeded.
            client?.consumeAsync(consumeParams) { billingResult, _ ->
                NtsLogger.infoWithTag(TAG, "consumePurchase: ${billingResult.responseCode}")
            }
        } catch (e: Exception) {
            NtsLogger.errorAll(TAG, "Error ex consumePurchase : ", e.toString())
            e.printStackTrace()
        }
    }

    // ─── Query ───────────────────────────────────────────────

    fun queryInAppSkuDetails(skuIds: List<String>?, callback: ProductQueryCallback?) {
        querySkuDetails(skuIds, BillingClient.ProductType.INAPP, callback)
    }

    fun querySubsSkuDetails(skuIds: List<String>?, callback: ProductQueryCallback?) {
        querySkuDetails(skuIds, BillingClient.ProductType.SUBS, callback)
    }

    /**
     * Each id becomes one product entry of the same skuType, so one query cannot mix in-app and
     * subscription products; the asynchronous result is routed through handleSkuDetailsResponse to
     * the callback.
     */
    fun querySkuDetails(skuIds: List<String>?, skuType: String, callback: ProductQueryCallback?) {
        // These early returns never invoke the callback, so neither onProductsLoaded nor
        // onQueryFailed fires when the client is not ready or the id list is null or empty.
        if (!isReady) {
            NtsLogger.errorWithTag(TAG, "init not ready.")
            return
        }
        if (skuIds.isNullOrEmpty()) {
            NtsLogger.errorWithTag(TAG, "The skuIdList is Empty!")
            return
        }

        val products = skuIds.map { id ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(id)
                .setProductType(skuType)
                .build()
        }

        NtsLogger.infoWithTag(TAG, "getSkuDetailAsync:Start to query sku details...")
        
        val queryParams = QueryProductDetailsParams.newBuilder()
            .setProductList(products)
            .build()
            
        client?.queryProductDetailsAsync(queryParams) { billingResult, productDetailsResult ->
            handleSkuDetailsResponse(callback, billingResult, productDetailsResult)
        }
    }

    /** Maps product details to SkuDetailsInfo; for subscriptions the last pricing phase wins. */
    fun convertToSkuDetailsInfo(list: List<ProductDetails>): List<SkuDetailsInfo> {
        val infoList = ArrayList<SkuDetailsInfo>()
        for (details in list) {
            val info = SkuDetailsInfo()
            info.productId = details.productId
            info.productName = details.title
            info.skuType = details.productType
            info.productDescription = details.description
            // One-time offer fields are written first; any subscription phase below overwrites
            // price, priceAmountMicros and currencyCode, so a product with both keeps the
            // subscription values.
            val oneTimeOffer = details.oneTimePurchaseOfferDetails
            if (oneTimeOffer != null) {
                info.price = oneTimeOffer.formattedPrice
                info.priceAmountMicros = oneTimeOffer.priceAmountMicros
                info.currencyCode = oneTimeOffer.priceCurrencyCode
            }
            val subscriptionOfferDetails = details.subscriptionOfferDetails
            if (subscriptionOfferDetails != null && subscriptionOfferDetails.size > 0) {
                for (offerDetails in subscriptionOfferDetails) {
                    val pricingPhases = offerDetails.pricingPhases
                    for (phase in pricingPhases.pricingPhaseList) {
                        // Every phase overwrites all seven fields, so introductory and regular
                        // fields end up holding the same values; for example a free trial phase
                        // followed by a paid monthly phase leaves price and introductoryPrice both
                        // set to the monthly price.
                        info.subscriptionPeriod = phase.billingPeriod
                        info.originalPriceAmountMicros = phase.priceAmountMicros
                        info.introductoryPricePeriod = phase.billingPeriod
                        info.introductoryPrice = phase.formattedPrice
                        info.price = phase.formattedPrice
                        info.priceAmountMicros = phase.priceAmountMicros
                        info.currencyCode = phase.priceCurrencyCode
                    }
                }
            }
            infoList.add(info)
        }
        return infoList
    }

    /**
     * Only in-app purchases are queried, never subscriptions; when the client is not ready the
     * listener is not called.
     */
    fun queryPurchases(listener: QueryListener?) {
        if (!isReady) {
            NtsLogger.errorWithTag(TAG, "queryPurchaseAndHandle: query purchase error,The Billing client is null!")
            return
        }

        NtsLogger.infoWithTag(TAG, "queryPurchaseAndHandle:start to queryPurchases.")

        val queryParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
            
        client?.queryPurchasesAsync(queryParams) { billingResult, purchases ->
            handlePurchaseQueryResponse(listener, billingResult, purchases)
        }
    }

    // ─── Helpers ─────────────────────────────────────────────

    private fun handleSkuDetailsResponse(
        callback: ProductQueryCallback?,
        billingResult: BillingResult,
        productDetailsResult: QueryProductDetailsResult
    ) {
        val responseCode = billingResult.responseCode
        val productDetailsList = productDetailsResult.productDetailsList
        
        if (responseCode == BillingClient.BillingResponseCode.OK) {
            NtsLogger.infoWithTag(TAG, "Query sku details successful.${productDetailsList.size}")
            // Products the store could not fetch do not turn the query into a failure; the
            // callback still gets onProductsLoaded with only the products that were found.
            val unfetched = productDetailsResult.unfetchedProductList
            if (unfetched.isNotEmpty()) {
                NtsLogger.warnWithTag(TAG, "Query sku details has unfetched products.${unfetched.size}")
            }
            callback?.onProductsLoaded(productDetailsList)
        } else {
            NtsLogger.errorWithTag(TAG, "Query sku details error: $responseCode,the reason is:${billingResult.debugMessage}")
            callback?.onQueryFailed(responseCode, billingResult.debugMessage)
        }
    }
    
    private fun handlePurchaseQueryResponse(
        listener: QueryListener?,
        billingResult: BillingResult,
        purchases: List<Purchase>
    ) {
        // An OK response with an empty list is treated like an error and only logged, so the
        // listener is called only when at least one purchase exists.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases.size > 0) {
            NtsLogger.infoWithTag(TAG, "query purchase succ.")
            listener?.onQueryResult(purchases)
        } else {
            NtsLogger.errorWithTag(TAG, "query purchase err:${billingResult.responseCode} ,msg:${billingResult.debugMessage}")
        }
    }

    fun handlePurchase(item: Purchase) {
        val state = item.purchaseState
        NtsLogger.infoAll(TAG, "handlePurchase:Start to handle purchase,is acknowledged${item.isAcknowledged}", "purchaseState:$state")
        
        /* 商品的各种状态
         *  未知状态 0
         *  已购买 1
         *  待支付 2
         */
        if (state == Purchase.PurchaseState.PURCHASED) {
            purchaseListener?.onPurchaseSuccess(item)
        } else {
            purchaseListener?.onPurchaseFailed(state, "", 0)
        }
    }
    
    // ─── Callbacks ───────────────────────────────────────────

    class BillingStateListener(private val context: Context) : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            NtsLogger.infoWithTag(TAG, "Billing service connected.${billingResult.responseCode}")
            // The flag is set before the response code is checked, so a failed setup still marks
            // the client ready for the guarded calls.
            isReady = true
            
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                connectListener?.init(context)
            } else {
                connectListener?.onError(billingResult.responseCode, billingResult.debugMessage)
            }
        }

        override fun onBillingServiceDisconnected() {
            NtsLogger.errorWithTag(TAG, "Billing service disconnected.")
            isReady = false
            
            try {
                // Disconnection is reported with code -1000 and a string resource looked up by
                // name; if the lookup throws, the error is logged and connectListener is not
                // called.
                connectListener?.onError(-1000, RUtil.getString(context, "string_gp_no_account_tip_message"))
            } catch (e: Exception) {
                NtsLogger.errorAll(TAG, "bill service disconnect", e.toString())
            }
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        val responseCode = result.responseCode
        
        // OK with purchases handles each purchase on its own; ITEM_ALREADY_OWNED passes the whole
        // list at once; every other case, including OK with a null list, goes to onPurchaseFailed
        // along with the sub-response code.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            NtsLogger.infoWithTag(TAG, "onPurchasesUpdated: purchase update success!")
            purchases.forEach {
                NtsLogger.debugWithTag(TAG, "onPurchasesUpdated: ${it.originalJson}")
                handlePurchase(it)
            }
        } 
        else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && purchases != null) {
            // 已经购买过
            NtsLogger.warnWithTag(TAG, "onPurchasesUpdated: already owned!")
            purchaseListener?.onPurchaseOwn(purchases)
        } 
        else {
            val subCode = result.onPurchasesUpdatedSubResponseCode
            NtsLogger.errorWithTag(TAG, "purchase update error:$responseCode ,subResponseCode:$subCode" +
                        " ,the reason is:${result.debugMessage}")
            purchaseListener?.onPurchaseFailed(responseCode, result.debugMessage, subCode)
        }
    }
}
