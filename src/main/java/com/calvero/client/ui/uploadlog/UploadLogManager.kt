/*
 * Starts log uploads on demand: it gathers history and SDK log files through UploadLogUtil and
 * hands them, with extra JSON parameters, to UploadFileModel. A shared companion timestamp allows
 * one upload per five minutes while enabled is true; a failed upload in UploadFileModel sets
 * enabled to false, which lets the next call skip the wait.
 */
package com.calvero.client.ui.uploadlog

import android.app.Application
import android.content.Context
import com.calvero.client.api.callback.GenericCallBack
import com.calvero.common.utils.AppLifecycleTracker
import com.calvero.common.utils.JsonUtils
import com.calvero.common.utils.NtLog

class UploadLogManager {
    companion object {
        private const val TAG = "[UploadLogManager]"
        // 5分钟
        private const val UPLOAD_INTERVAL_MS = 5 * 60 * 1000L

        // 最后一次上传时间
        private var lastUploadTime: Long = 0
        /**
         * Shared by all instances; uploadLog sets it back to true on every accepted call.
         */
        var enabled: Boolean = true
            set(value) {
                // true:限制5分钟内重复上传，false:不限制
                field = value
            }
    }

    /**
     * 注册生命周期监听
     */
    @Deprecated("由于需求修改，后续不再使用")
    fun registerLifecycle(application: Application, deviceId: String?) {
        // If install returns null, no listener is added; each return to the foreground asks for a
        // pending upload event.
        AppLifecycleTracker.install(application)?.addListener(object : AppLifecycleTracker.ForegroundListener {
            override fun onForeground() {
                UploadFileModel().fetchPendingUploadEvent(application.applicationContext, deviceId)
            }

            override fun onBackground() {
                NtLog.info("onBecomeBackground..")
            }
        })
    }

    /**
     * 记录功能接口埋点记录
     */
    fun recordLog(prefix: String, eventId: Int, result: Int) {
        // Forwards straight to UploadLogUtil.setUploadParam.
        UploadLogUtil.setUploadParam(prefix, eventId, result)
    }

    /**
     * 获取文件，并上传日志（sdk、nt日志）
     * @param paramsJson 附加的上传参数(JSON)
     * @param back 结果回调
     */
    fun uploadLog(context: Context, paramsJson: String?, back: GenericCallBack?) {
        // 限制开启且距上次上传不足 UPLOAD_INTERVAL_MS 时，不允许上传
        val params: MutableMap<String, Any?> = HashMap()
        val currentTime = System.currentTimeMillis()
        // For example, with enabled true, a call 2 minutes after the last accepted one is refused
        // with code 3005; after 5 minutes or more, or with enabled false, it goes ahead.
        if (enabled && currentTime - lastUploadTime < UPLOAD_INTERVAL_MS) {
            NtLog.warn(TAG, "uploadLog: can NOT upload in 5 min.")
            back?.onGenericCallBack(3005, "", null)
            return
        }

        // The time is stored before any files are looked up, so a call that finds no logs still
        // starts the five-minute wait.
        lastUploadTime = System.currentTimeMillis()
        enabled = true

        val extraParams = JsonUtils.jsonToMap(paramsJson)
        if (!extraParams.isNullOrEmpty()) {
            params.putAll(extraParams)
        }

        val logUtil = UploadLogUtil
        val historyLogFiles = logUtil.getUploadFiles(context)
        val sdkLogFiles = logUtil.getSdkLogFiles(context)

        // When there is nothing to send, the method returns here; the callback is passed in so
        // that the check can answer the caller.
        if (logUtil.checkNoLogsToUpload(back, historyLogFiles, sdkLogFiles)) return

        val uploadFilesMap = logUtil.buildUploadMap(historyLogFiles, sdkLogFiles)
        UploadFileModel().uploadLogFilesWithParams(context, params, uploadFilesMap, back)
    }
}
