/*
 * Exposes OkHttp operations as public top-level and extension functions, each passing its
 * arguments unchanged to a call on the receiver or to Cookie.parse and returning that call's
 * result.
 */
package net.jalvovia.ext

import okhttp3.Cache
import okhttp3.ConnectionSpec
import okhttp3.Cookie
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import javax.net.ssl.SSLSocket

fun Headers.Builder.addHeaderLine(line: String) = f(line)

fun Headers.Builder.addHeader(name: String, value: String) = g(name, value)

fun ConnectionSpec.applyTo(sslSocket: SSLSocket, isFallback: Boolean) = apply(sslSocket, isFallback)

fun Cache.getCached(request: Request): Response? = get(request)

fun Cookie.cookieString(forObsoleteRfc2965: Boolean): String = toString(forObsoleteRfc2965)

/**
 * Returns whatever Cookie.parse gives, including null, and declares IOException for Java callers.
 */
@Throws(IOException::class)
fun parseCookie(
  currentTimeMillis: Long,
  url: HttpUrl,
  setCookie: String
): Cookie? = Cookie.parse(currentTimeMillis, url, setCookie)
