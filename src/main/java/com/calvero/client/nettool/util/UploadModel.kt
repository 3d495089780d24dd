/*
 * Sends diagnostic data to the data API through NetworkClient. uploadLogFiles gathers the files in
 * ReportFileUtil.reportDir, adds device parameters and a signature, and uploads the files as the
 * "files" part. requestUploadReportState sends a GET request carrying app and device parameters,
 * the two FAQ ids and a signature, and ignores the response.
 */
package com.calvero.client.nettool.util

import android.content.Context
import app.params.ParamsBuilder
import com.calvero.common.cache.FileUtil
import com.calvero.common.network.NetworkClient
import com.calvero.common.network.NetworkConfig
import com.calvero.common.network.ApiResult
import com.calvero.common.utils.NtsLogger
import com.calvero.common.utils.SignUtils
import java.io.File
import org.json.JSONObject

class UploadModel{
    companion object {
        const val TAG = "[UploadUtil]"
    }
    /**
     *  upload log file to server
     */
    fun uploadLogFiles(context: Context, callback: (ApiResult<JSONObject>)  -> Unit) {
        val files = FileUtil.listFiles(context, ReportFileUtil.reportDir)
        // When there are no files, the callback gets failure 3003 and no request is made.
        if (files == null || files.isEmpty()) {
            NtsLogger.errorWithTag(TAG, "file list is null.")
            callback(ApiResult.Failure(3003, "file is empty."))
            return
        }
        // A LinkedHashMap keeps the parameters in the order they were inserted.
        val map = LinkedHashMap<String, Any>()
        ParamsBuilder.apply {
            addDeviceParams(map)
            signParamsEncoded(map)
        }
        val fileMap = HashMap<String, List<File>>()
        // The whole file list goes under one key, and the part name is passed separately as
        // "files".
        fileMap[""] = files
        NetworkClient.uploadFiles(context, "api/log/upload", map, fileMap,
            "files", callback, NetworkConfig.BaseUrlType.BASE_URL_DATA_API)
    }

    /**
     *  submit faq message to server
     *  @param questionId faq question id
     *  @param questionMessagesId faq question message id
     */
    fun requestUploadReportState(context: Context, questionId: String?, questionMessagesId: String?) {
        // The request is skipped when either id is null or empty.
        if (questionId.isNullOrEmpty() || questionMessagesId.isNullOrEmpty()) {
            return
        }
        val paramMap = LinkedHashMap<String, Any>()
        ParamsBuilder.apply {
            addAppParams(paramMap)
            addDeviceParams(paramMap, false)
        }
        paramMap["questionId"] = questionId
        paramMap["questionMessagesId"] = questionMessagesId
        // The signature is computed after the ids are added, so it covers them; any parameter
        // added after this line would fall outside what was signed.
        paramMap["sign"] = SignUtils.sign(paramMap)
        val url = "uout/other/upload/faq/clientMessagesLogger"
        // The empty lambda discards the response.
        NetworkClient.getRequest(context, url, paramMap, {}, NetworkConfig.BaseUrlType.BASE_URL_DATA_API)
    }
}
