/*
 * Shows the user's point balance and the amount the purchase needs, and offers an H5 recharge
 * page. Like the pay screen, it reads the price info cached in PayManager on every resume. When
 * nothing is cached, it only logs an error and leaves the labels as they are. Back and close
 * behave as on the pay screen: back returns to ChoosePayActivity unless the intent flag marks the
 * launch, and close only finishes.
 */
package com.calvero.client.website.pay.view

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.calvero.client.api.utils.RUtil
import com.calvero.client.ui.mvp.AbstractActivity
import com.calvero.client.website.utils.SdkConfig
import com.calvero.client.website.web.WebManager
import com.calvero.common.ui.ThrottledClickListener
import com.calvero.common.utils.ApkUtils
import com.calvero.common.utils.NtLog
import app.pay.PayManager
import app.pay.PlatPointPay

class RechargeActivity : AbstractActivity() {
    private lateinit var backImageRelative: RelativeLayout
    private lateinit var headerTitleTextView: TextView
    private lateinit var closeImageRelative: RelativeLayout
    private lateinit var platPointRemainTextView: TextView
    private lateinit var needPlatPointTextView: TextView
    private lateinit var rechargeButton: Button
    /**
     * Set once in onCreate; only an extra exactly equal to SdkConfig.trueValue under
     * isFromGameToPointPayKey makes it true.
     */
    private var isFromChoosePay = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(RUtil.getLayoutId(this, "pay_plat_point_recharge_fragment_layout"))

        backImageRelative = findViewByName("header_back_rl") as RelativeLayout
        backImageRelative.visibility = View.VISIBLE
        headerTitleTextView = findViewByName("header_title_tv") as TextView
        headerTitleTextView.text = RUtil.getString(this@RechargeActivity, "plat_point_recharge_header_title")
        closeImageRelative = findViewByName("header_close_rl") as RelativeLayout
        platPointRemainTextView = findViewByName("nt_string_pay_plat_point_remain_tv") as TextView
        needPlatPointTextView = findViewByName("plat_point_recharge_need_nt_point_tv") as TextView
        rechargeButton = findViewByName("nt_pay_plat_recharge_button") as Button

        val isFromChoosePayCopy = intent.getStringExtra(SdkConfig.isFromGameToPointPayKey)
        this.isFromChoosePay = !isFromChoosePayCopy.isNullOrEmpty() && SdkConfig.trueValue == isFromChoosePayCopy
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on each resume lets the labels show a balance that changed through recharging
        // before the user came back here.
        refreshPlatPointInfo()
        // setOnClickListener replaces the previous listener, so binding again on every resume does
        // not add duplicate handlers.
        bindClickListeners()
    }

    private fun refreshPlatPointInfo() {
        val platPointData = PayManager.getPayCallback()
        if (platPointData != null) {
            val remainingPoints = String.format(
                RUtil.getString(this@RechargeActivity, "string_pay_plat_point_remain_tv"),
                platPointData.point
            )
            platPointRemainTextView.text = remainingPoints

            // The amount comes from the same getPointsAmount as the pay screen, shown with the
            // recharge hint string.
            val requiredPoints = String.format(
                RUtil.getString(this@RechargeActivity, "plat_point_recharge_remain_tips"),
                PlatPointPay.getPointsAmount()
            )
            needPlatPointTextView.text = requiredPoints
        } else {
            // Unlike the pay screen, no query is sent here, so the two labels keep the text from
            // the layout.
            NtLog.error(TAG, "The plat point is null!")
        }
    }

    private fun bindClickListeners() {
        rechargeButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(view: View?) {
                WebManager.openH5Pay(this@RechargeActivity)
            }
        })

        closeImageRelative.setOnClickListener { closeActivity() }

        // Back and close differ only in whether ChoosePayActivity is started before this screen
        // finishes.
        backImageRelative.setOnClickListener { onBackClicked() }
    }

    private fun closeActivity() {
        finish()
    }

    private fun onBackClicked() {
        // When the flag is false, ChoosePayActivity is opened before finishing; when true, the
        // screen simply finishes.
        if (!isFromChoosePay) {
            ApkUtils.startTargetActivity(this, ChoosePayActivity::class.java)
        }
        finish()
    }

    companion object {
        private const val TAG = "[RechargeActivity]"
    }
}
