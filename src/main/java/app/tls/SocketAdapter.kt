/*
 * Defines per-socket TLS handling: whether an adapter matches a socket, which protocol was
 * selected, and how TLS extensions are set for a hostname and protocol list.
 */
package app.tls

import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Protocol

interface SocketAdapter {
    fun matchesSocket(sslSocket: SSLSocket): Boolean

    fun isSupported(): Boolean

    fun getSelectedProtocol(sslSocket: SSLSocket): String?

    fun trustManager(sslSocketFactory: SSLSocketFactory): X509TrustManager?

    fun matchesSocketFactory(sslSocketFactory: SSLSocketFactory): Boolean

    fun configureTlsExtensions(sslSocket: SSLSocket, hostname: String?, protocols: List<Protocol?>)

    /**
     * Fallbacks that never match a socket factory and return no trust manager.
     */
    object SocketAdapterDefaults {
        fun matchesSocketFactory(adapter: SocketAdapter, sslSocketFactory: SSLSocketFactory): Boolean = false

        fun trustManager(adapter: SocketAdapter, sslSocketFactory: SSLSocketFactory): X509TrustManager? = null
    }
}
