/*
 * Shows a third-party data collection notice that the back key cannot dismiss. The area id comes
 * from the areaIdKey intent extra, defaults to "ALL", and picks which per-area preference flag is
 * written. The check button opens the PlatInfo privacy URL in the platform web activity. The
 * confirm button stores the flag, calls grantConsent on every monitor in ChannelMap.dataMonitors,
 * sets the result to SdkConstants.failureCode and finishes.
 */
package com.calvero.client.website.sdk.activity

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import com.calvero.client.api.CALVERO
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.api.utils.RUtil
import com.calvero.client.ui.mvp.AbstractActivity
import com.calvero.client.website.utils.PreferenceCache
import com.calvero.client.website.utils.SdkConstants
import com.calvero.common.ui.ThrottledClickListener
import sdk.loader.SdkLoader as ChannelMap

/**
 * 第三方产品采集须知弹窗
 */
class DoubleServiceActivity : AbstractActivity() {

    private lateinit var checkButton: Button
    private lateinit var confirmButton: Button
    private var selectedArea: String = "ALL"

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(RUtil.getLayoutId(this, "double_service_activity_layout"))

        checkButton = findViewById(RUtil.getViewId(this, "nt_double_service_check_button"))
        confirmButton = findViewById(RUtil.getViewId(this, "nt_double_service_confirm_button"))

        intent?.let {
            val areaId = it.getStringExtra(areaIdKey)
            // A missing or empty extra keeps "ALL", so the flag key is doubleServiceCheckedKey +
            // "ALL"; an extra of "JP" gives doubleServiceCheckedKey + "JP".
            if (!areaId.isNullOrEmpty()) {
                selectedArea = areaId
            }
        }

        bindClickListeners()
    }

    // 返回键不关闭页面
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Neither back key event is passed to super: key-down returns false and onKeyUp consumes
        // key-up, so the key path never reaches the default handling that would close the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Back requests routed through AbstractActivity are ignored as well.
     */
    override fun handleBackPressed() = Unit

    companion object {
        var areaIdKey: String = "areaId"
    }

    private fun bindClickListeners() {
        checkButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(clickView: View?) {
                CALVERO.instance.openPlatWebActivity(
                    this@DoubleServiceActivity,
                    "${PlatInfo.privacyUrl}",
                    ""
                )
            }
        })

        confirmButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(clickView: View?) {
                // The flag is written before the monitors are called, so it is stored even if a
                // grantConsent call throws.
                PreferenceCache.putBoolean(SdkConstants.doubleServiceCheckedKey + selectedArea, true)

                val monitorList = ChannelMap.dataMonitors
                for (monitor in monitorList) {
                    monitor.grantConsent()
                }

                setResult(SdkConstants.failureCode)
                finish()
            }
        })
    }
}
