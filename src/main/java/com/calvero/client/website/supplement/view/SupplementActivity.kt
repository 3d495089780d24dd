/*
 * Shows a screen listing unpaid supplement orders from two payment channels, pay type 8 through
 * Google Play Billing and pay type 21 through the TapTap channel, and lets the user pay each one.
 * The SupplementInfo arrives as an intent extra; Tap product details are queried from initData,
 * and Google product details are queried once the billing client calls init. Each query fills
 * prices into its channel's records and appends them to pendingRefunds. Once both tapReady and
 * googleReady are set, the list and the description are built. A tap on a row creates an order
 * through the presenter, which starts the matching channel's payment; a confirmed payment removes
 * that row and subtracts its amount from the channel total.
 */
package com.calvero.client.website.supplement.view

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.support.ChannelManager as ChannelRegistry
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.calvero.client.api.callback.PayCallBack
import com.calvero.client.api.callback.SkuDetailCallback
import com.calvero.client.api.entity.PayInfo
import com.calvero.client.api.entity.PayResult
import com.calvero.client.api.entity.SkuDetailsInfo
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.api.utils.RUtil
import com.calvero.client.inner.FunChannelIml
import com.calvero.client.ui.mvp.AbstractMvpActivity
import com.calvero.client.ui.utils.LoadingUtils
import com.calvero.client.website.pay.iap.BasePayService
import com.calvero.client.website.pay.iap.BillingImpl
import com.calvero.client.website.pay.iap.IapCallback
import com.calvero.client.website.pay.iap.ProductQueryCallback
import com.calvero.client.website.pay.iap.PurchaseUpdateListener
import com.calvero.client.website.supplement.SupplementManager
import com.calvero.client.website.supplement.entity.RefundPayInfo
import com.calvero.client.website.supplement.entity.SupplementInfo
import com.calvero.client.website.supplement.mvp.SupplementContract
import com.calvero.client.website.supplement.mvp.SupplementPresenter
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.user.presenter.CommonLoginPresenter
import com.calvero.client.website.user.view.AccountLoginActivity
import com.calvero.client.website.user.view.InheritLoginActivity
import com.calvero.client.website.user.view.LastLoginActivity
import com.calvero.client.website.utils.ErrorMessageMapper
import com.calvero.client.website.utils.PreferenceCache
import com.calvero.client.website.utils.SdkConstants
import com.calvero.common.ui.ThrottledClickListener
import com.calvero.common.ui.ToastUtils
import com.calvero.common.utils.AmountUtils
import com.calvero.common.utils.ApkUtils
import com.calvero.common.utils.DeviceUtils2
import com.calvero.common.utils.NtsLogger
import app.login.contract.BaseCallbacks
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Acts as the MVP view for SupplementPresenter, as the click target for RefundAdapter rows, and as
 * the connection and purchase listener registered on BillingImpl.
 */
