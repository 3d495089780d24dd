/*
 * Sends signed HTTPS GET and POST requests on a background executor, reads the server's JSON
 * envelope and reports the outcome to a callback on the UI thread. get and post hand off to
 * scheduleRequest, which runs request at once or after a delay; request builds the URL, body and
 * signed headers, performs the call and sorts the result by status code and error string. Outcomes
 * that can be retried (5xx, "server_error", unknown host, socket timeout) ask the TapBackOff for
 * the next delay and reschedule the same call. "invalid_time" first corrects TapTime and then
 * retries at once. The same backoff instance is passed through every retry, so its state decides
 * when attempts stop.
 */
package com.taptap.sdk.kit.internal.net.impl

import android.net.Uri
import androidx.annotation.WorkerThread
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.bean.TapHttpResponse
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.exception.TapHttpRequestException
import com.taptap.sdk.kit.internal.executor.TapNetExecutor
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.net.ITapApi
import com.taptap.sdk.kit.internal.net.TapHttpRequest
import com.taptap.sdk.kit.internal.net.TapSdkHttp
import com.taptap.sdk.kit.internal.net.TapSignatureGenerator
import com.taptap.sdk.kit.internal.net.TapTime
import com.taptap.sdk.kit.internal.net.backoff.TapBackOff
import com.taptap.sdk.kit.internal.utils.PlatformXUA
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlin.random.Random
import kotlinx.serialization.json.JsonObject
import org.json.JSONObject

/**
 * Holds no mutable fields: all per-request state travels through method parameters, so concurrent
 * requests on the executors share only these constants.
 */
internal object TapDefaultApi : ITapApi {

    private const val TAG = "TapSdkHttpDefault"

    private const val METHOD_GET = "GET"

    private const val METHOD_POST = "POST"

    /**
     * Both timeouts are 10 seconds and apply to each attempt separately, so a retried request gets
     * fresh timeouts.
     */
    private const val CONNECT_TIMEOUT = 10 * 1000 // milliseconds

    private const val READ_TIMEOUT = 10 * 1000 // milliseconds

    private const val RANDOM_NONCE_LENGTH = 10

    /**
     * client_id is always the first query parameter. For GET, every params entry follows in
     * JSONObject key order, using its toString, so {"a":1,"b":"x"} yields
     * ...?client_id=...&a=1&b=x. For POST the params go only in the body. The signature is
     * computed over this exact string.
     */
    @WorkerThread
    private fun buildUrl(host: String, path: String, method: String, params: JSONObject?): String {
        val uriBuilder: Uri.Builder =
            Uri.Builder().scheme("https").authority(host).path(path)
        uriBuilder.appendQueryParameter(
            "client_id",
            TapTapKit.getClientId()
        )
        if (method == METHOD_GET) {
            val paramsKeys = params?.keys()
            while (paramsKeys?.hasNext() == true) {
                val paramKey: String = paramsKeys.next()
                // paramsKeys is non-null only when params is non-null, so the assertion holds
                // inside the loop; nested objects or arrays are sent as their JSON text.
                uriBuilder.appendQueryParameter(paramKey, params!![paramKey].toString())
            }
        }
        return uriBuilder.build().toString()
    }

    @WorkerThread
    private fun getCommonHeaders(method: String): HashMap<String, String> {
        // Whole seconds from TapTime, the same clock that request corrects through fixInvalidTime,
        // e.g. 12345678 ms becomes "12345".
        val time = (TapTime.getCurrentTimeInMillis() / 1000).toString()
        // Built again for every attempt, so each retry carries a new nonce and a new signature.
        val nonce = getRandomString(RANDOM_NONCE_LENGTH)
        val headersMap = hashMapOf(
            "X-Tap-Ts" to time,
            "X-Tap-Nonce" to nonce,
            "User-Agent" to PlatformXUA.getTrackUA()
        )
        // Only GET and POST get a Content-Type; any other method would get none.
        if (method == METHOD_GET) {
            headersMap["Content-Type"] = "text/plain; charset=utf-8"
        } else if (method == METHOD_POST) {
            headersMap["Content-Type"] = "application/json"
        }
        return headersMap
    }

