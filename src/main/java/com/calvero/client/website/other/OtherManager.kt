/*
 * Provides a feedback email composer, two pass-through requests to OtherModel and an app rating
 * prompt. The rating prompt is gated by preference state. A flag, set once the user picks praise
 * or complaint, suppresses it for good. Otherwise a stored last-shown time in seconds is turned
 * into whole days and compared with a threshold read from the SDK switch info. Showing the dialog
 * stamps the current time, and each of its three buttons dismisses it and reports its own result
 * code to the optional callback.
 */
package com.calvero.client.website.other

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.lanvanor.WebManager
import app.params.PayHelper
import com.calvero.client.api.callback.GenericCallBack
import com.calvero.client.api.utils.RUtil
import com.calvero.client.ui.utils.UiUtil2
import com.calvero.client.website.sdk.SdkManager
import com.calvero.client.website.utils.PreferenceCache
import com.calvero.common.ui.CustomDialog
import com.calvero.common.utils.ApkUtils
import com.calvero.common.utils.DateTimeUtils
import com.calvero.common.utils.DeviceUtils2
import com.calvero.common.utils.NtLog

object OtherManager {

    private const val TAG = "[OtherManager]"

    /**
     * Resolves the view id by resource name at runtime, so a missing name in the layout fails at
     * the cast in the caller rather than here.
     */
    private fun findDialogView(context: Context, dialog: CustomDialog, name: String): View =
        dialog.findViewById<View>(RUtil.getViewId(context, name))

    fun sendEmail(activity: Activity, mailto: String?) {
        if (activity.isFinishing) return
        if (mailto.isNullOrEmpty()) {
            NtLog.error(TAG, "收件人的邮箱不可为空！！！")
            return
        }
        // The bare "mailto:" scheme with ACTION_SENDTO limits the chooser to email apps, while the
        // recipient goes in EXTRA_EMAIL as a one-element array.
        val uri = Uri.parse("mailto:")
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = uri
            putExtra(Intent.EXTRA_EMAIL, arrayOf(mailto))
            putExtra(
                Intent.EXTRA_SUBJECT,
                String.format(
                    RUtil.getString(activity, "string_faq_email_subject_title"),
                    ApkUtils.getAppName(activity)
                )
            )
            putExtra(
                Intent.EXTRA_TEXT,
                RUtil.getString(activity, "string_faq_email_text") + "android ," + DeviceUtils2.getDeviceModel()
            )
        }
        // If no app can handle the intent, the method returns without any message or log.
        if (intent.resolveActivity(activity.packageManager) != null) {
            activity.startActivity(
                Intent.createChooser(
                    intent,
                    RUtil.getString(activity, "string_faq_email_choose_app_title")
                )
            )
        }
    }

    fun submitOther(context: Activity, onDataCallback: GenericCallBack?, isLogin: String?) {
        OtherModel().requestAnnouncementSetting(context, onDataCallback, isLogin)
    }

    fun fetchOther(activity: Activity, onDataCallback: GenericCallBack?) {
        OtherModel().requestUserVipState(activity, onDataCallback)
    }

    private fun shouldShowScore(context: Context): Boolean {
        // Once either the praise or the complaint button has set this flag, the prompt never
        // appears again.
        if (PreferenceCache.getBoolean("sdkIsScore", false)) return false
        val switchInfo = SdkManager.loadSwitchInfo(context)
        val threshold = PayHelper.getLongConfig(switchInfo.delays, "ALL", switchInfo.readTimeout)
        val intervalDays = getScoredHours()
        NtLog.info("[OtherManager]", "isShowScore.." + intervalDays)
        // With no stored timestamp the last time defaults to 0, so the day count is the whole
        // current time in days and almost any threshold is met.
        return intervalDays >= threshold
    }

    fun showScoreDialog(context: Context, onDataCallback: GenericCallBack?, isLogin: String?) {
        if (!shouldShowScore(context)) return
        val dialog = CustomDialog.Builder(context)
            .withCanceledOnTouchOutside(false)
            .withLayout(RUtil.getLayoutId(context, "nt_score_dialog_layout"))
            .withHeightPercent(.7)//对话框的高占屏幕高的比例
            .withWidthPercent(.8)//对话框的宽占屏幕宽的比例
            .withTheme(RUtil.getStyleId(context, "NTThemeDialog"))
            .create()
        dialog.show()
        // The timestamp is written as soon as the dialog shows, so even choosing "later" restarts
        // the waiting period.
        PreferenceCache.putLong("sdkLastTimeShowScored", DateTimeUtils.currentTimeSeconds())
        val tv_title = findDialogView(context, dialog, "nt_score_dialog_title") as TextView
        val ll_praise = findDialogView(context, dialog, "nt_dialog_praise_ll") as LinearLayout
        val ll_bad = findDialogView(context, dialog, "nt_dialog_bad_ll") as LinearLayout
        val ll_later = findDialogView(context, dialog, "nt_dialog_later_ll") as LinearLayout

        val scoreTitle = String.format(
            RUtil.getString(
                context,
                "nt_string_score_title"
            ), ApkUtils.getAppName(context)
        )
        tv_title.text = scoreTitle

        // Praise marks the app as scored, opens the rating flow and reports code 200 with isLogin
        // passed through unchanged.
        ll_praise.setOnClickListener {
            PreferenceCache.putBoolean("sdkIsScore", true)
            UiUtil2.scoreApp(context)
            dialog.dismiss()
            onDataCallback?.onGenericCallBack(
                200,
                isLogin,
                ""
            )
        }

        // A complaint also marks the app as scored but opens the home web page instead, reporting
        // code 300.
        ll_bad.setOnClickListener {
            PreferenceCache.putBoolean("sdkIsScore", true)
            WebManager.openHomeWeb(context, isLogin)
            dialog.dismiss()
            onDataCallback?.onGenericCallBack(
                300,
                isLogin,
                ""
            )
        }

        // "Later" leaves the scored flag unset, so the prompt can return once the threshold is
        // reached again, and reports code 9999.
        ll_later.setOnClickListener {
            dialog.dismiss()
            onDataCallback?.onGenericCallBack(
                9999,
                isLogin,
                ""
            )
        }
    }

    /**
     * Whole days since the score dialog was last shown.
     */
    private fun getScoredHours(): Long {
        val lastTime = PreferenceCache.getLong("sdkLastTimeShowScored", 0L)
        var sec = DateTimeUtils.currentTimeSeconds() - lastTime
        val second: Long = 60
        // Integer division truncates at each step: 90000 seconds gives 1500 minutes, then 25
        // hours, then 1 day.
        val min = sec / second
        val hour = min / second
        val day = hour / 24
        return day
    }
}
