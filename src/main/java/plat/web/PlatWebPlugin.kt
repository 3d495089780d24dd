/*
 * Implements the JsBridge calls that page scripts reach through @JavascriptInterface: toasts, a
 * manual network check, clipboard copy, log upload, closing the page, and returning app, device
 * and custom parameters as JSON strings. Methods that need the host activity read it from the weak
 * reference. They skip their work, or return an empty string, when it has been collected, and most
 * also skip when it is finishing. Parameter maps come from WebUtils and are converted by
 * JsonUtils.
 */
package plat.web

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.webkit.JavascriptInterface
import com.calvero.client.api.INetTool
import com.calvero.client.api.CALVERO
import com.calvero.client.api.utils.RUtil
import com.calvero.client.ui.uploadlog.UploadLogUtil
import com.calvero.client.ui.web.JsBridge
import com.calvero.client.ui.web.PlatWebActivity
import com.calvero.common.utils.JsonUtils
import com.calvero.common.utils.NtsLogger
import com.calvero.common.ui.ToastUtils
import org.json.JSONObject
import java.lang.ref.WeakReference

open class PlatWebPlugin(context: Activity) : JsBridge {
    /**
     * Weak so that the bridge, which the WebView keeps for page scripts, does not keep a destroyed
     * activity from being garbage collected.
     */
    @JvmField
    var activityRef: WeakReference<Activity> = WeakReference(context)

    companion object {
        const val TAG = "[PlatWebPlugin]"
    }

    /**
     * 展示toast
     */
    @JavascriptInterface
    override fun showToastForJS(message: String?) {
        NtsLogger.infoWithTag(TAG, "showToastForJS...")
        // The reference may yield null here, and unlike most methods there is no finishing check.
        ToastUtils.showNormalToast(activityRef.get(), message)
    }

    /**
     * 开启手动网络检测
     */
    @JavascriptInterface
    override fun startCheckNet(questionId: String, questionMessagesId: String) {
        NtsLogger.infoWithTag(TAG,"startCheckNet...")
        // The check runs only when the CALVERO singleton has a net tool manager and the activity
        // is still usable; otherwise the call is dropped silently.
        val handler: INetTool? = CALVERO.instance.netToolManager
        val activity = activityRef.get()
        if (activity != null && !activity.isFinishing && handler != null) {
            handler.checkNetSdkManual(
                activity,
                questionId,
                questionMessagesId
            )
        }
    }

    /**
     * 复制内容
     */
    @JavascriptInterface
    override fun toCopy(code: String) {
        NtsLogger.info("[PlatWebPlugin]toCopy...")
        val activity = activityRef.get()
        if (activity != null && !activity.isFinishing) {
            try {
                //获取剪贴板管理器：
                val cm =
                    activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clipboard gets the trimmed text, while the toast shows the untrimmed code
                // followed by the localized success message; for example, " AB12 " is copied as
                // "AB12".
                cm.text = code.trim()
                ToastUtils.showNormalToast(
                    activity,
                    code +
                            " " +
                            RUtil.getString(
                                activity,
                                "string_ucenter_tocope_success_toast"
                            )
                )
            } catch (e: Exception) {
                // Failures such as the service lookup or the cast are logged and swallowed, so
                // nothing propagates back to the page.
                NtsLogger.errorWithTag(TAG,"toCopy error:$e")
            }
        }
    }

    /**
     * 上传日志,没有开始日期
     */
    @Deprecated("")
    @JavascriptInterface
    override fun uploadLog(
        questionId: String,
        questionMessagesId: String,
        loginTypes: String?
    ) {
        // Details are logged only when allowRecord permits this path for the questionId; the
        // upload below happens either way.
        if (NtsLogger.allowRecord(
                "uout/other/upload/faq/messagesLogger",
                questionId
            )
        ) {
            NtsLogger.infoAll(
                TAG,
                "uploadLog questionId=",
                questionId,
                "questionMessagesId=",
                questionMessagesId
            )
        }
        val activity = activityRef.get()
        // This variant passes no start or end time and checks only for null, so it also uploads
        // while the activity is finishing.
        if (activity != null) {
            UploadLogUtil.uploadLog(
                activity,
                questionId,
                questionMessagesId
            )
        }
    }

    /**
     * 上传日志
     * 有开始，结束时间
     */
    @JavascriptInterface
    override fun uploadLog(
        questionId: String,
        questionMessagesId: String,
        startTime: String?,
        endTime: String?
    ) {
        if (NtsLogger.allowRecord(
                "uout/other/upload/faq/messagesLogger",
                questionId
            )
        ) {
            NtsLogger.infoAll(
                TAG,
                "uploadLog questionId=",
                questionId,
                "questionMessagesId=",
                questionMessagesId,
                "startTime=",
                startTime,
                "endTime=",
                endTime
            )
        }
        val activity = activityRef.get()
        if (activity != null && !activity.isFinishing) {
            UploadLogUtil.uploadLogByTime(
                activity,
                questionId,
                questionMessagesId,
                startTime,
                endTime
            )
        }
    }

    /**
     * web 关闭
     */
    @JavascriptInterface
    override fun webClose() {
        NtsLogger.info("[PlatWebPlugin]webClose...")
        val activity = activityRef.get()
        if (activity != null && !activity.isFinishing) {
            activity.finish()
        }
    }

    @JavascriptInterface
    override fun getPlatAppInfo(): String {
        NtsLogger.info("[PlatWebPlugin]getPlatAppInfo...")
        // Passing null makes addLoginParams build a fresh map holding only app, channel, upload
        // flag, login types and, when found, the third channel id.
        val paramsMap: Map<String, String> = WebUtils.addLoginParams(null)
        val jsonObject =
            JsonUtils.mapToJsonObject(paramsMap)
        return if (jsonObject != null) jsonObject.toString() else ""
    }

    @JavascriptInterface
    override fun getCpCustomParams(): String? {
        NtsLogger.info("[PlatWebPlugin]getCpCustomParams...")
        val activity = activityRef.get()
        return if (activity != null && !activity.isFinishing) {
            // Requires the host to be a PlatWebActivity; its stored custom-params JSON is returned
            // as is.
            val webActivity = activity as PlatWebActivity
            webActivity.customParamsJson
        } else ""
    }

    /**
     * 获取设备信息
     */
    @JavascriptInterface
    override fun getDeviceInfo(): String {
        NtsLogger.info("[PlatWebPlugin]getDeviceInfo...")
        val activity = activityRef.get()
        var jsonObject: JSONObject? = null
        // The device id lookup needs a Context, so device data is collected only while the
        // activity is usable; otherwise the script receives an empty string.
        if (activity != null && !activity.isFinishing) {
            jsonObject = JsonUtils.mapToJsonObject(
                WebUtils.addDeviceParams(
                    null,
                    activity
                )
            )
        }
        return if (jsonObject != null) jsonObject.toString() else ""
    }
}
