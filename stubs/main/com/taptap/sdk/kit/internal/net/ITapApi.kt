// Stand-in for the TapTap kit's ITapApi (tap-kit, not served): one way of sending the SDK's GET/POST
// requests (the kit's HttpURLConnection one, or the net-okhttp module's, listed in META-INF/services).
package com.taptap.sdk.kit.internal.net

import com.taptap.sdk.kit.internal.net.backoff.TapBackOff
import org.json.JSONObject

interface ITapApi {
    fun get(host: String, path: String, params: JSONObject?, delay: Long, backoff: TapBackOff, callback: TapSdkHttp.HttpCallBack?)

    fun post(host: String, path: String, params: JSONObject?, delay: Long, backoff: TapBackOff, callback: TapSdkHttp.HttpCallBack?)
}
