/*
 * Runs HTTP GET, POST, multipart upload and download calls over HttpURLConnection on a shared IO
 * coroutine scope and reports each outcome once, as an ApiResult, through a callback. Every public
 * call first checks connectivity. An offline check answers -200 at once and returns an already
 * completed Job. Otherwise the work is launched in networkScope: GET and POST go through
 * tryRequestWithRetry, which resends only after socket timeouts. Responses are turned into
 * ApiResult by parseResponse, or directly in the upload and download paths, and each launched call
 * switches to Dispatchers.Main to invoke the callback. cancelAll stops every launched call that
 * has not yet finished.
 */
package com.calvero.common.network

import android.content.Context
import android.os.Build
import com.calvero.client.api.CALVERO
import com.calvero.common.network.NetworkConfig.BaseUrlType.BASE_URL_OUT_API
import com.calvero.common.utils.NetworkUtil2
import com.calvero.common.utils.NtsLogger
import com.calvero.common.utils.UrlUtils
import java.io.BufferedReader
import java.io.File
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/* ---------- 1. Network Client ---------- */
object NetworkClient {
    /**
     * Applied by openConnection2 to every connection: a connect may wait up to 10 s and each
     * blocking read up to 15 s, per attempt.
     */
    private const val CONNECT_TIMEOUT_MS = 10_000
    private const val READ_TIMEOUT_MS    = 15_000
    private const val MAX_RETRY_COUNT    = 2
    private const val RETRY_DELAY_MS     = 1_000L

    /**
     * Default whole-download limit for downloadFile, converted to Long for withTimeoutOrNull.
     */
    private const val DOWNLOAD_TIMEOUT_MS = 30_000
    // 默认失败重试次数
    const val DEFAULT_RETRY_COUNT = 2

    /**
     * Parent of every coroutine started through networkScope. The completed Jobs returned for
     * offline calls are separate objects, not its children.
     */
    private val networkJob   = Job()
    /**
     * cancelAll cancels only the children of networkJob, so coroutines launched in this scope
     * afterwards still run and deliver their callbacks.
     */
    private val networkScope = CoroutineScope(Dispatchers.IO + networkJob)

    /**
     * Each call creates a fresh connection with the shared timeouts. Nothing is pooled here, and
     * every execute function disconnects its own connection in finally.
     */
    private fun openConnection2(url: String, method: String = "GET"): HttpURLConnection =
        (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = CONNECT_TIMEOUT_MS
            readTimeout    = READ_TIMEOUT_MS
            requestMethod  = method
        }

    // --------------------- 对外API ---------------------
    /**
     * GET 请求
     * @param context 上下文
     * @param endpoint 接口路径
     * @param params 请求参数
     * @param callback 结果回调
     * @param urlType 类型
     */
    fun getRequest(
        context     : Context,
        endpoint    : String,
        params      : Map<*, Any?>?,
        callback    : (ApiResult<JSONObject>) -> Unit,
        urlType     : NetworkConfig.BaseUrlType = NetworkConfig.BaseUrlType.BASE_URL_SAFE_API
    ): Job = getRequest<JSONObject>(context, endpoint, params, callback, urlType)

    /**
     * The same GET with the type of the result's data chosen by the caller: BASE_URL_OUT_API
     * answers the raw body as a String.
     */
    @JvmName("getRequestAs")
    fun <T> getRequest(
        context     : Context,
        endpoint    : String,
        params      : Map<*, Any?>?,
        callback    : (ApiResult<out T>) -> Unit,
        urlType     : NetworkConfig.BaseUrlType = NetworkConfig.BaseUrlType.BASE_URL_SAFE_API
    ): Job {
        // Logging is gated per endpoint by NtsLogger.allowRecord, so the request itself runs
        // whether or not this line is logged.
        if(NtsLogger.allowRecord(endpoint, "ResGet")){
            NtsLogger.infoWithTag("[NetworkClient]","req $endpoint")
        }

        return executeNetworkRequest(context, callback) {
            // Keys are stringified before the request; the T chosen by the caller is only cast,
            // never checked, so it must match what parseResponse yields for urlType.
            executeGet<T>(endpoint, params?.withStringKeys(), urlType)
        }
    }

