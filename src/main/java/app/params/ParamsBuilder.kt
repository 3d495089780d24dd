package app.params

import com.calvero.client.api.CALVERO
import com.calvero.client.api.utils.PlatInfo
import com.calvero.common.utils.ActivityUtils
import com.calvero.common.utils.DensityUtils
import com.calvero.common.utils.SignUtil
import com.calvero.common.utils.UrlUtils
import sdk.config.SessionHolder

object ParamsBuilder {

    /**
     * Adds a key-value pair to [params] only when both [key] and [value] are non-empty.
     * Empty keys or null/empty values are skipped.
     */
    fun putIfNotEmpty(params: MutableMap<String, Any>, key: String, value: String?) {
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
    fun addAuthParams(params: MutableMap<String, Any>?, accessToken: String?, uid: String?): MutableMap<String, Any> {
        val target = params ?: LinkedHashMap()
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
    fun addAppParams(params: MutableMap<String, Any>?, needDistinctId: Boolean = true): MutableMap<String, Any> {
        val target = params ?: LinkedHashMap()
        putIfNotEmpty(target, "planId", PlatInfo.getPlanId())
        putIfNotEmpty(target, "appId", PlatInfo.getAppId())
        putIfNotEmpty(target, "channelId", PlatInfo.getChannelId())
        putIfNotEmpty(target, "releaseVersion", "4.3.2")
        val thirdPartySource = CALVERO.instance.callMethod("getHeroChannelId", null, null, null)
        putIfNotEmpty(target, "subChannelId", thirdPartySource?.toString())
        putIfNotEmpty(target, "thirdChannelId", thirdPartySource?.toString())
        val thirdPartyName = CALVERO.instance.callMethod("getHeroChannelName", null, null, null)
        putIfNotEmpty(target, "thirdChannelName", thirdPartyName?.toString())
        putIfNotEmpty(target, "usdkProjectId", SessionHolder.getSessionChannel())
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
    fun addDeviceParams(params: MutableMap<String, Any>?, needDeviceId: Boolean = true): MutableMap<String, Any> {
        val target = params ?: LinkedHashMap()
        putIfNotEmpty(target, "clientPlat", DensityUtils.clientPlatform())
        putIfNotEmpty(target, "phoneModel", DensityUtils.phoneModel())
        putIfNotEmpty(target, "requestUUID", DensityUtils.requestUuid())
        if (needDeviceId) {
            val app = ActivityUtils.currentApplication()?.applicationContext
            val deviceId = app?.let { DensityUtils.deviceId(it) }
            putIfNotEmpty(target, "deviceId", deviceId)
        }
        return target
    }

    /**
     * Adds the computed sign into [params] under the `"sign"` key.
     *
     * Delegates to [SignUtil.sign] to generate the signature based on existing
     * parameters, then stores the raw (unescaped) result in the map.
     * Creates a new [LinkedHashMap] when [params] is `null`.
     */
    fun signParams(params: MutableMap<String, Any>?): MutableMap<String, Any> {
        val target = params ?: LinkedHashMap()
        target["sign"] = SignUtil.sign(target)
        return target
    }

    /**
     * Same as [signParams], but the sign is URL-encoded via [UrlUtils.encode].
     */
    fun signParamsEscape(params: MutableMap<String, Any>?): MutableMap<String, Any> {
        val target = params ?: LinkedHashMap()
        val escapeSign: String = UrlUtils.encode(SignUtil.sign(target))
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
        params: MutableMap<String, Any>?, thirdToken: String?, thirdUid: String?, thirdName: String?
    ): MutableMap<String, Any> {
        val target = params ?: LinkedHashMap()
        putIfNotEmpty(target, "thirdToken", thirdToken)
        putIfNotEmpty(target, "thirdName", thirdName)
        putIfNotEmpty(target, "thirdUid", thirdUid)
        return target
    }
}
