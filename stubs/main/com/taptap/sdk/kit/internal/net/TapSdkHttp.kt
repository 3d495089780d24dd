// Stand-in for the TapTap kit's TapSdkHttp (tap-kit, not served): the entry for the SDK's requests to
// its own servers. It uses the ITapApi listed in META-INF/services (net-okhttp) if there is one, else
// the kit's own TapDefaultApi.
package com.taptap.sdk.kit.internal.net

import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.net.backoff.TapBackOff
import com.taptap.sdk.kit.internal.net.impl.TapDefaultApi
import java.util.ServiceLoader
import kotlinx.serialization.json.JsonObject
import org.json.JSONObject

object TapSdkHttp {

    interface HttpCallBack {
        fun onSuccess(data: JsonObject)

        fun onError(responseError: TapHttpResponseError?, throwable: Throwable?)
    }

    private val api: ITapApi by lazy {
        runCatching { ServiceLoader.load(ITapApi::class.java).firstOrNull() }.getOrNull() ?: TapDefaultApi
    }

    @JvmStatic
    fun get(
        host: String,
        api: String,
        params: JSONObject? = null,
        firstDelay: Long = 0L,
        backoff: TapBackOff = TapBackOff.Exponential(),
        callBack: HttpCallBack? = null
    ) = this.api.get(host, api, params, firstDelay, backoff, callBack)

    @JvmStatic
    fun post(
        host: String,
        api: String,
        params: JSONObject? = null,
        firstDelay: Long = 0L,
        backoff: TapBackOff = TapBackOff.Exponential(),
        callBack: HttpCallBack? = null
    ) = this.api.post(host, api, params, firstDelay, backoff, callBack)
}