    fun get(context: Context, path: String, params: Map<*, Any?>?, callback: (ApiResult<JSONObject>) -> Unit) =
        getRequest(context, path, params, callback)

    fun requestGet(context: Context, path: String, params: Map<*, Any?>?, callback: (ApiResult<JSONObject>) -> Unit) =
        getRequest(context, path, params, callback)

    fun sendGetRequest(context: Context, url: String, body: Map<*, Any?>?, callback: (ApiResult<JSONObject>) -> Unit) =
        getRequest(context, url, body, callback)

    /**
     * POST; with useDelayRetry false a timed-out request is not sent again.
     */
    fun postRequest(
        context  : Context,
        endpoint : String,
        map      : Map<*, Any?>,
        callback : (ApiResult<JSONObject>) -> Unit,
        isJson   : Boolean = false,
        baseUrlType : NetworkConfig.BaseUrlType = NetworkConfig.BaseUrlType.BASE_URL_SAFE_API,
        useDelayRetry : Boolean = true
    ): Job {
        // Same gated logging as GET, under a separate key.
        if(NtsLogger.allowRecord(endpoint, "ResPost")){
            NtsLogger.infoWithTag("[NetworkClient]","req $endpoint")
        }
        // With the default of 2 a POST can be sent up to three times on socket timeouts; passing 0
        // gives one attempt whose timeout becomes -301 immediately.
        return executeNetworkRequest(context, callback, if (useDelayRetry) DEFAULT_RETRY_COUNT else 0) {
            executePost<JSONObject>(endpoint, map.withStringKeys(), baseUrlType, isJson)
        }
    }

    fun post(context: Context, path: String, params: Map<*, Any?>, callback: (ApiResult<JSONObject>) -> Unit) =
        postRequest(context, path, params, callback)

    fun requestPost(context: Context, path: String, params: Map<*, Any?>, callback: (ApiResult<JSONObject>) -> Unit) =
        postRequest(context, path, params, callback)

    fun request(context: Context, urlPath: String, params: Map<*, Any?>, callback: (ApiResult<JSONObject>) -> Unit) =
        postRequest(context, urlPath, params, callback)

    fun sendRequest(context: Context, url: String, body: Map<*, Any?>, callback: (ApiResult<JSONObject>) -> Unit) =
        postRequest(context, url, body, callback)

    /**
     * 文件上传
     */
    fun uploadFiles(
        context         : Context,
        endpoint        : String,
        map             : Map<*, Any?>,
        files           : Map<String, List<File>>,
        fileFieldName   : String,
        callback        : (ApiResult<JSONObject>) -> Unit,
        baseUrlType     : NetworkConfig.BaseUrlType = NetworkConfig.BaseUrlType.BASE_URL_SAFE_API,
        reportProgress  : Boolean = false,
        progress        : ((Int, Long, Long) -> Unit)? = null
    ): Job = executeNetworkRequest(context, callback) {
        // executeUpload catches every exception itself and returns a Failure, so no
        // SocketTimeoutException reaches tryRequestWithRetry and uploads are effectively tried
        // once.
        executeUpload<JSONObject>(baseUrlType, endpoint, map.withStringKeys(), files, fileFieldName, reportProgress, progress)
    }

    /** Request params keyed by their string form; callers build maps with String or String? keys. */
    private fun Map<*, Any?>.withStringKeys(): Map<String, Any?> =
        entries.associate { it.key.toString() to it.value }

    /**
     * 取消所有任务
     */
    fun cancelAll() = networkJob.cancelChildren()

    // --------------------- 内部核心执行逻辑 ---------------------

