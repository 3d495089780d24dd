/*
 * Builds the key/value maps sent with requests. Each helper adds a group of fields into a
 * caller-supplied map or a new one and returns it, so calls can be chained. addParam is the single
 * gate for every field except the signature: it drops empty names and null or empty values, so
 * absent data never appears as a blank entry. signParams and signAndEncodeParams sign the map as
 * it stands, so they must run after all other fields are added; fields added later are not covered
 * by "sign".
 */
package app.request

import app.platform.SessionState
import com.calvero.client.api.CALVERO
import com.calvero.client.api.utils.PlatInfo
import com.calvero.common.utils.ApkUtils
import com.calvero.common.utils.DeviceUtils2
import com.calvero.common.utils.SignUtils
import com.calvero.common.utils.UrlUtils

object RequestParams {
    /**
     * The `in` variance lets callers pass maps whose key and value types are supertypes of String
     * and Any.
     */
    fun addParam(params: MutableMap<in String, in Any>, name: String, value: String?) {
        if (name.isNotEmpty() && !value.isNullOrEmpty()) {
            params[name] = value
        }
    }

    fun addAuthParams(params: MutableMap<in String, in Any>?, token: String?, uid: String?): MutableMap<in String, in Any> {
        // When params is null a new map is created, so callers must use the returned map rather
        // than rely on their argument.
        val map: MutableMap<in String, in Any> = params ?: mutableMapOf<String, Any>()
        addParam(map, "accessToken", token)
        addParam(map, "uid", uid)
        return map
    }

    fun addCommonParams(params: MutableMap<in String, in Any>?, includeAnalyticsIds: Boolean = true): MutableMap<in String, in Any> {
        val map: MutableMap<in String, in Any> = params ?: mutableMapOf<String, Any>()
        addParam(map, "planId", PlatInfo.planId)
        addParam(map, "appId", PlatInfo.appId)
        addParam(map, "channelId", PlatInfo.channelId)
        // The release version is a fixed literal.
        addParam(map, "releaseVersion", "4.1.11")

        val sdk = CALVERO.instance
        // callMethod results are sent in their toString form. A null result leaves the field out.
        val heroChannelId = sdk.callMethod("getHeroChannelId", null, null, null)
        addParam(map, "subChannelId", heroChannelId?.toString())
        // The same hero channel id fills both subChannelId and thirdChannelId.
        addParam(map, "thirdChannelId", heroChannelId?.toString())
        val heroChannelName = sdk.callMethod("getHeroChannelName", null, null, null)
        addParam(map, "thirdChannelName", heroChannelName?.toString())
        addParam(map, "usdkProjectId", SessionState.extraData)

        // Passing false leaves out the two analytics identifiers.
        if (includeAnalyticsIds) {
            addParam(map, "TADstinctId", sdk.getTEDistinctId())
            addParam(map, "appsFlyerUID", sdk.getAppsflyerUid())
        }

        return map
    }

    fun addDeviceParams(params: MutableMap<in String, in Any>?, includeDeviceId: Boolean = true): MutableMap<in String, in Any> {
        val map: MutableMap<in String, in Any> = params ?: mutableMapOf<String, Any>()
        addParam(map, "clientPlat", DeviceUtils2.getPlatform())
        addParam(map, "phoneModel", DeviceUtils2.getDeviceModel())
        addParam(map, "requestUUID", DeviceUtils2.getSessionId())

        if (includeDeviceId) {
            val app = ApkUtils.getApplication()
            val context = app?.applicationContext
            // Without an application context the device id is null and is therefore not added.
            addParam(map, "deviceId", if (context != null) DeviceUtils2.getDeviceId(context) else null)
        }

        return map
    }

    fun signParams(params: MutableMap<in String, in Any>?): MutableMap<in String, in Any> {
        val map: MutableMap<in String, in Any> = params ?: mutableMapOf<String, Any>()
        // The signature is computed before the "sign" entry is written and is stored directly,
        // bypassing addParam. If a "sign" key was already present, it is part of the signed input
        // and is then replaced.
        map["sign"] = SignUtils.sign(map)
        return map
    }

    fun signAndEncodeParams(params: MutableMap<in String, in Any>?): MutableMap<in String, in Any> {
        val map: MutableMap<in String, in Any> = params ?: mutableMapOf<String, Any>()
        // Works like signParams, except that the signature is URL-encoded before it is stored.
        map["sign"] = UrlUtils.urlEncode(SignUtils.sign(map))
        return map
    }

    fun addThirdPartyParams(params: MutableMap<in String, in Any>?, token: String?, uid: String?, channel: String?): MutableMap<in String, in Any> {
        val map: MutableMap<in String, in Any> = params ?: mutableMapOf<String, Any>()
        // Only the non-empty values among token, channel and uid are added.
        addParam(map, "thirdToken", token)
        addParam(map, "thirdName", channel)
        addParam(map, "thirdUid", uid)
        return map
    }
}