    @WorkerThread
    private fun getRandomString(length: Int): String {
        // 36 lowercase letters and digits, picked one at a time with kotlin.random.Random, so 10
        // characters give 36^10 possible nonces.
        val base = "abcdefghijklmnopqrstuvwxyz0123456789"
        return buildString {
            for (i in 0 until length) {
                append(base[Random.nextInt(base.length)])
            }
        }
    }

    /**
     * The common headers are passed into the signature generator, so X-Tap-Sign must be added
     * after them. The request must then send exactly this url, these bytes and these headers.
     */
    @WorkerThread
    private fun buildHeaders(url: String, method: String, bodyByteArray: ByteArray): HashMap<String, String> {
        val headersMap = getCommonHeaders(method)
        headersMap["X-Tap-Sign"] = TapSignatureGenerator.generateSHA256Signature(
            url, method, bodyByteArray, headersMap
        )
        return headersMap
    }

    @WorkerThread
    private fun buildRequest(
        method: String,
        url: String,
        headers: HashMap<String, String>,
        bodyByteArray: ByteArray
    ): TapHttpRequest? {
        // get and post only ever pass GET or POST, but any other method gives null, which request
        // reports as "Build Request Failure.".
        val request = when (method) {
            METHOD_GET -> TapHttpRequest.get(url)
            METHOD_POST -> TapHttpRequest.post(url)
            else -> null
        }
        request?.headers(headers)?.readTimeout(READ_TIMEOUT)?.connectTimeout(CONNECT_TIMEOUT)
        if (method == METHOD_POST) {
            // Only POST attaches a body; GET sends none even though an empty byte array was signed
            // for it.
            request?.send(bodyByteArray)
        }
        return request
    }

    /**
     * Hops to the UI thread before calling onError; with a null callback the outcome is dropped
     * without notice.
     */
    @WorkerThread
    private fun onResponseFailure(
        responseError: TapHttpResponseError? = null,
        throwable: Throwable? = null,
        callback: TapSdkHttp.HttpCallBack?
    ) {
        callback?.run {
            TapNetExecutor.uiThread().execute {
                onError(responseError, throwable)
            }
        }
    }

    @WorkerThread
    private fun onResponseSuccess(
        response: TapHttpResponse,
        callback: TapSdkHttp.HttpCallBack?
    ) {
        callback?.run {
            TapNetExecutor.uiThread().execute {
                // A missing data field becomes an empty JsonObject, so onSuccess always receives
                // an object.
                onSuccess(response.data ?: JsonObject(emptyMap()))
            }
        }
    }

