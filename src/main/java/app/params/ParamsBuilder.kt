package app.params

import com.calvero.client.api.CALVERO
import com.calvero.client.api.utils.PlatInfo
import com.calvero.common.utils.ApkUtils
import com.calvero.common.utils.DeviceUtils2
import com.calvero.common.utils.SignUtils
import com.calvero.common.utils.UrlUtils
import sdk.config.SessionHolder

object ParamsBuilder {

    /**
     * Adds a key-value pair to [params] only when both [key] and [value] are non-empty.
     * Empty keys or null/empty values are skipped.
     */
    fun putIfNotEmpty(params: MutableMap<in String, in Any>, key: String, value: String?) {
        if (key.isNotEmpty() && !value.isNullOrEmpty()) {
            params[key] = value
        }
    }

    /**
     * Adds authentication parameters to [params].
     *
     * Injects [accessToken] and [uid] into the map if they are non-null and non-empty.
     * Creates a new [LinkedHashMap] when [params] is `null`. Returns the modified map.
     */
    fun addAuthParams(params: MutableMap<in String, in Any>?, accessToken: String?, uid: String?): MutableMap<in String, in Any> {
        val target: MutableMap<in String, in Any> = params ?: LinkedHashMap<String, Any>()
        putIfNotEmpty(target, "accessToken", accessToken)
        putIfNotEmpty(target, "uid", uid)
        return target
    }

    /**
     * Adds app-level parameters to [params].
     *
     * Includes platform identity (planId, appId, channelId), version info,
     * third-party channel details, and optionally DistinctID / AppsFlyer UID.
     * Creates a new [LinkedHashMap] when [params] is `null`.
     */
    fun addAppParams(params: MutableMap<in String, in Any>?, needDistinctId: Boolean = true): MutableMap<in String, in Any> {
        val target: MutableMap<in String, in Any> = params ?: LinkedHashMap<String, Any>()
        putIfNotEmpty(target, "planId", PlatInfo.planId)
        putIfNotEmpty(target, "appId", PlatInfo.appId)
        putIfNotEmpty(target, "channelId", PlatInfo.channelId)
        putIfNotEmpty(target, "releaseVersion", "4.3.2")
        val thirdPartySource = CALVERO.instance.callMethod("getHeroChannelId", null, null, null)
        putIfNotEmpty(target, "subChannelId", thirdPartySource?.toString())
        putIfNotEmpty(target, "thirdChannelId", thirdPartySource?.toString())
        val thirdPartyName = CALVERO.instance.callMethod("getHeroChannelName", null, null, null)
        putIfNotEmpty(target, "thirdChannelName", thirdPartyName?.toString())
        putIfNotEmpty(target, "usdkProjectId", SessionHolder.sessionChannel)
        if (needDistinctId) {
            putIfNotEmpty(target, "TADstinctId", CALVERO.instance.getTEDistinctId())
            putIfNotEmpty(target, "appsFlyerUID", CALVERO.instance.getAppsflyerUid())
        }
        return target
    }

    /**
     * Adds device-level parameters to [params].
     *
     * Injects client platform, phone model, and request UUID. When [needDeviceId] is true,
     * also resolves and adds the device ID from the current application context.
     * Creates a new [LinkedHashMap] when [params] is `null`.
     */
    fun addDeviceParams(params: MutableMap<in String, in Any>?, needDeviceId: Boolean = true): MutableMap<in String, in Any> {
        val target: MutableMap<in String, in Any> = params ?: LinkedHashMap<String, Any>()
        putIfNotEmpty(target, "clientPlat", DeviceUtils2.getPlatform())
        putIfNotEmpty(target, "phoneModel", DeviceUtils2.getDeviceModel())
        putIfNotEmpty(target, "requestUUID", DeviceUtils2.getSessionId())
        if (needDeviceId) {
            val app = ApkUtils.getApplication()?.applicationContext
            val deviceId = app?.let { DeviceUtils2.getDeviceId(it) }
            putIfNotEmpty(target, "deviceId", deviceId)
        }
        return target
    }

    /**
     * Adds the computed sign into [params] under the `"sign"` key.
     *
     * Delegates to [SignUtils.sign] to generate the signature based on existing
     * parameters, then stores the raw (unescaped) result in the map.
     * Creates a new [LinkedHashMap] when [params] is `null`.
     */
    fun signParams(params: MutableMap<in String, in Any>?): MutableMap<in String, in Any> {
        val target: MutableMap<in String, in Any> = params ?: LinkedHashMap<String, Any>()
        target["sign"] = SignUtils.sign(target)
        return target
    }

    /**
     * Same as [signParams], but the sign is URL-encoded via [UrlUtils.urlEncode].
     */
    fun signParamsEncoded(params: MutableMap<in String, in Any>?): MutableMap<in String, in Any> {
        val target: MutableMap<in String, in Any> = params ?: LinkedHashMap<String, Any>()
        val escapeSign: String = UrlUtils.urlEncode(SignUtils.sign(target))
        target["sign"] = escapeSign
        return target
    }

    /**
     * 添加三方登录参数到 [params] 中。
     *
     * 将第三方平台的令牌 [thirdToken]、用户昵称 [thirdName]、用户唯一标识 [thirdUid]
     * 注入到请求参数映射中。
     *
     * @param params    要填充的参数映射，可为 null（会自动创建新映射）
     * @param thirdToken 第三方平台颁发的登录令牌
     * @param thirdUid   第三方平台的用户唯一标识
     * @param thirdName  第三方平台的用户昵称
     * @return 填充后的参数映射
     */
    fun addThirdPartyParams(
        params: MutableMap<in String, in Any>?, thirdToken: String?, thirdUid: String?, thirdName: String?
    ): MutableMap<in String, in Any> {
        val target: MutableMap<in String, in Any> = params ?: LinkedHashMap<String, Any>()
        putIfNotEmpty(target, "thirdToken", thirdToken)
        putIfNotEmpty(target, "thirdName", thirdName)
        putIfNotEmpty(target, "thirdUid", thirdUid)
        return target
    }
}
