/*
 * Shows a point-balance payment screen and drives the purchase through the presenter and
 * PayManager. On each resume it fills the balance, the required points and the product name from
 * the price info cached in PayManager. If nothing is cached, it asks the presenter to query it,
 * and the answer comes back through navigateToPay and refills the labels. Confirming opens a
 * dialog, then either reuses the order id kept in PreferenceCache or creates an order first, and
 * passes the id to presenter.resumePay. The presenter reports back through
 * onPlatPointPurchaseSuccess or onPayResult, and both clear the stored order id.
 */
package com.calvero.client.website.pay.view

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.calvero.client.api.utils.RUtil
import com.calvero.client.inner.FunChannelIml
import com.calvero.client.ui.mvp.AbstractMvpActivity
import com.calvero.client.ui.utils.UiUtil2
import com.calvero.client.ui.utils.LoadingUtils
import com.calvero.client.website.pay.presenter.PlatPointPayPresenter
import com.calvero.client.website.utils.ErrorMessageMapper
import com.calvero.client.website.utils.PreferenceCache
import com.calvero.client.website.utils.SdkConfig
import com.calvero.client.website.web.WebManager
import com.calvero.common.ui.ThrottledClickListener
import com.calvero.common.ui.ToastUtils
import com.calvero.common.utils.ApkUtils
import com.calvero.common.utils.NtLog
import contract.PlatPointContract
import pay.PriceInfo
import app.pay.PayManager
import app.pay.PlatPointPay

class PlatPointPayActivity : AbstractMvpActivity<PlatPointPayPresenter>(), PlatPointContract.View {
    private lateinit var backImageRelative: RelativeLayout
    private lateinit var headerTitleTextView: TextView
    private lateinit var closeImageRelative: RelativeLayout
    private lateinit var needPointTextView: TextView
    private lateinit var confirmButton: Button
    private lateinit var rechargeButton: Button
    private lateinit var remainPlatPointTextView: TextView
    private lateinit var goodsNameTextView: TextView
    /**
     * Decides whether back returns to ChoosePayActivity; it is set once in onCreate from the
     * launching intent.
     */
    private var isFromChoosePay = false

    override fun createPresenter(): PlatPointPayPresenter = PlatPointPayPresenter(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(RUtil.getLayoutId(this, "plat_point_pay_fragment_layout"))

        backImageRelative = findViewByName("header_back_rl") as RelativeLayout
        backImageRelative.visibility = View.VISIBLE
        headerTitleTextView = findViewByName("header_title_tv") as TextView
        headerTitleTextView.text = RUtil.getString(this@PlatPointPayActivity, "string_plat_point_pay_title")
        closeImageRelative = findViewByName("header_close_rl") as RelativeLayout
        needPointTextView = findViewByName("nt_pay_plat_exchange_plat_point_tv") as TextView
        confirmButton = findViewByName("pay_plat_point_ensure_buy_btn") as Button
        rechargeButton = findViewByName("pay_plat_point_recharge_btn") as Button
        remainPlatPointTextView = findViewByName("string_pay_plat_point_remain_tv") as TextView
        goodsNameTextView = findViewByName("pay_plat_point_buy_goods_name_tv") as TextView

        val isFromChoosePayCopy = intent.getStringExtra(SdkConfig.isFromGameToPointPayKey)
        // Only an extra exactly equal to SdkConfig.trueValue sets the flag; a missing, empty or
        // different value leaves it false.
        this.isFromChoosePay = !isFromChoosePayCopy.isNullOrEmpty() && SdkConfig.trueValue == isFromChoosePayCopy
    }

    override fun onDestroy() {
        // Clears the stored order id so a later visit to this screen creates a new order instead
        // of resuming this one.
        PreferenceCache.putString(SdkConfig.orderIdKey, "")
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the labels pick up a balance that changed while this screen was
        // in the background.
        refreshPointInfo()
        // setOnClickListener replaces any earlier listener, so rebinding on each resume does not
        // stack handlers.
        bindClickListeners()
    }

    override fun navigateToPay(pointInfo: PriceInfo?) {
        // Caches the info in PayManager and fills the labels from it when it is present.
        PayManager.setPayCallback(pointInfo)
        // A null result skips the refresh, which would otherwise query the presenter again and
        // repeat the round trip.
        if (pointInfo != null) {
            refreshPointInfo()
        }
    }

