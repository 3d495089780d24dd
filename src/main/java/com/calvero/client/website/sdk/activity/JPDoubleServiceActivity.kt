/*
 * A variant of the data notice that shows the user agreement and privacy policy from a stored
 * AgreementInfo and needs a checkbox ticked before it can close. onCreate reads the area id and
 * agreement, then finds views, applies the bundled font and a gradient title, and binds confirm.
 * readArguments must run before initViews, because initViews reads agreementInfo. Confirm and back
 * both go through checkServiceAgreed. When the box is ticked, both store the per-area flag, set
 * SdkConstants.failureCode and finish, but only confirm calls grantConsent on the monitors.
 */
package com.calvero.client.website.sdk.activity

import android.graphics.Typeface
import android.os.Bundle
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.calvero.client.api.utils.RUtil
import com.calvero.client.ui.mvp.AbstractActivity
import com.calvero.client.ui.utils.ThemeResources
import com.calvero.client.ui.utils.UiUtil2
import com.calvero.client.website.sdk.entity.AgreementInfo
import com.calvero.client.website.utils.PreferenceCache
import com.calvero.client.website.utils.SdkConstants
import com.calvero.common.utils.ObjectStore
import com.calvero.common.ui.ThrottledClickListener
import sdk.loader.SdkLoader as ChannelMap

class JPDoubleServiceActivity : AbstractActivity() {

    private lateinit var protocolTextView: TextView
    private lateinit var privacyTextView: TextView
    private lateinit var serviceCheckbox: CheckBox
    private lateinit var confirmButton: Button
    /**
     * Concatenated into the preference key; it stays "ALL" unless the areaIdKey extra is
     * non-empty.
     */
    private var selectedArea: String? = "ALL"
    private var agreementInfo: AgreementInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(RUtil.getLayoutId(this, "jp_double_service_activity_layout"))
        readArguments()
        initViews()
        bindConfirmButton()
    }

    override fun handleBackPressed() {
        if (checkServiceAgreed()) {
            PreferenceCache.putBoolean(SdkConstants.doubleServiceCheckedKey + selectedArea, true)
            setResult(SdkConstants.failureCode)
            finish()
        }
    }

    private fun readArguments() {
        intent?.let {
            val areaId = it.getStringExtra(areaIdKey)
            if (!areaId.isNullOrEmpty()) {
                selectedArea = areaId
            }
        }

        // The cast throws if the stored object is not an AgreementInfo; a null result is allowed.
        val info = ObjectStore.loadObject(
            this,
            "ntAgreementInfo",
            "sdkConfigParams"
        ) as AgreementInfo?
        if (info != null) {
            agreementInfo = info
        } else {
            // finish() does not end onCreate, so initViews and bindConfirmButton still run; the
            // text views stay empty because agreementInfo remains null.
            finish()
        }
    }

    private fun bindConfirmButton() {
        confirmButton.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(clickView: View?) {
                // An unticked box shows the alert and leaves the page open.
                if (!checkServiceAgreed()) {
                    return
                }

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

    /**
     * Must follow setContentView, since every view is looked up by resource name through RUtil in
     * the loaded layout.
     */
    private fun initViews() {
        val titleTextView = findViewById<TextView>(RUtil.getViewId(this, "privacy_title_tv"))
        val checkTextView = findViewById<TextView>(RUtil.getViewId(this, "privacy_check_text_tv"))
        protocolTextView = findViewById(RUtil.getViewId(this, "nt_protocol_content"))
        privacyTextView = findViewById(RUtil.getViewId(this, "nt_privacy_content"))
        serviceCheckbox = findViewById(RUtil.getViewId(this, "nt_jp_service_checkbox"))
        confirmButton = findViewById(RUtil.getViewId(this, "jp_double_service_confirm_button"))

        applyTextFont(protocolTextView)
        applyTextFont(privacyTextView)
        applyTextFont(titleTextView)
        applyTextFont(checkTextView)
        applyButtonFont(confirmButton)

        val textGradientColors = intArrayOf(
            ThemeResources.getColor(this, "nt_jp_service_title_text_start_color"),
            ThemeResources.getColor(this, "nt_jp_service_title_text_end_color")
        )
        ThemeResources.applyGradient(titleTextView, textGradientColors)

        val info = agreementInfo
        if (info != null) {
            protocolTextView.text = Html.fromHtml(info.userAgreement)
            privacyTextView.text = Html.fromHtml(info.privacyPolicy)
            // Lets long HTML text scroll inside each TextView.
            protocolTextView.movementMethod = ScrollingMovementMethod.getInstance()
            privacyTextView.movementMethod = ScrollingMovementMethod.getInstance()
        }
    }

    /**
     * Besides returning the state, it shows an alert whenever the box is unticked, so each call
     * made on an unticked box opens a dialog.
     */
    private fun checkServiceAgreed(): Boolean {
        if (serviceCheckbox.isChecked) {
            return true
        }

        UiUtil2.showAlertDialog(
            this,
            RUtil.getString(this, "nt_string_jp_double_service_protocol_unchecked")
        )
        return false
    }

    private fun applyButtonFont(button: Button?) {
        try {
            val typeface = Typeface.createFromAsset(
                button?.context?.assets,
                fontAssetName
            )
            button?.setTypeface(typeface)
        } catch (cause: Exception) {
            cause.printStackTrace()
        }
    }

    private fun applyTextFont(textView: TextView?) {
        try {
            val typeface = Typeface.createFromAsset(
                textView?.context?.assets,
                fontAssetName
            )
            textView?.setTypeface(typeface)
        } catch (cause: Exception) {
            // Same fallback as for buttons: the text view keeps its current typeface.
            cause.printStackTrace()
        }
    }

    companion object {
        var areaIdKey: String = "areaId"

        /**
         * Asset file passed to Typeface.createFromAsset for the four text views and the confirm
         * button.
         */
        const val fontAssetName: String = "game_iwanreistd.otf"
    }
}
