/*
 * Resolves the device's public IP address and reports it to a single listener. getIp checks
 * connectivity, then calls the data API with device identifiers and reads the address from the
 * "reason" field. If that call fails, it falls back to an outside service picked by PlatInfo.isCn,
 * which either parses the "cip" field from a JSON reply or takes the raw body. Every successful
 * path stores the address in NetToolManager and then hands the stored value to the listener, so
 * setIpListener must be called before getIp for results to be seen.
 */
package com.calvero.client.nettool.util

import android.content.Context
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.nettool.NetToolManager
import com.calvero.common.network.ApiResult
import com.calvero.common.network.NetworkClient
import com.calvero.common.network.NetworkConfig
import com.calvero.common.utils.DeviceUtils2
import com.calvero.common.utils.JsonUtils
import com.calvero.common.utils.NetworkUtil2
import com.calvero.common.utils.NtLog
import org.json.JSONException
import org.json.JSONObject

/**
 * @className:        IpUtil
 *
 * @description:      获取外网IP
 *
 */
object IpUtil {

    private const val TAG = "[IpUtil]"
    private const val IP_TYPE = "ip"
    private const val CN_IP_URL = "http://pv.sohu.com/cityjson?ie=utf-8"  // 使用搜狐API获取国内IP
    private const val GLOBAL_IP_URL = "https://whatismyip.akamai.com/"    // 获取全球IP

    /**
     * 外网IP回调
     */
    private var ipCallback: ReportListener? = null

    /**
     * 请求外网IP
     * @param context  android.content.Context
     */
    private fun requestOutNetIp(context: Context) {
        // Only reached when the data API call fails. The region flag picks the endpoint, and both
        // endpoints use the outside API base URL type.
        if (PlatInfo.isCn) requestOutNetIpCn(context) else requestOutNetIpGlobal(context)
    }

    /**
     * 请求国内IP
     * @param context  android.content.Context
     */
    private fun requestOutNetIpCn(context: Context) {
        NtLog.info(TAG, "start requestOutNetIpCn.")
        NetworkClient.getRequest(
            context,
            CN_IP_URL,
            null,  // 无请求参数
            callback = { result: ApiResult<out String> ->
                when (result) {
                    is ApiResult.Success -> {
                        // A malformed body ends here with a failure report instead of throwing
                        // inside the callback; return@getRequest leaves only the lambda.
                        val jsonObject = try {
                            JSONObject(result.data)
                        } catch (e: JSONException) {
                            NtLog.warn(TAG, "requestOutNetIpCn: response is not valid JSON.")
                            ipCallback?.onGetIpFailure()
                            return@getRequest
                        }
                        // A missing "cip" key stores an empty string, and that is still reported
                        // through onGetIp as a success.
                        NetToolManager.setMIp(jsonObject.optString("cip", ""))
                        writeIpToFile()
                    }
                    is ApiResult.Failure -> {
                        ipCallback?.onGetIpFailure()
                    }
                }
            },
            urlType = NetworkConfig.BaseUrlType.BASE_URL_OUT_API
        )
    }

    /**
     * 请求全球IP
     * @param context  android.content.Context
     */
    private fun requestOutNetIpGlobal(context: Context) {
        NtLog.info(TAG, "start requestOutNetIpGlobal.")
        NetworkClient.getRequest(
            context,
            GLOBAL_IP_URL,
            null,  // 无请求参数
            callback = { result: ApiResult<out String> ->
                when (result) {
                    is ApiResult.Success -> {
                        // The whole response body is stored as it is, with no trimming or parsing.
                        NetToolManager.setMIp(result.data)
                        writeIpToFile()
                    }
                    is ApiResult.Failure -> {
                        ipCallback?.onGetIpFailure()
                    }
                }
            },
            urlType = NetworkConfig.BaseUrlType.BASE_URL_OUT_API
        )
    }

    /**
     * 将IP通知给回调
     */
    private fun writeIpToFile() {
        NtLog.info(TAG, "writeIpToFile...")
        // The value is read back from NetToolManager rather than passed in, so the listener gets
        // whatever getMIp returns after the store.
        ipCallback?.onGetIp(NetToolManager.getMIp())
    }

    /**
     * 获取IP
     * @param context 上下文
     */
    fun getIp(context: Context) {
        NtLog.info(TAG, "Start get IP.")

        // The session id is reset before the request, so requestUUID below is read after the reset
        // on each getIp call.
        DeviceUtils2.resetSessionId()

        NtLog.info(TAG, "requestPlatIp: start to requestPlatIp.")
        // With no network, neither the data API nor the fallback is tried, and the listener gets a
        // single failure.
        if (!NetworkUtil2.isNetworkAvailable(context)) {
            NtLog.warn(TAG, "requestPlatIp: please check network first.")
            ipCallback?.onGetIpFailure()
            return
        }

        val params = mutableMapOf(
            "deviceId" to DeviceUtils2.getDeviceId(context),
            "clientPlat" to DeviceUtils2.getPlatform(),
            "phoneModel" to DeviceUtils2.getDeviceModel(),
            "requestUUID" to DeviceUtils2.getSessionId()
        )

        NetworkClient.getRequest(
            context,
            endpoint = IP_TYPE,
            params = params,
            callback = { result ->
                when (result) {
                    is ApiResult.Success -> {
                        // Whatever optString returns for "reason" is stored and reported as a
                        // success, with no check for an empty value.
                        NetToolManager.setMIp(JsonUtils.optString(result.data, "reason"))
                        writeIpToFile()
                    }
                    is ApiResult.Failure -> {
                        // 当API调用失败时，尝试通过外网IP获取
                        requestOutNetIp(context)
                    }
                }
            },
            urlType = NetworkConfig.BaseUrlType.BASE_URL_DATA_API
        )
    }

    /**
     * 设置IP回调
     * @param listener 回调
     */
    fun setIpListener(listener: ReportListener?) {
        // A new listener replaces the old one, and null clears it. Because every callback uses ?.,
        // results that arrive while no listener is set are dropped.
        ipCallback = listener
    }
}