    private suspend fun <T> tryRequestWithRetry(
        retryCount : Int = DEFAULT_RETRY_COUNT,
        block      : suspend () -> ApiResult<T>
    ): ApiResult<T> {
        // Trace with retryCount 2: timeouts on attempts 0 and 1 each wait RETRY_DELAY_MS and loop,
        // and a timeout on attempt 2 returns -301; a normal return from block exits at once,
        // whether Success or Failure.
        var currentAttempt = 0
        // 循环次数 = 重试次数 + 1 (首次)
        while (currentAttempt <= retryCount) {
            try {
                // A Failure returned by block, such as a non-200 status from parseResponse, is not
                // retried; only a thrown SocketTimeoutException loops.
                return block()
            } catch (e: SocketTimeoutException) {
                // Keep SocketTimeoutException on the retry path.
                // All other exceptions are caught below and reported immediately.
                if (currentAttempt < retryCount) {
                    currentAttempt++
                    delay(RETRY_DELAY_MS)
                } else {

                    NtsLogger.errorWithTag("[NetworkClient]", "onFailure connection error!  -301 ")

                    return ApiResult.Failure(-301, "Server Connection Response Failure!")
                }
            }catch (e: Exception) {
                // Any other exception, such as an unknown host or JSON error, ends the loop on its
                // first occurrence with -300.
                NtsLogger.errorWithTag("[NetworkClient]", "onFailure connection error!  -300  $e")
                return ApiResult.Failure(-300, "Server Connection Error!")
            }
        }
        // Reached only if retryCount is negative, since every loop iteration otherwise returns or
        // increments toward retryCount.
        NtsLogger.errorWithTag("[NetworkClient]", "while end. onFailure connection error!  -300 ")
        return ApiResult.Failure(-300, "Server Connection Error!")
    }

    private fun <T> executeNetworkRequest(
        context     : Context,
        callback    : (ApiResult<out T>) -> Unit,
        retryCount  : Int = DEFAULT_RETRY_COUNT,
        block       : suspend () -> ApiResult<out T>
    ): Job {
        // Offline handling happens on the caller's thread, so in this case the callback runs
        // synchronously before the function returns.
        if (failIfOffline(context, callback)) {
            ApiResult.Failure(-200, "")
            // Returning a completed Job keeps the return type uniform, so callers can join or
            // cancel without special-casing offline.
            return Job().apply { complete() }
        }

        return networkScope.launch {
            // Runs on the IO dispatcher before each request; when netToolManager is null the safe
            // call skips it.
            CALVERO.instance.netToolManager?.uploadNextTime(context)
            val result = tryRequestWithRetry<T>(retryCount) {
                block()
            }
            // Launched results are always delivered on the main thread, unlike the offline path.
            withContext(Dispatchers.Main) { callback(result) }
        }
    }

    private fun buildUrl(
        type: NetworkConfig.BaseUrlType,
        endpoint: String,
        params: Map<String,Any?>? = null
    ): String {
        // The base URL and endpoint are joined as-is with no separator added, so one of them must
        // supply the slash.
        val base = type.baseUrl + endpoint
        // Null and empty maps both give the bare URL; otherwise the query string built by
        // UrlUtils.encodeParams follows a single '?'.
        return if (params.isNullOrEmpty()) base
        else "$base?${UrlUtils.encodeParams(params)}"
    }

    private fun <T> parseResponse(
        connection: HttpURLConnection,
        endpoint: String,
        type: NetworkConfig.BaseUrlType = NetworkConfig.BaseUrlType.BASE_URL_SAFE_API
    ): ApiResult<T> =
        if (connection.responseCode == HttpURLConnection.HTTP_OK) {
            // The whole body is read into memory as UTF-8 text before any parsing.
            val res = connection.inputStream.bufferedReader().use(BufferedReader::readText)
            when (type) {
                // OUT_API responses are returned as raw text. All other types go through
                // ApiService.parseResponse.
                BASE_URL_OUT_API -> ApiResult.Success(res) as ApiResult<T>
                else -> ApiService.parseResponse<T>(endpoint, res) as ApiResult<T>
            }
        } else {
            NtsLogger.errorWithTag("[NetworkClient]","onFailure connection error! $endpoint ${connection.responseCode} "+
                    "msg:${connection.responseMessage}")
            ApiResult.Failure(-300, "Server Connection Error!")
        }