    @WorkerThread
    private fun request(
        host: String,
        path: String,
        method: String,
        params: JSONObject?,
        backoff: TapBackOff,
        callback: TapSdkHttp.HttpCallBack?
    ) {
        val url = buildUrl(host, path, method, params)
        // toByteArray encodes UTF-8 by default. Every GET, and a POST with null params, signs and
        // sends an empty body.
        val bodyByteArray = if (method == METHOD_POST && params != null) {
            // 必须同一个 paramsJsonStr 用于生成 headers 和发送 body
            params.toString().toByteArray()
        } else {
            ByteArray(0)
        }
        val headersMap = buildHeaders(
            url = url,
            method = method,
            bodyByteArray = bodyByteArray
        )

        TapLogger.logd(
            tag = TAG,
            message = "request[$method][$path] start" +
                    "\nurl = $url" +
                    "\nheaders = $headersMap" +
                    "\nbody = $params"
        )

        // Building the request, reading the code and body, and parsing all sit inside this try, so
        // network exceptions from any of them reach the catch below.
        try {
            val request = buildRequest(method, url, headersMap, bodyByteArray)
            if (request == null) {
                onResponseFailure(
                    throwable = TapHttpRequestException("Build Request Failure."),
                    callback = callback
                )
                return
            }

            val code = request.code()
            val bodyStr = request.body()
            TapLogger.logd(
                tag = TAG,
                message = "response[$method][$path] code = $code , body = \n$bodyStr"
            )
            // 200 through 299. Even then, the envelope's success flag decides between onSuccess
            // and onError.
            if (code in HttpURLConnection.HTTP_OK until HttpURLConnection.HTTP_MULT_CHOICE) {
                val response = try {
                    // A null or empty body counts as unparsable and is reported as a
                    // deserialization failure.
                    bodyStr?.takeIf { it.isNotEmpty() }?.let {
                        TapJson.decode<TapHttpResponse>(it)
                    }
                } catch (e: Exception) {
                    TapLogger.logd(tag = TAG, throwable = e)
                    null
                }
                if (response == null) {
                    onResponseFailure(
                        throwable = TapHttpRequestException("Failed to parse data by deserialization."),
                        callback = callback
                    )
                } else if (response.success) {
                    // The server time from a successful reply is handed to TapTime before the
                    // callback runs.
                    TapTime.fixInvalidTime(response.now)
                    onResponseSuccess(response = response, callback = callback)
                } else {
                    try {
                        val responseError = response.data?.let {
                            TapJson.decode<TapHttpResponseError>(jsonElement = it)
                        }
                        onResponseFailure(
                            responseError = responseError,
                            callback = callback
                        )
                    } catch (e: Exception) {
                        TapLogger.logd(tag = TAG, throwable = e)
                        onResponseFailure(
                            throwable = TapHttpRequestException("Failed to parse data by deserialization."),
                            callback = callback
                        )
                    }
                }
            } else if (code in HttpURLConnection.HTTP_INTERNAL_ERROR until 600) { // 应该是所有 5xx 了
                val delay = backoff.nextBackoffMillis()
                // A negative delay means the backoff allows no more attempts, so control falls
                // through to reporting the error.
                if (delay >= 0) { // 需要重试
                    scheduleRequest(host, path, method, params, delay, backoff, callback)
                    return
                }

                // Tries to read a structured error from the envelope. Otherwise a local one is
                // made, e.g. status 503 with body "busy" gives code 503, error "error_local",
                // description "busy".
                val responseError = try {
                    val response = bodyStr?.takeIf { it.isNotEmpty() }?.let {
                        TapJson.decode<TapHttpResponse>(it)
                    }
                    response?.data?.let {
                        TapJson.decode<TapHttpResponseError>(jsonElement = it)
                    }
                } catch (e: Exception) {
                    TapLogger.logd(tag = TAG, throwable = e)
                    null
                }
                onResponseFailure(
                    responseError ?: TapHttpResponseError(
                        code = code,
                        error = "error_local",
                        description = bodyStr
                    ),
                    callback = callback
                )
            } else {
                // Covers 1xx, 3xx, 4xx and any code outside the ranges above. response is declared
                // outside the try so the invalid_time branch can still read the server's now.
                var response: TapHttpResponse? = null
                val parsedError = try {
                    response = bodyStr?.takeIf { it.isNotEmpty() }?.let {
                        TapJson.decode<TapHttpResponse>(it)
                    }
                    response?.data?.let {
                        TapJson.decode<TapHttpResponseError>(jsonElement = it)
                    }
                } catch (e: Exception) {
                    TapLogger.logd(tag = TAG, throwable = e)
                    null
                }
                val responseError = parsedError ?: TapHttpResponseError(
                    code = code,
                    error = "error_local",
                    description = bodyStr
                )
                // Dispatches on the server's error string. An unparsable body becomes
                // "error_local" and is reported without retry.
                when (responseError.error) {
                    "server_error" -> {
                        val delay = backoff.nextBackoffMillis()
                        if (delay >= 0) { // 需要重试
                            scheduleRequest(host, path, method, params, delay, backoff, callback)
                        } else {
                            onResponseFailure(responseError, callback = callback)
                        }
                    }
                    "invalid_time" -> {
                        // correct the local clock with the server time before retrying
                        TapTime.fixInvalidTime(response?.now)
                        if (backoff.canInvalidTimeRetry()) {
                            // Delay 0 makes scheduleRequest run the retry on the executor at once,
                            // with headers rebuilt from the corrected clock.
                            scheduleRequest(host, path, method, params, 0, backoff, callback)
                        } else {
                            onResponseFailure(responseError, callback = callback)
                        }
                    }
                    else -> onResponseFailure(responseError, callback = callback)
                }
            }
        } catch (throwable: Throwable) {
            // TapHttpRequest may wrap the underlying failure, so its cause is checked. A wrapped
            // UnknownHostException still leads to a retry, but the callback receives the original
            // throwable.
            val realThrow = throwable.takeIf {
                it is TapHttpRequest.HttpRequestException && it.cause != null
            }?.cause ?: throwable
            // Only DNS failures and timeouts are retried; any other throwable is reported at once.
            if (realThrow is UnknownHostException || realThrow is SocketTimeoutException) {
                val delay = backoff.nextBackoffMillis()
                if (delay >= 0) { // 需要重试
                    scheduleRequest(host, path, method, params, delay, backoff, callback)
                } else {
                    TapLogger.logd(tag = TAG, throwable = throwable)
                    onResponseFailure(
                        throwable = throwable,
                        callback = callback
                    )
                }
            } else {
                TapLogger.logd(tag = TAG, throwable = throwable)
                onResponseFailure(
                    throwable = throwable,
                    callback = callback
                )
            }
        }
    }

