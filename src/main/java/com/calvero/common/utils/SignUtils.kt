package com.calvero.common.utils

import app.support.StorageHelper
import com.calvero.client.api.utils.PlatInfo

/**
 * The `sign` parameter of the SDK's requests.
 *
 * The text signed is the request's parameters in the order they were added, as
 * "k1=v1&k2=v2…", leaving out null values and an earlier "sign". It is signed with HmacSHA1 (hex,
 * [StorageHelper.signText]) under the app's key, config key [CONFIG_KEY_APP_KEY]. The key is
 * issued by the SDK's server to each app and is not in this tree: without it the sign is the MD5
 * of the text, which identifies the request's contents but is no server's signature.
 */
object SignUtils {
    private const val TAG = "[SignUtils]"
    const val CONFIG_KEY_APP_KEY = "AppKey"

    @JvmStatic
    fun sign(params: Map<*, *>): String {
        val text = params.entries
            .filter { it.key != null && it.key != "sign" && it.value != null }
            .joinToString("&") { "${it.key}=${it.value}" }
        val key = PlatInfo.getValue(CONFIG_KEY_APP_KEY)
        if (key.isEmpty()) {
            return Md5Utils.md5OfString(text)
        }
        return try {
            StorageHelper.signText(text, key).orEmpty()
        } catch (e: Exception) {
            NtsLogger.errorWithTag(TAG, "sign error: $e")
            ""
        }
    }
}