    private fun <T> executeGet(
        endpoint: String,
        params: Map<String,Any?>?,
        type: NetworkConfig.BaseUrlType
    ): ApiResult<T> {
        var connection: HttpURLConnection? = null
        try {
            val fullUrl =
                if( type !== BASE_URL_OUT_API){
                    buildUrl(type, endpoint, params)
                }else{
                    endpoint
                }
            if(NtsLogger.allowRecord(endpoint, "ReqGetP")){
                NtsLogger.debugWithTag("[NetworkClient]","g|d:${params?.entries}")
            }
            connection = openConnection2(fullUrl, "GET")
            // connect() opens the socket; the request and response exchange happens when
            // parseResponse reads responseCode.
            connection.connect()
            return parseResponse<T>(connection, endpoint, type)
        } finally {
            connection?.disconnect()
        }
    }

    private fun <T> executePost(
        endpoint: String,
        params: Map<String,Any?>,
        type: NetworkConfig.BaseUrlType,
        isJson: Boolean = false
    ): ApiResult<T> {
        var connection: HttpURLConnection? = null
        try {
            val fullUrl =
                if( type !== BASE_URL_OUT_API){
                    // POST URLs carry no query string; all params travel in the body.
                    buildUrl(type, endpoint)
                }else{
                    endpoint
                }
            // doOutput must be set before connect(), or writing the body would fail once the
            // connection is open.
            connection = openConnection2(fullUrl, "POST").apply {
                doOutput = true
                setRequestProperty(
                    "Content-Type",
                    if (isJson) NetworkConfig.ContentType.CONTENT_TYPE_JSON.value
                    else NetworkConfig.ContentType.CONTENT_TYPE_FROM.value
                )
            }
            connection.connect()
            // JSON mode serialises the map with org.json's JSONObject; form mode reuses
            // UrlUtils.encodeParams, the same encoding GET uses in its query string.
            val body = if (isJson) JSONObject(params).toString() else UrlUtils.encodeParams(params)
            if(NtsLogger.allowRecord(endpoint, "ResPostP")){
                NtsLogger.debugWithTag("[NetworkClient]","p|d:$body")
            }
            // The body is written and the stream closed before parseResponse reads the status,
            // because the server answers only after the request body is complete.
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            return parseResponse(connection, endpoint, type)
        } finally {
            connection?.disconnect()
        }
    }

    private fun <T> failIfOffline(
        context: Context,
        callback: (ApiResult<out T>) -> Unit
    ): Boolean {
        // Returns true after invoking the callback, telling callers to skip launching; false means
        // no callback has been made.
        return if (!NetworkUtil2.isNetworkAvailable(context)) {
            NtsLogger.errorWithTag("[NetworkClient]","onFailure network error!")
            callback(ApiResult.Failure(-200, "Please check your network!"))
            true
        } else {
            false
        }
    }