    /**
     * With a positive delay, the scheduled executor only waits and then hands the call to the
     * network executor, so every attempt runs on the same executor. A delay of zero or less runs
     * at once.
     */
    private fun scheduleRequest(
        host: String,
        path: String,
        method: String,
        params: JSONObject?,
        delay: Long = 0,
        backoff: TapBackOff,
        callback: TapSdkHttp.HttpCallBack?
    ) {
        if (delay > 0) {
            TapLogger.logd(
                tag = TAG,
                message = "request[$path] schedule delay = $delay"
            )
            TapNetExecutor.getScheduledExecutor().schedule(
                {
                    TapNetExecutor.getExecutor().execute {
                        request(host, path, method, params, backoff, callback)
                    }
                },
                delay,
                TimeUnit.MILLISECONDS
            )
        } else {
            TapLogger.logd(
                tag = TAG,
                message = "request[$path] execute"
            )
            TapNetExecutor.getExecutor().execute {
                request(host, path, method, params, backoff, callback)
            }
        }
    }

    /**
     * Returns at once; params become query parameters and the result reaches the callback on the
     * UI thread.
     */
    override fun get(
        host: String,
        path: String,
        params: JSONObject?,
        delay: Long,
        backoff: TapBackOff,
        callback: TapSdkHttp.HttpCallBack?
    ) {
        TapLogger.logd(
            tag = TAG,
            message = "get," +
                    " host = $host ," +
                    " path = $path ," +
                    " params = $params ," +
                    " delay = $delay ," +
                    " backoff = $backoff"
        )
        scheduleRequest(host, path, METHOD_GET, params, delay, backoff, callback)
    }

    /**
     * Returns at once; params are sent as the JSON body, while the URL carries only client_id.
     */
    override fun post(
        host: String,
        path: String,
        params: JSONObject?,
        delay: Long,
        backoff: TapBackOff,
        callback: TapSdkHttp.HttpCallBack?
    ) {
        TapLogger.logd(
            tag = TAG,
            message = "post," +
                    " host = $host ," +
                    " path = $path ," +
                    " params = $params ," +
                    " delay = $delay ," +
                    " backoff = $backoff"
        )
        scheduleRequest(host, path, METHOD_POST, params, delay, backoff, callback)
    }
}
