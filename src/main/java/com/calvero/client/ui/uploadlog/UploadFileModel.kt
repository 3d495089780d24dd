/*
 * Talks to the log-upload endpoints through NetworkClient: it asks the server for a pending upload
 * event, reports how many files each group will carry, and posts log files for that event, for a
 * FAQ question, or with caller-supplied parameters. Request maps are filled by RequestParams and
 * then signed, and the identity sent is the session token or, when that is empty, the device id.
 * Progress lives in two shared flags: LogFileUtils.uploading is raised while common params are
 * added and lowered in upload callbacks, and UploadLogUtil.enableUpload is raised when an event
 * fetch starts and cleared when the event ends or an upload finishes.
 */
package com.calvero.client.ui.uploadlog

import android.content.Context
import com.calvero.client.api.callback.GenericCallBack
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.core.entity.NotifiedLogEvent
import com.calvero.client.ui.web.PlatWebActivity
import com.calvero.common.network.NetworkClient
import com.calvero.common.utils.DeviceUtils2
import com.calvero.common.utils.JsonUtils
import com.calvero.common.utils.LogFileUtils
import com.calvero.common.utils.NtLog
import com.calvero.common.utils.SignUtils
import com.calvero.common.utils.UrlUtils
import java.io.File
import app.params.SwitchConfigParser
import org.json.JSONObject
import app.request.RequestParams
import app.platform.SessionState

/**
 * Holds no state of its own; each call builds a fresh parameter map, and UploadLogManager creates
 * a new instance for each use.
 */
class UploadFileModel {
    companion object {
        private const val TAG: String = "[UploadFileModel]"

        /**
         * Custom-parameter keys: a zoneId value is moved to areaId when areaId is absent.
         */
        private const val ZONE_ID: String = "zoneId"
        private const val AREA_ID: String = "areaId"
    }

    /**
     * Fills params in place with common and device fields plus an identification value, then signs
     * and encodes the map, so fields added after this call are not covered by the signature. It
     * also raises LogFileUtils.uploading, so callers pair it with an upload whose callback lowers
     * the flag again.
     */
    private fun addCommonParams(params: MutableMap<String, Any?>, context: Context) {
        val requestParams = RequestParams
        requestParams.addCommonParams(params)
        requestParams.addDeviceParams(params)

        val sessionState = SessionState
        val token = sessionState.token
        // With an empty token the device id from DeviceUtils2 is sent as identification instead.
        if (token.isEmpty()) {
            params["identification"] = DeviceUtils2.getDeviceId(context)
        } else {
            params["identification"] = token
        }

        requestParams.signAndEncodeParams(params)
        LogFileUtils.uploading = true
    }

    /**
     * 设置待上传日志个数
     * @param eventId 事件 id
     * @param number 待上传日志个数, 如果没有需要上传，则设置为 0
     */
    private fun reportExpectedNumber(context: Context, eventId: String, number: Int) {
        // Without an event id nothing is sent; when a request is sent, its response is ignored by
        // the empty callback.
        if (eventId.isEmpty()) {
            NtLog.error(TAG, "eventId is empty!")
            return
        }
        // LinkedHashMap keeps id ahead of expectedUploadNumber when the map is signed and encoded.
        val params: MutableMap<String, Any?> = LinkedHashMap()
        val p = RequestParams
        p.addParam(params, "id", eventId)
        p.addParam(params, "expectedUploadNumber", number.toString())
        p.signAndEncodeParams(params)
        NetworkClient.postRequest(context, "uout/other/set/user/log/upload/event/expected/number", params, { })
    }

    /**
     * 拉取当前待处理的上传事件
     * @param deviceId 设备 id
     */
    fun fetchPendingUploadEvent(context: Context, deviceId: String?) {
        // Null and empty device ids are both rejected before any flag changes.
        if (deviceId.isNullOrEmpty()) {
            NtLog.error(TAG, "deviceId is empty!")
            return
        }
        NtLog.info("log up notify event")
        // Raised before the request so the result branches below can clear it once the event is
        // finished.
        UploadLogUtil.enableUpload = true
        val params: MutableMap<String, Any?> = LinkedHashMap()
        val p = RequestParams
        p.addParam(params, "appId", PlatInfo.appId)
        p.addParam(params, "deviceId", deviceId)
        // This GET request is only signed, while the POST paths also encode the map.
        p.signParams(params)
        NetworkClient.getRequest(context, "uout/other/get/user/log/upload/to/be/notified/event", params, { apiResult ->
            when (apiResult) {
                is com.calvero.common.network.ApiResult.Success -> {
                    val notifiedLogEvent: NotifiedLogEvent = SwitchConfigParser.parseNotifiedLogEvent(apiResult.data)
                    val logUtil = UploadLogUtil
                    val filesMap = logUtil.getEventUploadMap(context, notifiedLogEvent)
                    if (filesMap != null) {
                        // The event id comes from the event's status field; a value of zero or
                        // below means there is no event to serve, so the pending flag is dropped.
                        val eventId = notifiedLogEvent.status
                        if (eventId <= 0) {
                            logUtil.enableUpload = false
                            return@getRequest
                        }

                        // 上报当前上传事件的日志个数
                        val mapSize = filesMap.size
                        NtLog.info(TAG, "log event succ:$mapSize")
                        // An empty map still reports an expected count of 0, so the server learns
                        // that the event has nothing to deliver.
                        if (mapSize == 0) {
                            // 若无待上传文件, 上报日志上传总数
                            reportExpectedNumber(context, eventId.toString(), mapSize)
                            logUtil.enableUpload = false
                            return@getRequest
                        }

                        // 上报各文件上传日志预期数量
                        for ((_, files) in filesMap) {
                            NtLog.info(TAG, "file size:" + files.size)
                            reportExpectedNumber(context, eventId.toString(), files.size)
                        }

                        // 上传日志文件
                        uploadLogFilesForEvent(context, eventId.toString(), filesMap)
                    }
                }

                is com.calvero.common.network.ApiResult.Failure -> {
                    // A failed fetch ends the pending event.
                    UploadLogUtil.enableUpload = false
                }
            }
        })
    }