    private fun writeMultipartData(
        outputStream    : OutputStream,
        fields          : Map<String, Any?>,
        files           : Map<String, List<File>>,
        fileFieldName   : String,
        boundary        : String,
        reportProgress  : Boolean = false,
        progress : ((progress: Int, currentSize:Long, totalSize:Long) -> Unit)? = null
    ) {

        try {
            // The delimiter already includes its trailing CRLF, so each part starts directly after
            // it.
            val delimiter = "--$boundary\r\n"
            val lineEnd   = "\r\n"

            // Fields
            writeFormFields(fields, outputStream, delimiter, lineEnd)

            // Files
            files.forEach { (key, list) ->
                list.forEach { file ->
                    val header = FileTransferHelper.getRenamedFileName(file, key)
                    // Files are written after all text fields, in the map's iteration order, each
                    // under the name from getRenamedFileName and the shared fileFieldName.
                    FileTransferHelper.writeFilePart(file, outputStream, header, fileFieldName, delimiter, reportProgress, progress)
                }
            }
            // End
            outputStream.write(("--$boundary--$lineEnd").toByteArray(Charsets.UTF_8))
        }catch (e : Exception){
            NtsLogger.errorWithTag("[NetworkClient]","writeMultipartData ex error!$e")
            // The exception is rethrown after logging so executeUpload's catch turns it into -301
            // and the response is never read.
            throw e
        }
    }

    // Helper: 文本字段
    private fun writeFormFields(
        fields      : Map<String, Any?>,
        os          : OutputStream,
        boundary    : String,
        lineEnd     : String
    ) {
        // The early return only skips the loop; an empty map writes nothing either way.
        if (fields.isEmpty()) return
        // Each field is written as delimiter, Content-Disposition line, blank line, value, CRLF;
        // the parameter named boundary here receives the full delimiter line from
        // writeMultipartData.
        fields.forEach { (k, v) ->
            with(os) {
                write(boundary.toByteArray(Charsets.UTF_8))
                write(("Content-Disposition: form-data; name=\"$k\"$lineEnd").toByteArray(Charsets.UTF_8))
                write(lineEnd.toByteArray(Charsets.UTF_8))
                // A null value is sent as an empty part body rather than being omitted.
                write(v?.toString().orEmpty().toByteArray(Charsets.UTF_8))
                write(lineEnd.toByteArray(Charsets.UTF_8))
            }
        }
    }

