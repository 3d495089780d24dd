/*
 * Signs each outgoing request before it is sent. For GET and POST it adds a timestamp, a nonce,
 * User-Agent and Content-Type. It then computes an HMAC-SHA256 over the method, the path with its
 * query, the x-tap- headers and the body, keyed by the client token. Finally it sets every header,
 * logs the request and passes it down the chain. Other methods get only X-Tap-Sign.
 */
package com.taptap.sdk.net.okhttp.internal.interceptor

import android.annotation.SuppressLint
import android.os.Build
import com.taptap.sdk.kit.internal.net.TapTime
import com.taptap.sdk.kit.internal.utils.PlatformXUA
import com.taptap.sdk.net.okhttp.internal.TapTapNetOkhttp
import com.taptap.sdk.net.okhttp.internal.uitl.TapOpenlogHelper
import java.io.IOException
import java.net.URL
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.random.Random
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer

class TapApiHeaderInterceptor : Interceptor {

    /**
     * The signed text is method, URI, headers and body, each followed by a newline. Only keys
     * starting with x-tap- take part, lowercased and sorted, so User-Agent and Content-Type are
     * not signed.
     */
    @SuppressLint("NewApi")
    private fun generateSHA256Signature(url: String, method: String, body: ByteArray, headers: Map<String, String>): String {
        val urlObj = URL(url)

        // 获取URI部分并添加查询参数
        val uri = urlObj.path + (urlObj.query?.let { "?" + urlObj.query } ?: "")

        // 构建headers字符串，以 '\n' 分隔，格式为 {kev}:{value}
        val headersString = headers
            .filterKeys { it.lowercase().startsWith("x-tap-") }
            .entries.sortedBy { it.key.lowercase() }
            .joinToString("\n") { "${it.key.lowercase()}:${it.value}" }

        // 非 GET 请求时 body 参与签名
        var bodyStr = ""
        // A GET contributes an empty body line even if bytes were passed in.
        if (method != "GET") {
            bodyStr = String(body, Charsets.UTF_8)
        }

        // 合并成 method URI headers body
        val stringToSign = "${method}\n${uri}\n${headersString}\n${bodyStr}\n"

        // 生成 HMAC-SHA256 签名
        val mac = Mac.getInstance("HmacSHA256")
        // init must have run before any request so that clientToken holds the real key.
        val secretKey = SecretKeySpec(TapTapNetOkhttp.clientToken.toByteArray(StandardCharsets.UTF_8), "HmacSHA256")
        mac.init(secretKey)
        val rawHmac = mac.doFinal(stringToSign.toByteArray(StandardCharsets.UTF_8))

        // 使用 Base64 编码签名
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Base64.getEncoder().encodeToString(rawHmac)
        } else {
            android.util.Base64.encodeToString(rawHmac, android.util.Base64.NO_WRAP)
        }
    }

    /**
     * Builds the nonce from length characters, each drawn from the 36 lowercase letters and
     * digits, so the default length 10 gives 10 characters.
     */
    private fun getRandomString(length: Int): String {
        val str = "abcdefghijklmnopqrstuvwxyz0123456789"
        val stringBuffer = StringBuffer()
        for (i in 0 until length) {
            val number = Random.nextInt(36)
            stringBuffer.append(str[number])
        }
        return stringBuffer.toString()
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        var body = ""
        val builder = original.newBuilder()

        val headersNeedToEncrypt = mutableMapOf<String, String>()
        if (original.method == "GET") {
            // Converts milliseconds to whole seconds, for example 12345678 ms becomes 12345.
            headersNeedToEncrypt["X-Tap-Ts"] = (TapTime.getCurrentTimeInMillis() / 1000).toString()
            headersNeedToEncrypt["X-Tap-Nonce"] = getRandomString(RANDOM_NONCE_LENGTH)
            headersNeedToEncrypt["User-Agent"] = PlatformXUA.getTrackUA()
            headersNeedToEncrypt["Content-Type"] = "text/plain; charset=utf-8"
        } else if (original.method == "POST") {
            headersNeedToEncrypt["X-Tap-Ts"] = (TapTime.getCurrentTimeInMillis() / 1000).toString()
            headersNeedToEncrypt["X-Tap-Nonce"] = getRandomString(RANDOM_NONCE_LENGTH)
            headersNeedToEncrypt["User-Agent"] = PlatformXUA.getTrackUA()
            headersNeedToEncrypt["Content-Type"] = "application/json; charset=utf-8"
        }
        // The body is copied into a buffer and read as UTF-8 so it can be both signed and logged.
        // A request with no body yields an empty string.
        val buffer = Buffer()
        original.body?.writeTo(buffer)
        val charset = Charset.forName("UTF-8")
        body = buffer.readString(charset)
        // X-Tap-Sign is added after the signature is computed, so it never signs itself.
        headersNeedToEncrypt["X-Tap-Sign"] = generateSHA256Signature(original.url.toString(), original.method, body.toByteArray(), headersNeedToEncrypt)
        headersNeedToEncrypt.keys.forEach {
            // header() replaces any existing header with the same name rather than appending a
            // duplicate.
            builder.header(it, headersNeedToEncrypt[it] ?: "")
        }
        val request: Request = builder.build()
        // The map is built in a lambda and passed to the log helper.
        TapOpenlogHelper.reportTechnicalLog("http_execute") {
            mapOf("url" to request.url.toString(),
                "method" to request.method,
                "params" to body,
                "headers" to request.headers.toString())
        }
        return chain.proceed(request)
    }

    companion object {
        private const val RANDOM_NONCE_LENGTH = 10
        private const val TAG = "TapHttpHeaderInterceptor"
    }
}