    /**
     * 上传事件对应的日志文件
     * @param uploadFilesMap 上传日志的文件列表
     * @param eventId 事件 id
     */
    private fun uploadLogFilesForEvent(context: Context, eventId: String, uploadFilesMap: Map<String, List<File>>) {
        val params: MutableMap<String, Any?> = HashMap()
        val p = RequestParams
        p.addParam(params, "eventId", eventId)
        // eventId is added before addCommonParams so that it is part of the signed map.
        addCommonParams(params, context)

        NetworkClient.uploadFiles(context, "uout/other/upload/log", params,
            uploadFilesMap, "logFiles", {
                // Runs for any result and clears both flags.
                LogFileUtils.uploading = false
                UploadLogUtil.enableUpload = false
            })
    }

    /**
     * FAQ上传日志
     * @param questionId 问题ID
     * @param questionMessagesId 问题用户描述ID
     * @param uploadFiles 上传日志的文件列表
     */
    fun uploadFaqLogFiles(
        context: Context, questionId: String, questionMessagesId: String,
        uploadFiles: Map<String, List<File>>
    ) {
        // An empty map only logs a warning and returns before any request or flag change.
        if (uploadFiles.isEmpty()) {
            NtLog.warn(TAG, "There is no log to upload.")
            return
        }
        val params: MutableMap<String, Any?> = LinkedHashMap()
        params["questionId"] = questionId
        params["questionMessagesId"] = questionMessagesId
        val sessionState = SessionState
        // The user id and token are read from SessionState and sent as given.
        params["uid"] = sessionState.openId
        params["accessToken"] = sessionState.token

        val requestParams = RequestParams
        requestParams.addDeviceParams(params)
        requestParams.addCommonParams(params)

        // 处理用户参数
        if (context is PlatWebActivity) {
            // Custom JSON params are merged only when the context is a PlatWebActivity; putAll
            // lets them overwrite common fields of the same name.
            val customParamsStr = context.customParamsJson
            val customParams = JsonUtils.jsonToMap(customParamsStr)
            if (!customParams.isNullOrEmpty()) {
                // 添加用户参数，用户参数优先级更高
                params.putAll(customParams)
                //兼容旧参数
                if (!params.containsKey(UploadFileModel.AREA_ID) && params.containsKey(
                        UploadFileModel.ZONE_ID)) {
                    // For example, custom params {zoneId: 5} with no areaId leave params with
                    // areaId 5 and no zoneId; when areaId is already present, zoneId stays as it
                    // is.
                    params[UploadFileModel.AREA_ID] = customParams[UploadFileModel.ZONE_ID]
                    params.remove(UploadFileModel.ZONE_ID)
                }
            }
        }

        // The map is signed last, after the custom params are merged, so the signature covers
        // them; this path signs on its own instead of calling addCommonParams.
        params["sign"] = UrlUtils.urlEncode(SignUtils.sign(params))
        // 带文件的请求
        NetworkClient.uploadFiles(context, "uout/other/upload/faq/messagesLogger", params, uploadFiles, "logFiles",
            { result ->
                when (result) {
                    is com.calvero.common.network.ApiResult.Success -> {
                        LogFileUtils.uploading = false
                        NtLog.info(TAG, "upload result onSuccess.")
                    }

                    is com.calvero.common.network.ApiResult.Failure -> {
                        LogFileUtils.uploading = false
                        NtLog.error(TAG, "Upload error,code is " + result.errorCode)
                    }
                }
            })
    }

    /**
     * 上传日志
     * @param params 日志上传参数
     * @param uploadFiles 上传日志的文件列表
     * @param back 上传结果回调
     */
    fun uploadLogFilesWithParams(context: Context, params: MutableMap<String, Any?>, uploadFiles: Map<String, List<File>>, back: GenericCallBack?) {
        // The caller's params map is changed in place by the common fields and the signature.
        addCommonParams(params, context)
        NetworkClient.uploadFiles(context, "uout/other/upload/log", params, uploadFiles, "logFiles", { result ->
            when (result) {
                is com.calvero.common.network.ApiResult.Success -> {
                    LogFileUtils.uploading = false
                    NtLog.info(TAG, "upload successfully.")
                    // The callback gets code 200 on success and 3003 on failure, with a matching
                    // boolean.
                    back?.onGenericCallBack(200, "", true)

                    // 重置上传待办状态
                    val logUtil = UploadLogUtil
                    // The pending-event flag is cleared on both outcomes.
                    if (logUtil.enableUpload) {
                        logUtil.enableUpload = false
                    }
                }

                is com.calvero.common.network.ApiResult.Failure -> {
                    LogFileUtils.uploading = false
                    // A failure turns off UploadLogManager's five-minute limit, so the next
                    // uploadLog call can retry at once.
                    UploadLogManager.enabled = false
                    NtLog.error(TAG, "Upload error,code is " + result.errorCode)
                    back?.onGenericCallBack(3003, "", false)

                    // 重置上传待办状态
                    val logUtil = UploadLogUtil
                    if (logUtil.enableUpload) {
                        logUtil.enableUpload = false
                    }
                }
            }
        })
    }

}
