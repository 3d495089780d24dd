// Stand-in for the TapTap kit's TapSignatureGenerator (tap-kit, not served): the X-Tap-Sign value, an
// HMAC-SHA256 (key: the client token) over "method\nuri\nx-tap-* headers\nbody\n", Base64 encoded.
package com.taptap.sdk.kit.internal.net

import android.util.Base64
import com.taptap.sdk.kit.internal.TapTapKit
import java.net.URL
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object TapSignatureGenerator {
    @JvmStatic
    fun generateSHA256Signature(url: String, method: String, body: ByteArray, headers: Map<String, String>): String {
        val urlObj = URL(url)
        val uri = urlObj.path + (urlObj.query?.let { "?$it" } ?: "")
        val headersString = headers
            .filterKeys { it.lowercase().startsWith("x-tap-") }
            .entries.sortedBy { it.key.lowercase() }
            .joinToString("\n") { "${it.key.lowercase()}:${it.value}" }
        val bodyStr = if (method != "GET") String(body, Charsets.UTF_8) else ""
        val stringToSign = "$method\n$uri\n$headersString\n$bodyStr\n"
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(TapTapKit.getClientToken().toByteArray(Charsets.UTF_8), "HmacSHA256"))
        return Base64.encodeToString(mac.doFinal(stringToSign.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }
}
