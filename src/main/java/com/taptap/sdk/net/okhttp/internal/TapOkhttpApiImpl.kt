/*
 * Sends SDK HTTP requests through one shared OkHttp client and delivers each outcome to a callback
 * on the UI thread. A request enters through execute, which passes it to scheduleRequest. That
 * method runs executeInner on a worker executor, either at once or after a delay. executeInner
 * builds the OkHttp request, makes the blocking call and hands the response to handlerResponse,
 * which decodes the body and picks success, failure or another scheduled attempt. Retries reuse
 * the same TapRequest, so its backoff state carries across attempts and decides when retrying
 * stops.
 */
package com.taptap.sdk.net.okhttp.internal

import android.net.Uri
import androidx.annotation.WorkerThread
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.exception.TapHttpRequestException
import com.taptap.sdk.kit.internal.executor.TapNetExecutor
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.net.TapSdkHttp
import com.taptap.sdk.kit.internal.net.TapTime
import com.taptap.sdk.net.okhttp.internal.interceptor.TapApiHeaderInterceptor
import com.taptap.sdk.net.okhttp.internal.uitl.TapOpenlogHelper
import kotlinx.serialization.json.JsonObject
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.net.Proxy
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

internal object TapOkhttpApiImpl {

    private const val TAG = "TapSdkHttpOkhttpImpl"

    /**
     * All three timeouts are in seconds, so a connection may take twice as long as a single read
     * or write.
     */
    private const val CONNECT_TIMEOUT = 10L
    private const val READ_TIMEOUT = 5L
    private const val WRITE_TIMEOUT = 5L

    const val METHOD_GET = "GET"

    const val METHOD_POST = "POST"

