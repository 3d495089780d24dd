/*
 * Shows the payment-method chooser and routes each button to its flow. onCreate inflates the
 * layout by resource name, hides the back button, and shows or hides method rows from a
 * comma-separated channel list. Platform points go through the QueryPointPresenter created with
 * false, so a successful price query returns through navigateToPay. Google Play and TapTap start
 * directly through PayManager, and the close button just finishes the screen.
 */
package com.calvero.client.website.pay.view

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.calvero.client.api.utils.RUtil
import com.calvero.client.ui.mvp.AbstractMvpActivity
import com.calvero.client.website.pay.presenter.QueryPointPresenter
import com.calvero.common.ui.ThrottledClickListener
import com.calvero.common.utils.ApkUtils
import contract.PayContract
import pay.PriceInfo
import app.pay.PayManager
import app.pay.PlatPointPay
import app.pay.PointPreRequest

class ChoosePayActivity<P : QueryPointPresenter<*, *>> : AbstractMvpActivity<P>(), PayContract.View {

    private lateinit var mBackImageRelative: RelativeLayout
    private lateinit var titleText: TextView
    private lateinit var mCloseImageRelative: RelativeLayout
    private lateinit var mPlatformPointButton: Button
    private lateinit var mGooglePayButton: Button
    private lateinit var mTapTapButton: Button

    /**
     * Built with false, so queryPlatPoint calls back navigateToPay instead of starting the
     * recharge and finishing on its own.
     */
    override fun createPresenter(): P {
        // 支付相关的presenter
        return QueryPointPresenter<PayContract.View?, PointPreRequest?>(false) as P
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout and views are looked up by resource name through RUtil and findViewByName, so
        // every name string here must match a resource in the layout.
        setContentView(RUtil.getLayoutId(this, "nt_pay_choose_fragment_layout"))

        mBackImageRelative = findViewByName("header_back_rl") as RelativeLayout
        mBackImageRelative.setVisibility(View.GONE)

        titleText = findViewByName("header_title_tv") as TextView
        titleText.setText(RUtil.getString(this, "string_pay_choose_select_title"))

        mCloseImageRelative = findViewByName("header_close_rl") as RelativeLayout

        val googleLinearLL = findViewByName("google_ll") as LinearLayout
        val platPointLinearLL = findViewByName("plat_point_ll") as LinearLayout
        val tapTapLinearLL = findViewByName("tap_tap_ll") as LinearLayout
        mPlatformPointButton = findViewByName("choose_payment_plat_point_btn") as Button
        mGooglePayButton = findViewByName("choose_payment_google_pay_btn") as Button
        mTapTapButton = findViewByName("choose_payment_tap_tap_btn") as Button
        val platTv = findViewByName("choose_payment_nt_point_tv") as TextView

        // A non-empty choosePayChannel extra overrides PayManager.getPayTypes(). A missing or
        // empty extra falls back to it.
        var payChannel: String? = intent.getStringExtra("choosePayChannel")
        if (payChannel == null || payChannel.isEmpty()) {
            payChannel = PayManager.getPayTypes()
        }
        // 内部按","分割后不允许有空的字符
        if (payChannel != null) {
            // For example, "taptap,,platpoint" splits into "taptap", "" and "platpoint". The empty
            // entry is dropped, which shows the TapTap and platform-point rows and hides Google
            // Play.
            val supportPayArray = payChannel.split(",")
            val channelList: MutableList<String?> = ArrayList<String?>()
            for (name in supportPayArray) {
                if (!name.isEmpty()) {
                    channelList.add(name)
                }
            }
            // The TapTap and platform-point rows are only ever made visible here, while the Google
            // Play row is only hidden, so each row's default visibility comes from the layout.
            if (channelList.contains("taptap")) {
                tapTapLinearLL.visibility = (View.VISIBLE)
            }
            if (channelList.contains("platpoint")) {
                platPointLinearLL.visibility = (View.VISIBLE)
                platTv.visibility = (View.VISIBLE)
            }
            if (!channelList.contains("googleplay")) {
                // INVISIBLE rather than GONE keeps the row's space in the layout.
                googleLinearLL.visibility = (View.INVISIBLE)
            }
        }

        bindClickListeners()
    }

    private fun bindClickListeners() {
        mPlatformPointButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                presenter.queryPlatPoint(this@ChoosePayActivity)
            }
        })

        mGooglePayButton.setOnClickListener(object : ThrottledClickListener() {
            public override fun onThrottledClick(v: View?) {
                PayManager.startGooglePay(this@ChoosePayActivity)
            }
        })

        mTapTapButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View?) {
                PayManager.startTapTapPay(this@ChoosePayActivity)
            }
        })

        mCloseImageRelative.setOnClickListener { finish() }
    }

    override fun navigateToPay(priceInfo: PriceInfo?) {
        // Sufficient points open PlatPointPayActivity, otherwise RechargeActivity. Either way the
        // chooser finishes afterwards, so it is not left under the next screen.
        if (PlatPointPay.isPointsSufficient()) {
            ApkUtils.startTargetActivity(this, PlatPointPayActivity::class.java)
        } else {
            ApkUtils.startTargetActivity(this, RechargeActivity::class.java)
        }
        finish()
    }
}
