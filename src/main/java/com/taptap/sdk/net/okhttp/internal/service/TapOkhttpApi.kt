/*
 * Provides the GET and POST calls of ITapApi on top of okhttp. Each call logs its arguments, packs
 * host, path, params, an HTTP method string and the backoff into a TapRequest, and hands that to
 * TapOkhttpApiImpl.execute together with the delay and callback. The two methods differ only in
 * the method string.
 */
package com.taptap.sdk.net.okhttp.internal.service

import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.net.ITapApi
import com.taptap.sdk.kit.internal.net.TapSdkHttp
import com.taptap.sdk.kit.internal.net.backoff.TapBackOff
import com.taptap.sdk.net.okhttp.internal.TapOkhttpApiImpl
import com.taptap.sdk.net.okhttp.internal.TapRequest

import org.json.JSONObject

import app.annotations.retained.TypeListMarker

/**
 * 基于okhttp实现具体的网络请求方式
 */
@TypeListMarker(ITapApi::class)
internal class TapOkhttpApi : ITapApi {
    companion object {
        private const val TAG = "TapSdkHttpOkhttp"
    }

    override fun get(
        host: String,
        path: String,
        params: JSONObject?,
        delay: Long,
        backoff: TapBackOff,
        callback: TapSdkHttp.HttpCallBack?
    ) {
        TapLogger.logd(
            TAG,
            "get, host = $host , path = $path , params = $params , delay = $delay , backoff = $backoff"
        )
        // The method goes in as a plain string, and params may be null for a request with no
        // parameters.
        val request = TapRequest(host, path, "GET", params, backoff)
        // Nothing is returned here; any outcome reaches the caller only through the callback,
        // which may be null.
        TapOkhttpApiImpl.execute(request, delay, callback)
    }

    override fun post(
        host: String,
        path: String,
        params: JSONObject?,
        delay: Long,
        backoff: TapBackOff,
        callback: TapSdkHttp.HttpCallBack?
    ) {
        TapLogger.logd(
            TAG,
            "post, host = $host , path = $path , params = $params , delay = $delay , backoff = $backoff"
        )
        val request = TapRequest(host, path, "POST", params, backoff)
        // Same path as get, with only the method string changed to "POST".
        TapOkhttpApiImpl.execute(request, delay, callback)
    }
}