    /**
     * The client is built on first use and shared by every request. NO_PROXY makes it ignore
     * system proxy settings. With retryOnConnectionFailure off, the only retries are the
     * backoff-driven ones in this file.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
            .addInterceptor(TapApiHeaderInterceptor())
            .proxy(Proxy.NO_PROXY)
            .retryOnConnectionFailure(false)
            .build()
    }

    private fun buildRequest(request: TapRequest): Request {

        val url: String = buildUrl(request.host, request.path, request.method, request.params)
        // The final URL is kept on the request so that the success and failure logs can report it,
        // query string included.
        request.trackUrl = url

        val jsonMediaType = "application/json".toMediaType()

        val okhttp: Request
        // Any method other than GET is sent as a POST with a JSON body. When params is null, the
        // body is an empty string.
        if (request.method == METHOD_GET) {
            okhttp = Request.Builder()
                .get()
                .url(url)
                .build()

        } else {
            //body
            val body = request.params?.toString() ?: ""
            okhttp = Request.Builder()
                .post(body.toRequestBody(jsonMediaType))
                .url(url)
                .build()
        }

        return okhttp
    }

    private fun buildUrl(
        host: String, path: String, method: String,
        params: JSONObject?
    ): String {

        // client_id is appended for every method. For a GET with params {"x":1}, the query becomes
        // client_id first, then x=1. POST params never go into the URL.
        val builder = Uri.Builder()
            .scheme("https")
            .authority(host)
            .path(path)
            .appendQueryParameter("client_id", TapTapNetOkhttp.clientId)

        if (method == METHOD_GET) {
            //parameters
            if (params != null) {
                // Each value is written with toString, so a nested object or array appears in the
                // query as its JSON text.
                for (key in params.keys()) {
                    builder.appendQueryParameter(key, params.get(key).toString())
                }
            }
        }
        return builder.build().toString()

    }

    private fun executeInner(
        tapRequest: TapRequest,
        callback: TapSdkHttp.HttpCallBack?
    ) {
        val okhttpRequest: Request = buildRequest(tapRequest)

        val call: Call = client.newCall(okhttpRequest)
        // The catch also covers anything thrown inside handlerResponse, such as an IOException
        // while reading the body, and reports it as an http_failure.
        try {
            val response: Response = call.execute()
            handlerResponse(tapRequest, response, callback)
        } catch (throwable: Throwable) {
            TapOpenlogHelper.reportTechnicalLog("http_failure") {
                mapOf(
                    "url" to tapRequest.trackUrl,
                    "throwable" to throwable.message,
                    "requestUUID" to tapRequest.requestUUID
                )
            }
            // Only unknown-host and socket-timeout errors are retried. A negative
            // nextBackoffMillis means the retry budget is spent, so the error goes to the callback
            // instead.
            when (throwable) {
                is java.net.UnknownHostException, is java.net.SocketTimeoutException -> {
                    val backoff: Long = tapRequest.backoff.nextBackoffMillis()
                    if (backoff >= 0) {
                        scheduleRequest(tapRequest, backoff, callback)
                    } else {
                        TapLogger.logd(TAG, throwable)
                        onResponseFailure(tapRequest.requestUUID, throwable = throwable, callback = callback)
                    }
                }
                else -> {
                    TapLogger.logd(TAG, throwable)
                    onResponseFailure(tapRequest.requestUUID, throwable = throwable, callback = callback)
                }
            }

        }


    }

    @WorkerThread
    @Throws(IOException::class)
    private fun handlerResponse(
        request: TapRequest, response: Response,
        callback: TapSdkHttp.HttpCallBack?
    ) {
        val code = response.code
        // A 2xx status alone is not enough; the decoded body must also carry success = true.
        if (response.isSuccessful) {
            val body = response.body?.string()
            var httpResponse: TapHttpResponse? = null

            try {
                // A parse exception leaves httpResponse null, which sends the flow into the
                // failure branch below.
                httpResponse = TapJson.decodeFromStringOrNull<TapHttpResponse>(body)
            } catch (t: Exception) {
                // an unparsable body is treated as a failed response below
            }

            if (httpResponse != null && httpResponse.success) {
                val now = httpResponse.now
                // The server's reported time is handed to TapTime before the callback runs, so
                // later requests can use the corrected value.
                TapTime.fixInvalidTime(now)

                TapOpenlogHelper.reportTechnicalLog("http_successful") {
                    mapOf(
                        "url" to request.trackUrl,
                        "response" to body,
                        "code" to code.toString()
                    )
                }

                onResponseSuccess(httpResponse, callback)
            } else {
                TapOpenlogHelper.reportTechnicalLog("http_failure") {
                    mapOf(
                        "url" to request.trackUrl,
                        "responseError" to body,
                        "code" to code.toString()
                    )
                }

                // The error details are read from the data field of the decoded body. If the body
                // could not be decoded, null is passed and error ends up null.
                val error: TapHttpResponseError? = try {
                    TapJson.decodeFromJsonElementOrNull<TapHttpResponseError>(httpResponse?.data)
                } catch (e: Exception) {
                    null
                }

                if (error != null) {
                    onResponseFailure(request.requestUUID, responseError = error, callback = callback)
                } else {
                    onResponseFailure(
                        request.requestUUID,
                        throwable = TapHttpRequestException(
                            "Service error, failed to parse error message successfully"
                        ),
                        callback = callback
                    )
                }
            }

        } else {
            // The body is read once here and shared by the log and every decode below.
            val body = response.body?.string()

            TapOpenlogHelper.reportTechnicalLog("http_failure") {
                mapOf(
                    "url" to request.trackUrl,
                    "responseError" to body,
                    "code" to code.toString(),
                    "requestUUID" to request.requestUUID
                )
            }

            // Any 5xx status is retried with backoff, whatever the body says. Only after backoff
            // is exhausted is the body parsed for an error.
            if (code in 500..599) {
                val backoff: Long = request.backoff.nextBackoffMillis()
                if (backoff >= 0) {
                    scheduleRequest(request, backoff, callback)
                } else {
                    val error: TapHttpResponseError? = try {
                        val httpResponse: TapHttpResponse? =
                            TapJson.decodeFromStringOrNull<TapHttpResponse>(body)
                        TapJson.decodeFromJsonElementOrNull<TapHttpResponseError>(httpResponse?.data)
                    } catch (e: Exception) {
                        null
                    }
                    // For example, a 503 with a non-JSON body, once backoff is spent, yields
                    // TapHttpResponseError(503, null, "error_local", body).
                    val error2 = error
                        ?: TapHttpResponseError(code, null, "error_local", body)
                    onResponseFailure(request.requestUUID, responseError = error2, callback = callback)
                }
            } else {
                // httpResponse is declared outside the try so that the invalid_time branch can
                // still read the server time from it.
                var httpResponse: TapHttpResponse? = null
                val error: TapHttpResponseError? = try {
                    httpResponse =
                        TapJson.decodeFromStringOrNull<TapHttpResponse>(body)
                    TapJson.decodeFromJsonElementOrNull<TapHttpResponseError>(httpResponse?.data)
                } catch (e: Exception) {
                    null
                }
                val error2 = error ?: TapHttpResponseError(
                    code, null, "error_local",
                    body
                )
                // The choice is made on the error code string. error_local is the local fallback
                // for an unreadable body, so it fails at once together with access_denied.
                when (error2.error) {
                    "invalid_time" -> {
                        run {
                            TapTime.fixInvalidTime(httpResponse?.now)
                            // After the clock is adjusted, the request is resent with no delay for
                            // as long as canInvalidTimeRetry allows. It then fails with the
                            // server's error.
                            if (request.backoff.canInvalidTimeRetry()) {
                                scheduleRequest(request, 0, callback)
                            } else {
                                onResponseFailure(request.requestUUID, responseError = error2, callback = callback)
                            }
                        }

                    }
                    "access_denied", "error_local" -> onResponseFailure(
                        request.requestUUID,
                        responseError = error2,
                        callback = callback)
                    "server_error" -> {
                        // A server_error inside a non-5xx status draws on the same backoff as
                        // timeouts and 5xx responses.
                        val backoff: Long = request.backoff.nextBackoffMillis()
                        if (backoff >= 0) {
                            scheduleRequest(request, backoff, callback)
                        } else {
                            onResponseFailure(request.requestUUID, responseError = error2, callback = callback)
                        }
                    }
                    else -> onResponseFailure(request.requestUUID, responseError = error2, callback = callback)
                }
            }
        }


    }

    @WorkerThread
    private fun onResponseFailure(
        requestUUID: String?, responseError: TapHttpResponseError? = null,
        throwable: Throwable? = null, callback: TapSdkHttp.HttpCallBack?
    ) {
        // Results are posted to the UI thread. A null callback means the outcome is simply
        // dropped.
        callback?.run {
            TapNetExecutor.uiThread().execute { onError(responseError, throwable) }
        }
    }

    @WorkerThread
    private fun onResponseSuccess(response: TapHttpResponse, callback: TapSdkHttp.HttpCallBack?) {
        callback?.run {
            TapNetExecutor.uiThread().execute {
                // A missing data field is replaced by an empty JsonObject, so onSuccess never
                // receives null.
                val data = response.data ?: JsonObject(mapOf())
                onSuccess(data)
            }
        }
    }

    private fun scheduleRequest(tapRequest: TapRequest, delay: Long, callback: TapSdkHttp.HttpCallBack?) {
        // With a positive delay, the scheduled executor acts only as a timer and then hands the
        // blocking call to the regular executor. A delay of zero or below runs the request right
        // away.
        if (delay > 0) {
            TapLogger.logd(
                TAG, "request[" +
                        tapRequest.path + "] schedule delay = " + delay
            )
            val scheduleExecutor: ScheduledExecutorService = TapNetExecutor.getScheduledExecutor()
            scheduleExecutor.schedule({
                TapNetExecutor.getExecutor().execute {
                    executeInner(
                        tapRequest,
                        callback
                    )
                }
            }, delay, TimeUnit.MILLISECONDS)
        } else {
            TapLogger.logd(TAG, "request[" + tapRequest.path + "] execute")
            TapNetExecutor.getExecutor().execute { executeInner(tapRequest, callback) }
        }
    }

    /**
     * This is the public entry point. The delay is in milliseconds, and the call returns at once;
     * the result arrives later through the callback.
     */
    fun execute(request: TapRequest, delay: Long, callback: TapSdkHttp.HttpCallBack?) {
        scheduleRequest(request, delay, callback)
    }

}