    override fun onPlatPointPurchaseSuccess() {
        // Clears the order id so the next purchase starts with a new order.
        PreferenceCache.putString(SdkConfig.orderIdKey, "")
        FunChannelIml.logPlatPointPurchase()
        PayManager.notifyPayResult(this, 200)
        finish()
    }

    override fun onPayResult(payCode: Int) {
        // Every reported result, including expiry, drops the order id, so the next confirm creates
        // a fresh order.
        PreferenceCache.putString(SdkConfig.orderIdKey, "")
        // -4: login expired
        if (payCode == -4) {
            PayManager.handleLoginExpired(this)
            finish()
        } else {
            PayManager.notifyPayResult(this, 2000)
            ToastUtils.showToast(this, ErrorMessageMapper.getErrorMessage(this, payCode))
        }
    }

    /**
     * The balance comes from the cached info's point, the required amount from
     * PlatPointPay.getPointsAmount(), and the product name from PayManager's pay info, which
     * leaves the label blank when that info is absent.
     */
    private fun refreshPointInfo() {
        val pointInfo = PayManager.getPayCallback()
        if (pointInfo != null) {
            val remainPointText = String.format(
                RUtil.getString(this@PlatPointPayActivity, "string_pay_plat_point_remain_tv"),
                pointInfo.point
            )
            remainPlatPointTextView.text = remainPointText

            val needPointText = String.format(
                RUtil.getString(this@PlatPointPayActivity, "plat_point_pay_need_point"),
                PlatPointPay.getPointsAmount()
            )
            needPointTextView.text = needPointText

            goodsNameTextView.text = PayManager.getPayInfo()?.productName
        } else {
            // No point info is cached yet. The presenter's result arrives in
            // navigateToPay.
            presenter.queryPlatPoint(this)
        }
    }

    private fun bindClickListeners() {
        confirmButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View?) {
                showConfirmDialog()
            }
        })

        rechargeButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View?) {
                WebManager.openH5Pay(this@PlatPointPayActivity)
            }
        })

        closeImageRelative.setOnClickListener { closeActivity() }

        backImageRelative.setOnClickListener { onBackClicked() }
    }

    /**
     * If formatting or showing the dialog throws, the exception is only printed and no order is
     * created; the dialog's positive button starts createOrderAndPay.
     */
    private fun showConfirmDialog() {
        try {
            val confirmMessage = String.format(
                RUtil.getString(this, "string_resume_plat_point_tips_tips_toast"),
                PlatPointPay.getPointsAmount()
            )
            UiUtil2.showConfirmDialogSafely(this, confirmMessage) { _, _ ->
                createOrderAndPay()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Reuses a cached order id if present, otherwise creates a new order first. */
    private fun createOrderAndPay() {
        // The empty default means no order is stored; any non-empty value is resumed as it is,
        // without creating a new order.
        val orderId = PreferenceCache.getString(SdkConfig.orderIdKey, "")
        NtLog.debug(TAG, "orderId: $orderId")

        if (orderId.isEmpty()) {
            LoadingUtils.showLoading(this)
            // The loading indicator is dismissed in the callback before the code is examined,
            // whatever the result.
            PayManager.createOrder(this, 11) { _, payResult ->
                LoadingUtils.dismiss(this)
                when (val code = payResult.code) {
                    0 -> {
                        // The new trade number goes into both the cache and the pay info before
                        // resuming, so a later confirm reuses it until a result clears it.
                        PreferenceCache.putString(SdkConfig.orderIdKey, payResult.platTradeNo)
                        val tempOrderId = payResult.platTradeNo
                        PayManager.getPayInfo()?.platTradeNo = tempOrderId
                        presenter.resumePay(this, tempOrderId)
                    }
                    -4 -> {
                        PayManager.handleLoginExpired(this)
                        finish()
                    }
                    else -> {
                        // Nothing is stored on failure, so the next confirm tries to create an
                        // order again.
                        ToastUtils.showToast(this, ErrorMessageMapper.getErrorMessage(this, code))
                    }
                }
            }
        } else {
            presenter.resumePay(this, orderId)
        }
    }

    private fun closeActivity() {
        finish()
    }

    private fun onBackClicked() {
        // Back reopens ChoosePayActivity unless the launch flag was set, while the close button
        // only finishes.
        if (!isFromChoosePay) {
            ApkUtils.startTargetActivity(this, ChoosePayActivity::class.java)
        }
        finish()
    }

    companion object {
        private const val TAG = "[PlatPointPayActivity]"
    }
}