    private fun <T> executeUpload(
        baseUrlType     : NetworkConfig.BaseUrlType,
        endpoint        : String,
        fields          : Map<String, Any?>,
        files           : Map<String, List<File>>,
        fileFieldName   : String,
        reportProgress  : Boolean = false,
        progress        : ((Int, Long, Long) -> Unit)? = null
    ): ApiResult<T> {
        // The boundary must be fixed before the Content-Type header is set, since the same string
        // separates the parts written later.
        val boundary = "----WebKitFormBoundary${System.currentTimeMillis()}"
        var conn: HttpURLConnection? = null
        return try {
            // Unlike GET and POST, uploads always build the URL from baseUrlType, including
            // BASE_URL_OUT_API.
            conn = openConnection2(buildUrl(baseUrlType, endpoint), "POST").apply {
                doOutput = true
                setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            }
            conn.connect()
            // use closes the request stream after flushing, which completes the body before
            // responseCode is read.
            conn.outputStream.use { out ->
                writeMultipartData(out, fields, files, fileFieldName, boundary, reportProgress, progress)
                out.flush()
            }
            if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                val text = conn.inputStream.bufferedReader().use { it.readText() }
                // Every upload reply goes through ApiService.parseResponse; there is no raw-text
                // case here.
                ApiService.parseResponse<T>(endpoint, text) as ApiResult<T>
            } else {
                NtsLogger.errorWithTag("[NetworkClient]","onFailure connection error!$endpoint  ${conn.responseCode} "+
                        "msg:${conn.responseMessage}")

                // A non-200 upload status maps to -301, while parseResponse uses -300 for the same
                // situation in GET and POST.
                ApiResult.Failure(-301, "Server Connection Response Failure!")
            }
        }  catch (e: Exception) {
            NtsLogger.errorWithTag("[NetworkClient]","executeUploadFile ex error!$endpoint  $e")

            ApiResult.Failure(-301, "Server Connection Response Failure!")
        } finally {
            // Runs after the result expression is computed, including on the catch paths.
            conn?.disconnect()
        }
    }

   /**
     * 下载文件或获取字符串
     * @param context 上下文
     * @param fileUrl 文件URL
     * @param file    本地文件对象，如果 saveToFile 为 false，则可以为 null
     * @param callback 结果回调
     * @param saveToFile 是否保存到文件
     * @param reportProgress 是否报告进度
     * @param progress 进度回调
     */
    fun <T> downloadFile(
        context         : Context,
        fileUrl         : String,
        file            : File?,
        callback        : (ApiResult<out T>) -> Unit,
        saveToFile      : Boolean = true,
        reportProgress  : Boolean = false,
        progress        : ((Int, Long, Long) -> Unit)? = null,
        timeoutMs       : Long  = DOWNLOAD_TIMEOUT_MS.toLong()
    ): Job {

        // 检查网络状态
        if( failIfOffline(context, callback) ){
            // As in executeNetworkRequest, the offline callback has already run on the caller's
            // thread.
            return Job().apply { complete() }
        }
        // Downloads bypass tryRequestWithRetry and the uploadNextTime call, so they are attempted
        // once.
        return networkScope.launch {
            val result = try {
                // This timeout covers the whole download, with a 30 s default, on top of the
                // per-connection connect and read timeouts. When it expires the download's thread
                // is interrupted, and the result is -408 with the partly written file removed.
                withTimeoutOrNull(timeoutMs) {
                    // runInterruptible runs the blocking download on this IO thread and lets the
                    // timeout interrupt it.
                    runInterruptible { executeFileDownload<T>(fileUrl, file, reportProgress, saveToFile, progress) }
                } ?: ApiResult.Failure(-408, "Download timed out").also { if (saveToFile) file?.delete() }
            }catch (e: Exception) {
                NtsLogger.errorWithTag("[NetworkClient]","downloadFile onFailure connection error! $fileUrl -300 ")
                ApiResult.Failure(-300, "Server Connection Error!")
            }

            withContext(Dispatchers.Main) { callback(result) }
        }
    }

   private fun <T> executeFileDownload(
        fileUrl         : String,
        file            : File?,
        reportProgress  : Boolean,
        saveToFile      : Boolean,
        progress        : ((Int, Long, Long) -> Unit)?
    ): ApiResult<T> {
        var conn: HttpURLConnection? = null
        return try {
            // Here connect() is called inside apply; reading responseCode on the next line
            // performs the exchange.
            conn = openConnection2(fileUrl, "GET").apply { connect() }
            if (conn.responseCode != HttpURLConnection.HTTP_OK) {
                NtsLogger.errorWithTag("[NetworkClient]","executeFileDownload onFailure connection error!$fileUrl ${conn.responseCode} "+
                        "msg:${conn.responseMessage}")

                ApiResult.Failure(-300, "Server Connection Error!")
            } else {
                // contentLengthLong is used from API 24 on, where it exists; either way the value
                // is -1 when the server sends no length, and that -1 is passed to the helpers as
                // total.
                val total = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) conn.contentLengthLong else conn.contentLength.toLong()
                conn.inputStream.use { inStream ->
                    if (saveToFile) {
                        // 保存到文件
                        FileTransferHelper.writeToFile(inStream, file, total, reportProgress, progress)
                        // Success carries the File object passed in, so a null file is reported as
                        // success with null data.
                        ApiResult.Success(file) as ApiResult<T>
                    } else {
                        // 获取字符串
                        val result = FileTransferHelper.readToString(inStream, total, reportProgress, progress)
                        // In string mode the body text becomes the data, so T must be String for
                        // the cast to hold.
                        ApiResult.Success(result) as ApiResult<T>
                    }
                }
            }
        } catch (e: Exception) {
            // A partly written file is removed on any exception, so a file is not left behind
            // after a failed download.
            if (saveToFile && file != null) file.delete()

            NtsLogger.errorWithTag("[NetworkClient]","executeFileDownload onFailure connection error! $fileUrl -300 ")

            ApiResult.Failure(-300, "Server Connection Error!")
        } finally {
            conn?.disconnect()
        }
    }
}
