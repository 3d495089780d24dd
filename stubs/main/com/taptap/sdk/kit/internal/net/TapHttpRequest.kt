// Stand-in for the TapTap kit's TapHttpRequest (tap-kit, not served): a small fluent wrapper over
// HttpURLConnection. Failures of the connection are thrown as HttpRequestException with the cause.
package com.taptap.sdk.kit.internal.net

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class TapHttpRequest private constructor(url: String, method: String) {

    class HttpRequestException(cause: IOException) : RuntimeException(cause)

    private val connection: HttpURLConnection = try {
        (URL(url).openConnection() as HttpURLConnection).also { it.requestMethod = method }
    } catch (e: IOException) {
        throw HttpRequestException(e)
    }
    private var responseCode: Int? = null
    private var responseBody: String? = null

    fun header(name: String, value: String): TapHttpRequest {
        connection.setRequestProperty(name, value)
        return this
    }

    fun headers(headers: Map<String, String>): TapHttpRequest {
        headers.forEach { (k, v) -> header(k, v) }
        return this
    }

    fun readTimeout(timeout: Int): TapHttpRequest {
        connection.readTimeout = timeout
        return this
    }

    fun connectTimeout(timeout: Int): TapHttpRequest {
        connection.connectTimeout = timeout
        return this
    }

    fun send(body: ByteArray): TapHttpRequest {
        try {
            connection.doOutput = true
            connection.outputStream.use { it.write(body) }
        } catch (e: IOException) {
            throw HttpRequestException(e)
        }
        return this
    }

    private fun readResponse() {
        if (responseCode != null) return
        try {
            val code = connection.responseCode
            val stream = if (code >= 400) connection.errorStream else connection.inputStream
            responseBody = stream?.use { it.readBytes().toString(Charsets.UTF_8) }
            responseCode = code
        } catch (e: IOException) {
            throw HttpRequestException(e)
        } finally {
            connection.disconnect()
        }
    }

    fun code(): Int {
        readResponse()
        return responseCode ?: -1
    }

    fun body(): String? {
        readResponse()
        return responseBody
    }

    fun ok(): Boolean = code() == HttpURLConnection.HTTP_OK

    fun badRequest(): Boolean = code() == HttpURLConnection.HTTP_BAD_REQUEST

    companion object {
        @JvmStatic
        fun get(url: String) = TapHttpRequest(url, "GET")

        @JvmStatic
        fun post(url: String) = TapHttpRequest(url, "POST")
    }
}
