/*
 * Exposes JsBridge to page JavaScript: each method marked @JavascriptInterface can be called from
 * script once an instance is added to a WebView. The activity is held weakly and read again on
 * every call. Most methods do nothing, or return an empty string, when it is gone or finishing.
 * Getters return JSON text built from PlatWebActivity, WebUtils and JsonUtils, while actions hand
 * off to toasts, the clipboard, the network tool manager, UploadLogUtil or finish.
 */
package com.calvero.client.ui.web

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.webkit.JavascriptInterface
import com.calvero.client.api.INetTool
import com.calvero.client.api.CALVERO
import com.calvero.client.api.utils.RUtil
import com.calvero.client.ui.uploadlog.UploadLogUtil
import com.calvero.common.ui.ToastUtils
import com.calvero.common.utils.JsonUtils
import com.calvero.common.utils.NtLog
import org.json.JSONObject
import java.lang.ref.WeakReference

open class PlatWebPlugin(context: Activity) : JsBridge {
    @JvmField
    protected var activityRef: WeakReference<Activity> = WeakReference<Activity>(context)

    /**
     * 获取CP方自定义参数
     */
    @JavascriptInterface
    override fun getCpCustomParams(): String? {
        NtLog.info(TAG + "getCpCustomParams...")
        // Starts empty, so a missing or finishing activity yields an empty string; the cast below
        // assumes the plugin was created for a PlatWebActivity.
        var str: String? = ""
        val activity: Activity? = activityRef.get()
        if (activity != null && !activity.isFinishing) {
            str = (activity as PlatWebActivity).customParamsJson
        }
        return str
    }

    /**
     * 获取设备相关信息
     */
    @JavascriptInterface
    override fun getDeviceInfo(): String {
        NtLog.info(TAG + "getDeviceInfo...")
        var result: String? = null
        val activity: Activity? = activityRef.get()
        var jsonObject: JSONObject? = null
        if (activity != null && !activity.isFinishing) {
            // Device parameters need a live activity; the map becomes a JSONObject whose text is
            // returned, or an empty string when no object results.
            val map: Map<String, String> = WebUtils.addDeviceParams(null, activity)
            jsonObject = JsonUtils.mapToJsonObject(map)
        }
        if (jsonObject != null) {
            result = jsonObject.toString()
        }
        return if (result != null) result else ""
    }

    /**
     * 获取应用相关信息
     */
    @JavascriptInterface
    override fun getPlatAppInfo(): String {
        NtLog.info(TAG + "getPlatAppInfo...")
        var result: String? = null
        // Unlike the other getters, this one needs no activity, so it still answers after the
        // activity is gone.
        val map: Map<String, String> = WebUtils.addCommonParams(null)
        val jsonObject: JSONObject? = JsonUtils.mapToJsonObject(map)
        result = jsonObject?.toString()
        return if (result != null) result else ""
    }

    /**
     * 显示Toast
     *
     * @param content 内容
     */
    @JavascriptInterface
    override fun showToastForJS(content: String?) {
        NtLog.info(TAG, "showToastForJS...")
        // activityRef.get() may be null here, and no finishing check is made before the toast is
        // shown.
        ToastUtils.showNormalToast(activityRef.get(), content)
    }

    @JavascriptInterface
    override fun startCheckNet(questionId: String, questionMessagesId: String) {
        NtLog.info(TAG, "startCheckNet...")
        val netToolsMgr: INetTool? = CALVERO.instance.netToolManager
        val activity: Activity? = activityRef.get()
        // Nothing happens when the SDK provides no network tool manager.
        if (activity != null && !activity.isFinishing && netToolsMgr != null) {
            netToolsMgr.checkNetSdkManual(activity, questionId, questionMessagesId)
        }
    }

    @JavascriptInterface
    override fun toCopy(code: String) {
        NtLog.info(TAG + "toCopy...")
        val activity: Activity? = activityRef.get()
        if (activity != null && !activity.isFinishing) {
            try {
                //获取剪贴板管理器：
                val clipboardManager: ClipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clipboard gets the trimmed text while the toast shows the original, so
                // surrounding whitespace appears only in the message; any failure is logged and
                // not rethrown.
                clipboardManager.setText(code.trim())
                val msg: String = code + " " + RUtil.getString(activity, "string_ucenter_tocope_success_toast")
                ToastUtils.showNormalToast(activity, msg)
            } catch (e: Exception) {
                NtLog.error(TAG, "toCopy error:$e")
            }
        }
    }

    /**
     * 上传指定消息的日志
     */
    @Deprecated("")
    @JavascriptInterface
    override fun uploadLog(questionId: String, questionMessagesId: String, massageId: String?) {
        // The log line is written only when shouldLog allows it for this path and questionId; the
        // upload runs regardless and needs only a non-null activity, even a finishing one.
        if (NtLog.shouldLog("uout/other/upload/faq/messagesLogger", questionId)) NtLog.info(TAG, "uploadLog questionId=", questionId, "questionMessagesId=", questionMessagesId)
        val activity: Activity? = activityRef.get()
        if (activity != null) {
            UploadLogUtil.uploadLog(activity, questionId, questionMessagesId)
        }
    }

    /**
     * 指定时间段上传日志
     */
    @JavascriptInterface
    override fun uploadLog(questionId: String, questionMessagesId: String, startTime: String?, endTime: String?) {
        // A null startTime or endTime is logged as the text "null" via toString, then passed to
        // uploadLogByTime unchanged.
        if (NtLog.shouldLog("uout/other/upload/faq/messagesLogger", questionId)) NtLog.info(TAG, "uploadLog questionId=", questionId, "questionMessagesId=", questionMessagesId, "startTime=", startTime.toString(), "endTime=", endTime.toString())
        val activity: Activity? = activityRef.get()
        if (activity != null && !activity.isFinishing) {
            UploadLogUtil
                    .uploadLogByTime(activity, questionId, questionMessagesId, startTime, endTime)
        }
    }

    /**
     * 网页关闭
     */
    @JavascriptInterface
    override fun webClose() {
        NtLog.info(TAG + "webClose...")
        val activity: Activity? = activityRef.get()
        if (activity != null && !activity.isFinishing) {
            activity.finish()
        }
    }

    companion object {
        private const val TAG = "[PlatWebPlugin]"
    }
}