class SupplementActivity : AbstractMvpActivity<SupplementPresenter>(), SupplementContract.View2,
    RefundAdapter.OnItemClickListener, IapCallback, PurchaseUpdateListener {
    /**
     * Holds the whole screen state; the channel lists, totals and currency codes inside it are
     * changed in place as queries and payments complete.
     */
    private var supplementInfo: SupplementInfo? = null
    /**
     * Kept so that paid records can be removed from the displayed list; it is null until
     * setupOrderList runs.
     */
    private var refundAdapter: RefundAdapter? = null
    private lateinit var mCloseRelativeLayout: RelativeLayout
    private lateinit var mDescTextView: TextView
    private lateinit var mOrderRecyclerView: RecyclerView
    private lateinit var mToLoginLinearLayout: LinearLayout
    private lateinit var mToLoginButton: Button
    /**
     * These two flags together gate the end of loading: each is set once its channel's product
     * query has finished, failed or been skipped.
     */
    private var tapReady = false
    private var googleReady = false

    private var productDetails: List<ProductDetails>? = null
    /**
     * Maps a product id to its Google details, so that showOrderCreated can find the details for a
     * record's productId when it launches the purchase flow.
     */
    private var productDetailsMap: MutableMap<String, ProductDetails> = mutableMapOf()

    private val job = Job()
    /**
     * Work launched here runs on the main thread, and it is cancelled with the job when the
     * activity is destroyed.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    override fun createPresenter(): SupplementPresenter {
        return SupplementPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The fullscreen flag is added before super.onCreate, so it is in place before the base
        // activity sets up the window.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)

        val mDecorView = window.decorView
        mDecorView.systemUiVisibility = 0

        setContentView(RUtil.getLayoutId(this, "nt_supplement_activity_layout"))
        NtsLogger.infoWithTag(
            TAG,
            "start to init supplement listener.",
        )

        // Both listeners are assigned before initialize, so that connection results and purchase
        // updates from BillingImpl reach this activity.
        BillingImpl.connectListener = this
        BillingImpl.purchaseListener = this
        BillingImpl.initialize(this)

        //init
        initData()
        initViews()
        bindClickListeners()
    }

    /**
     * Asks BillingImpl for purchases that already exist and hands each one to the presenter with
     * isNew set to false, so that a purchase left unprocessed earlier is handled before a new
     * order is made.
     */
    private fun bindPurchaseListener() {
        BillingImpl.queryPurchases { list ->
            for (purchase in list) {
                presenter.handleCallback(this, purchase, false)
            }
        }
    }

    /**
     * Update the description
     *
     */
    private fun updateDescription(refundPayInfoList: List<RefundPayInfo>?) {
        // With no priceMap, one line is formatted from the overall count, price and currency;
        // otherwise one line is built per channel whose total and record list are both present.
        // For example, priceMap[8] = 9.98 with two Google records and messageMap[8] = "USD" gives
        // format(featureStr, 2, "Google", 9.98, "USD").
        try {
            val priceMap = supplementInfo?.priceMap
            val featureStr = RUtil.getString(this, "string_supplement_desc")

            if (priceMap.isNullOrEmpty()) {
                mDescTextView.text = String.format(
                    featureStr,
                    refundPayInfoList?.size ?: 0,
                    supplementInfo?.price,
                    supplementInfo?.currency
                )
                return
            }

            val descBuilder = StringBuilder()
            // Get goods price (pay type 8: Google, 21: TapTap)
            val googlePrice = priceMap[8]

            if (googlePrice != null) {
                val googleList = supplementInfo?.refundList
                if (googleList != null && googleList.isNotEmpty()) {
                    val codeText: String? = supplementInfo?.messageMap?.get(8)

                    val descTxt =
                        String.format(
                            featureStr,
                            googleList.size,
                            "Google",
                            googlePrice,
                            codeText
                        )
                    descBuilder.append(descTxt)
                }
            }

            val tapPrice = priceMap[21]
            // A Tap line is only preceded by a newline when a Google line was already written, so
            // a single channel produces no blank first line.
            if (tapPrice != null) {
                val tapList = supplementInfo?.refundPayInfos
                if (tapList != null && tapList.isNotEmpty()) {
                    if (descBuilder.isNotEmpty()) {
                        descBuilder.append("\n")
                    }
                    val codeText: String? = supplementInfo?.messageMap?.get(21)

                    val descTxt =
                        String.format(
                            featureStr,
                            tapList.size,
                            "TapTap",
                            tapPrice,
                            codeText
                        )
                    descBuilder.append(descTxt)
                }
            }

            mDescTextView.text = descBuilder.toString()

        } catch (e: java.lang.Exception) {
            NtsLogger.errorAll(
                "[CALVERO]",
                "Error ex " + "" + " : ",
                e.toString()
            )
            e.printStackTrace()
        }
    }

    /**
     * Update Google order view: remove the success order
     * @param purchase
     */
    fun updateViewForGpOrder(purchase: Purchase) {
        try {
            val accountIdentifiers = purchase.accountIdentifiers ?: return
            val orderId: String? = accountIdentifiers.obfuscatedProfileId
            if (orderId.isNullOrEmpty()) {
                return
            }
            val refundList = supplementInfo?.pendingRefunds
            val iterator: MutableIterator<RefundPayInfo>? = refundList?.listIterator()
            while (iterator?.hasNext() == true) {
                //process items
                val refundPayInfo: RefundPayInfo = iterator.next()
                // Example: a Google total of 9.98 and a paid record with amount 4.99 leave
                // priceMap[8] at 4.99, rounded to two decimals.
                if (orderId == refundPayInfo.remark) {
                    val newPriceMap = supplementInfo?.priceMap
                    val oldPrice: Double? = newPriceMap?.get(8)
                    if (oldPrice != null && newPriceMap != null) {
                        newPriceMap[8] =
                            AmountUtils.roundToTwoDecimals(oldPrice - refundPayInfo.amount)
                    }
                    supplementInfo?.priceMap = newPriceMap

                    //Update data to UI
                    refundAdapter?.removeData(refundList!!.indexOf(refundPayInfo))
                    val googleRefundList = supplementInfo?.refundList
                    if (googleRefundList != null) {
                        googleRefundList.remove(refundPayInfo)
                        //Remove item from iterator
                        iterator.remove()
                        supplementInfo?.refundList = googleRefundList
                    }
                    updateDescription(refundList)
                }
            }

            // When no pending records are left, the description is hidden and the layout with the
            // login button is shown.
            if (refundList?.isEmpty() == true) {
                //refundRecord no more items
                mToLoginLinearLayout.visibility = View.VISIBLE
                mDescTextView.visibility = View.GONE
            }
        } catch (e: java.lang.Exception) {
            NtsLogger.errorAll(
                TAG,
                "Error ex " + "updateViewForGpOrder" + " : ",
                e.toString()
            )
            e.printStackTrace()
        }
    }

    /**
     * Update Tap order view: remove the success order
     * @param tradeNo
     */
    fun updateViewForTapOrder(tradeNo: String?) {

        try {
            if (tradeNo.isNullOrEmpty()) {
                return
            }

            val refundList = supplementInfo?.pendingRefunds

            val iterator: MutableIterator<RefundPayInfo>? = refundList?.listIterator()
            while (iterator?.hasNext() == true) {
                //process items
                val refundPayInfo: RefundPayInfo = iterator.next()
                if (tradeNo == refundPayInfo.remark) {
                    val newPriceMap = supplementInfo?.priceMap
                    val oldPrice: Double?
                    if (newPriceMap != null) {
                        oldPrice = newPriceMap[21]
                        if (oldPrice != null) {
                            newPriceMap[21] =
                                AmountUtils.roundToTwoDecimals(oldPrice - refundPayInfo.amount)
                        }
                    }
                    supplementInfo?.priceMap = newPriceMap

                    //Update data to UI
                    refundAdapter?.removeData(refundList!!.indexOf(refundPayInfo))
                    val tapRefundList = supplementInfo?.refundPayInfos
                    tapRefundList?.remove(refundPayInfo)
                    //Remove item from iterator
                    iterator.remove()
                    supplementInfo?.refundPayInfos = tapRefundList
                    updateDescription(refundList)
                }
            }

            if (refundList?.isEmpty() == true) {
                // The visibility switch is posted through the main-thread scope instead of being
                // applied directly.
                scope.launch {
                    //refundRecord no more items
                    mToLoginLinearLayout.visibility = View.VISIBLE
                    mDescTextView.visibility = View.GONE
                }
            }
        } catch (e: java.lang.Exception) {
            NtsLogger.errorAll(
                "[CALVERO]",
                "Error ex " + "" + " : ",
                e.toString()
            )
            e.printStackTrace()
        }
    }

    /**
     * Passes Google purchase failures to BasePayService, with an empty completion block.
     */
    override fun onPurchaseFailed(resultCode: Int, message: String, subCode: Int) {
        BasePayService.getInstance().onPurchaseFailed(this, resultCode, message, subCode) {}
    }

    override fun onError(code: Int, message: String?) {
        // A billing connection error marks the Google side as done, so that loading is not held
        // waiting for a Google product query.
        googleReady = true
        BasePayService.getInstance().showConnectFailed(this, code, message)
    }

    /**
     * Called by BillingImpl once it connects. initData returns at once if the extra was already
     * read in onCreate. The Google query runs only when supplementIdMap has key 8; otherwise
     * googleReady is set so the Tap side alone decides when loading ends.
     */
    override fun init(activity: Context) {
        NtsLogger.infoWithTag(
            TAG,
            "onConnectSuccess...",
        )

        initData()

        var flag: Boolean = false
        supplementInfo?.supplementIdMap?.let {
            if (it.isNotEmpty() && it.containsKey(8)) {
                //Query GP sku details
                queryGoogleSkuDetails(it[8])
                flag = true
            }
        }

        if (!flag) {
            //skip get google skuDetail
            googleReady = true
        }

        BasePayService.getInstance().init(activity)

    }

    /**
     * Google purchase verified: consume it and update the view.
     * @param purchase
     * @param payResult
     */
    override fun showPurchaseSuccess(purchase: Purchase, payResult: Boolean) {
        //consume the purchase
        NtsLogger.infoWithTag(
            TAG,
            "GP|SP|CB|succ",
        )
        // The purchase is consumed only after the presenter has reported it verified; the row for
        // it is then removed.
        BillingImpl.consumePurchase(purchase)
        //toast for GP is success
        ToastUtils.showToast(this, RUtil.getString(this, "string_google_pay_success_toast"))

        //update view
        updateViewForGpOrder(purchase)
    }

    /**
     * Request order failed
     * @param resultCode
     * @param message
     */
    override fun showError(resultCode: Int, message: String?) {
        NtsLogger.infoWithTag(
            TAG,
            "SP|CO|fail$resultCode",
        )

        LoadingUtils.dismiss(this)

        //if GP sign error,because of token error;
        if (resultCode == -4) {
            ToastUtils.showToast(this, RUtil.getString(this, "string_token_error_login_agin_tips_toast"))
            val helper = PreferenceCache
            helper.putBoolean(SdkConstants.autoLoginKey, false)
            helper.putBoolean(SdkConstants.logoutKey, true)

            if (PlatInfo.isOnlyGuest) {
                if (PlatInfo.isInherit) {
                    //Start Inherit Login Activity.
                    ApkUtils.startTargetActivity(this, InheritLoginActivity::class.java)
                    finish()
                } else {
                    //guest grant auth info.
                    CommonLoginPresenter<BaseCallbacks.BasePaymentListener?, BaseCallbacks.BaseAccountListener?>(true).guestLogin(this)
                }
            } else {
                //login again to refresh token
                LoginManager.startLoginActivity(this)
            }
            finish()
        } else {
            // Any other code is shown as its mapped message followed by the numeric code.
            ToastUtils.showToast(
                this,
                ErrorMessageMapper.getErrorMessage(
                    this,
                    resultCode
                ) + resultCode.toString()
            )
        }
    }

    /**
     * Used on the failure and empty paths: it ends the loading dialog without building the list,
     * and only once both channels have finished.
     */
    private fun hideLoadingIfReady() {
        if (!tapReady || !googleReady) {
            return
        }
        LoadingUtils.dismiss(this)

    }

    /**
     * Used on the success paths: it builds the description and the order list only when both
     * channels have finished, so the list holds the records of both channels. Whichever query
     * finishes first returns here with the "not ready" log.
     */
    private fun loadAdapterData() {

        if (!tapReady || !googleReady) {
            NtsLogger.warnWithTag(
                TAG,
                "not ready!"
            )
            return
        }

        LoadingUtils.dismiss(this)
        scope.launch {
            //init view
            supplementInfo?.pendingRefunds?.let {
                updateDescription(it)
                //init refund pay list
                setupOrderList(it)
            }
        }
    }


    /**
     * The position indexes pendingRefunds directly; this holds because the adapter shows a copy of
     * that list and every removal is applied to both. An index out of range is caught and logged
     * below.
     */
    override fun onItemClick(position: Int) {
        try {
            //Retrieve the object from the list
            val refundPayInfo: RefundPayInfo? =
                supplementInfo?.pendingRefunds?.get(position)

            bindPurchaseListener()

            if (null != refundPayInfo) {
                //Show loading popup window
                LoadingUtils.showLoading(this@SupplementActivity)

                //request refund purchase info
                presenter.createOrder(
                    this@SupplementActivity,
                    refundPayInfo,
                    supplementInfo?.status.toString(),
                    supplementInfo?.currency ?: "",
                    supplementInfo?.goodsName ?: "",
                    refundPayInfo.status
                )
            }
        } catch (e: java.lang.Exception) {
            NtsLogger.errorAll(
                TAG,
                "SP|Item click",
                e.toString()
            )
        }
    }

    /**
     * Request order success
     * @param uid
     * @param refundPayInfo
     */
    override fun showOrderCreated(uid: String, refundPayInfo: RefundPayInfo) {
        //Hide loading popup window
        LoadingUtils.dismiss(this@SupplementActivity)
        // Status 8 launches Google billing with the server uid, the record's remark as the trade
        // number, and the product details found by productId; the details are null if the Google
        // query has not filled them. Status 21 goes to the Tap channel, and any other status does
        // nothing.
        if (refundPayInfo.status == 8) {
            val gameProId = refundPayInfo.productId
            NtsLogger.infoAll(
                TAG,
                "SP|CO|succ",
                gameProId
            )

            //paraInfo in return value
            val tradeNo =
                refundPayInfo.remark
            //get skuDetail by give product id
            val skuDetail: ProductDetails? = productDetailsMap.get(gameProId)

            //launchPay
            BillingImpl.launchPurchaseFlow(this, uid, tradeNo, skuDetail)
        } else if (refundPayInfo.status == 21) {
            startTapPay(refundPayInfo, uid)
        }
    }

    /**
     * Start to Call Tap Pay
     */
    private fun startTapPay(refundPayInfo: RefundPayInfo, uid: String) {
        // The record's remark is passed as platTradeNo, and it is the same value that
        // updateViewForTapOrder later matches to remove the paid row.
        val payInfo = PayInfo()
        payInfo.setProductId(refundPayInfo.productId ?: "")
        payInfo.uid = uid
        payInfo.platTradeNo = refundPayInfo.remark

        FunChannelIml.pay(this, payInfo, object : PayCallBack {
            // Only success is handled: it shows the shared success toast and removes the paid
            // record. Failure, cancel, other results and progress are ignored.
            override fun onPaySuccess(p: PayInfo?, r: PayResult?) {
                NtsLogger.infoWithTag(
                    TAG,
                    "Tap|SP|CB|succ"
                )
                ToastUtils.showToast(
                    this@SupplementActivity,
                    RUtil.getString(this@SupplementActivity, "string_google_pay_success_toast")
                )
                updateViewForTapOrder(refundPayInfo.remark)
            }

            override fun onPayFail(p: PayInfo?, r: PayResult?) {
            }

            override fun onPayCancel(p: PayInfo?, r: PayResult?) {
            }

            override fun onPayOthers(p: PayInfo?, r: PayResult?) {
            }

            override fun onPayProgress(p: PayInfo?, r: PayResult?) {
            }
        })
    }

    /**
     * Google purchase finished: verify it on the server.
     * @param purchase
     */
    override fun onPurchaseSuccess(purchase: Purchase?) {
        NtsLogger.infoWithTag(TAG, "onPurchaseSuccess...")
        if (purchase == null) {
            //launch purchase fail.
            ToastUtils.showToast(
                this,
                RUtil.getString(this, "string_google_pay_failed_toast")
            )
            return
        }
        presenter.handleCallback(this, purchase, true)
    }

    /**
     * Purchase verification failed; for codes 4015 and 5000 the purchase is still consumed and removed from the list.
     */
    override fun showPurchaseError(purchase: Purchase, code: Int, message: String?, isNewPurchase: Boolean) {
        NtsLogger.infoWithTag(TAG, "SP|CB|fail")
        // For these two codes, the purchase is consumed and its row removed as if it had been
        // paid. For any other code, the purchase stays unconsumed and its row stays listed. In
        // every case, the failure toast ends with the code.
        if (code == 4015 || code == 5000) {
            BillingImpl.consumePurchase(purchase)
            updateViewForGpOrder(purchase)
        }
        ToastUtils.showToast(this, RUtil.getString(this, "string_google_pay_failed_toast") + code)
    }

    /**
     * Purchases are already owned: handle each one as a finished purchase.
     */
    override fun onPurchaseOwn(list: List<Purchase>) {
        // Each already-owned purchase is sent back through the normal verification path, so an
        // owned, unconsumed item can still be verified and consumed.
        NtsLogger.warnWithTag(TAG, "onPurchaseOwn: already owned!")
        ToastUtils.showToast(this, RUtil.getString(this, "string_google_pay_failed_own_toast"))
        for (purchase in list) {
            onPurchaseSuccess(purchase)
        }
    }

    /**
     * This guard lets both onCreate and init call the method, while the intent is read and loading
     * is shown only once. A missing or wrong-typed extra leaves supplementInfo null and starts no
     * query.
     */
    private fun initData() {
        if (supplementInfo != null) {
            return
        }

        supplementInfo =
            intent.getSerializableExtra(SupplementManager.supplementInfoKey) as? SupplementInfo

        LoadingUtils.showLoading(this)

        supplementInfo?.let { supplementInfo ->
            //init tap pay config
            val goodIdMap = supplementInfo.supplementIdMap
            if (goodIdMap.isNullOrEmpty()) {
                NtsLogger.errorWithTag(TAG, "initData goodIdMap is empty!")
                return
            }
            //Query Tap sku details
            goodIdMap[21]?.let {
                queryTapSkuDetails(it)
            } ?: run {
                tapReady = true
            }
        }
    }

    private fun bindClickListeners() {
        //Close the page
        mCloseRelativeLayout.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                SupplementManager.redirectToLogin(this@SupplementActivity)
            }
        })

        //To login
        mToLoginButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                // Guests get a new guest login. Other users go to inherit login or to
                // startLoginActivity. The activity finishes after any of these.
                if (PlatInfo.isOnlyGuest) {
                    CommonLoginPresenter<BaseCallbacks.BasePaymentListener?, BaseCallbacks.BaseAccountListener?>(true).guestLogin(this@SupplementActivity)
                } else {
                    if (PlatInfo.isInherit) {
                        ApkUtils.startTargetActivity(
                            this@SupplementActivity,
                            InheritLoginActivity::class.java
                        )
                    } else {
                        startLoginActivity()
                    }
                }
                finish()
            }
        })
    }

    private fun initViews() {
        // View ids are looked up by resource name at runtime, and the !! makes a missing view fail
        // here at startup rather than later when it is used.
        mCloseRelativeLayout =
            findViewById<RelativeLayout>(RUtil.getViewId(this, "header_close_rl"))!!
        mDescTextView =
            findViewById<TextView>(RUtil.getViewId(this, "nt_supplement_decs_tv"))!!
        mOrderRecyclerView =
            findViewById<RecyclerView>(RUtil.getViewId(this, "nt_supplement_rl"))!!
        mToLoginLinearLayout =
            findViewById<LinearLayout>(RUtil.getViewId(this, "nt_supplement_done_ll"))!!
        mToLoginButton =
            findViewById<Button>(RUtil.getViewId(this, "supplement_to_login_btn"))!!
    }

    private fun startLoginActivity() {
        // The checks run in order: a platform-account channel goes to account login, then any
        // stored local account or a non-inherit setup goes to last-login, and only an inherit
        // setup with no local account gets inherit login.
        if (ChannelRegistry.isFunChannel("platAccount")) {
            //First determine whether there is a platform account
            ApkUtils.startTargetActivity(this, AccountLoginActivity::class.java)
        } else if (LoginManager.hasLocalAccounts(this) || !PlatInfo.isInherit) {
            //then determine whether there is a last login record.
            ApkUtils.startTargetActivity(this, LastLoginActivity::class.java)
        } else {
            //inherit scene: start inherit login activity.
            ApkUtils.startTargetActivity(this, InheritLoginActivity::class.java)
        }
    }


    /**
     * Show the failure message when the purchase fails
     * @param errorCode
     * @param errorMsg
     */
    private fun showPurchaseError(errorCode: Int, errorMsg: String?) {
        var errorMsg = errorMsg
        //When the GP service version is too low, prompt the user
        if (errorCode == -2) {
            errorMsg = "Please update PlayStore app."
        }

        ToastUtils.showToast(this, errorMsg)
    }

    /**
     * Query Google sku details
     * @param skuId
     */
    private fun queryGoogleSkuDetails(skuId: List<String>?) {
        // An empty id list counts as a finished Google side, so it cannot hold loading open.
        if (skuId.isNullOrEmpty()) {
            NtsLogger.warnWithTag(
                TAG,
                "queryGoogleSkuDetail,Goods list is empty."
            )
            googleReady = true
            hideLoadingIfReady()
            return
        }

        BillingImpl.queryInAppSkuDetails(
            skuId, object : ProductQueryCallback {
                override fun onProductsLoaded(productDetails: List<ProductDetails>) {
                    NtsLogger.infoWithTag(
                        TAG,
                        "onSkuDetailList..."
                    )

                    googleReady = true

                    this@SupplementActivity.productDetails = productDetails

                    // associateBy builds a map keyed by productId, and toMap copies it into the
                    // existing productDetailsMap, adding entries or overwriting those with the
                    // same key.
                    productDetails.associateBy { it.productId }.toMap(productDetailsMap)

                    fillGoogleProductInfo(supplementInfo, productDetails)

                    loadAdapterData()
                }

                override fun onQueryFailed(errorCode: Int, errorMsg: String?) {
                    // On failure, the flag is still set and loading may end, but no list is built
                    // from this path; the error then goes to the toast helper that rewrites code
                    // -2.
                    googleReady = true
                    hideLoadingIfReady()

                    showPurchaseError(errorCode, errorMsg)
                }
            })
    }

    /**
     * Update sku detail info to record list.
     * @param productDetails
     */
    private fun fillGoogleProductInfo(
        temp: SupplementInfo?,
        productDetails: List<ProductDetails>
    ): SupplementInfo? {

        if (productDetails.isEmpty()) {
            NtsLogger.errorWithTag(
                TAG,
                "getGoogleRefundPayInfo skuDetailsInfo is null"
            )
            return temp
        }

        val supplementInfo = temp ?: return temp

        val googleRecords = supplementInfo.refundList ?: return temp

        var totalAmount = 0.0

        for (skuDetails in productDetails) {
            productDetailsMap[skuDetails.productId] = skuDetails
            for (refundPayInfo in googleRecords) {
                if (skuDetails.productId == refundPayInfo.productId) {
                    refundPayInfo.goodsName = skuDetails.title
                    skuDetails.oneTimePurchaseOfferDetails?.let {
                        refundPayInfo.price = it.formattedPrice
                        refundPayInfo.amount = AmountUtils.roundToTwoDecimals(it.priceAmountMicros / MICROS_PER_UNIT.toDouble())
                    }
                }
            }
            // Total refund money
            skuDetails.oneTimePurchaseOfferDetails?.let { offerDetails ->
                var temp = AmountUtils.roundToTwoDecimals(offerDetails.priceAmountMicros / MICROS_PER_UNIT.toDouble())
                totalAmount += temp

                // The currency code is written for each product, so the last product with an offer
                // decides messageMap[8].
                val currencyMap = supplementInfo.messageMap ?: mutableMapOf()
                currencyMap[8] = offerDetails.priceCurrencyCode
                supplementInfo.messageMap = currencyMap
            }

        }
        // merge into the full refund list
        val refundPayInfos = supplementInfo.pendingRefunds ?: ArrayList<RefundPayInfo>()
        // The Google records are appended after any records already in pendingRefunds, so the list
        // order depends on which channel query finished first.
        refundPayInfos.addAll(googleRecords)
        supplementInfo.pendingRefunds = refundPayInfos

        val priceMap = supplementInfo.priceMap ?: mutableMapOf()
        priceMap[8] = AmountUtils.roundToTwoDecimals(totalAmount)
        supplementInfo.priceMap = priceMap

        this.supplementInfo = supplementInfo

        return supplementInfo
    }

    /**
     * query tap product info.
     */
    private fun queryTapSkuDetails(products: List<String>?) {
        tapReady = false

        if (products.isNullOrEmpty()) {
            NtsLogger.warnWithTag(
                TAG,
                "queryTapSkuDetail,Goods list is empty."
            )
            tapReady = true
            return
        }

        //Query product detail
        FunChannelIml.querySkuDetails(
            this,
            products,
            "",
            object : SkuDetailCallback {
                override fun onSuccess(skuDetailsInfo: List<SkuDetailsInfo?>?) {
                    tapReady = true
                    NtsLogger.infoWithTag(
                        TAG,
                        "queryTapSkuDetail succ.."
                    )
                    if (skuDetailsInfo.isNullOrEmpty()) {
                        NtsLogger.errorWithTag(
                            TAG,
                            "skuDetailsInfo is null"
                        )
                        return
                    }

                    fillTapProductInfo(supplementInfo, skuDetailsInfo.filterNotNull())

                    loadAdapterData()

                }

                override fun onFailed(code: Int, reason: String?) {
                    tapReady = true
                    NtsLogger.errorWithTag(
                        TAG,
                        "query tap detail failed." + code
                    )
                    hideLoadingIfReady()
                }

            })
    }

    /**
     * update tap price info into record.
     * @param temp
     * @param skuDetailsInfo
     */
    private fun fillTapProductInfo(
        temp: SupplementInfo?,
        skuDetailsInfo: List<SkuDetailsInfo>
    ) {
        val supplementInfo = temp ?: return

        val currencyMap = supplementInfo.messageMap ?: mutableMapOf()
        currencyMap[21] = skuDetailsInfo[0].currencyCode ?: ""
        supplementInfo.messageMap = currencyMap

        val tapRecords = supplementInfo.refundPayInfos

        var totalAmount = 0.0

        for (skuInfo in skuDetailsInfo) {
            tapRecords?.forEach {
                if(skuInfo.productId == it.productId) {
                    it.goodsName = skuInfo.productName
                    it.price = skuInfo.price
                    it.amount = AmountUtils.roundToTwoDecimals(skuInfo.priceAmountMicros / MICROS_PER_UNIT.toDouble())
                }
            }
            totalAmount += AmountUtils.roundToTwoDecimals(skuInfo.priceAmountMicros / MICROS_PER_UNIT.toDouble())
        }
        // merge into the full refund list
        val refundPayInfos = supplementInfo.pendingRefunds ?: ArrayList<RefundPayInfo>()
        if (tapRecords != null) {
            refundPayInfos.addAll(tapRecords)
        }

        // This writes through this.supplementInfo, which is the same object as temp when called
        // from queryTapSkuDetails.
        this.supplementInfo?.pendingRefunds = refundPayInfos

        val priceMap = supplementInfo.priceMap ?: mutableMapOf()
        priceMap[21] = AmountUtils.roundToTwoDecimals(totalAmount)
        supplementInfo.priceMap = priceMap
    }

    /**
     * init order list.
     * @param orderList
     */
    private fun setupOrderList(orderList: List<RefundPayInfo>) {
        //init Recycler View
        mOrderRecyclerView.layoutManager =
            LinearLayoutManager(this)
        // The adapter gets its own mutable copy of the list, so its rows are removed with
        // removeData instead of through changes to pendingRefunds.
        val adapter = RefundAdapter(this, orderList.toMutableList())

        NtsLogger.infoWithTag(TAG, "adapterData create adapter")
        mOrderRecyclerView.adapter = adapter
        adapter.setOnItemClickListener(this)

        //Set to show the partition lines
        val decoration = MyDecoration()
        // The row divider is 1dp high, light gray, with a 10dp margin, and both sizes are
        // converted to pixels for this device.
        decoration.setDividerHeight(
            DeviceUtils2.dp2px(
                this,
                1.0f
            )
        ).setColor(Color.LTGRAY).setMargin(
            DeviceUtils2.dp2px(this, 10f)
        )

        mOrderRecyclerView
            .addItemDecoration(decoration)

        // The adapter is stored last, after its list and click listener are set up; until then the
        // update methods skip the adapter removal.
        refundAdapter = adapter
    }

    companion object {
        const val TAG = "[SupplementActivity]"
        /**
         * Converts the micro-unit prices from the product detail queries into currency units for
         * the amounts and totals.
         */
        const val MICROS_PER_UNIT = 1_000_000L
    }
}
