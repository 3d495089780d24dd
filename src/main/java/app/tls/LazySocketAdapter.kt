package app.tls

import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Protocol

/**
 * Resolves the real adapter on first use, so the factory is only asked to build one once a socket
 * it matches arrives.
 */
class LazySocketAdapter(val socketAdapterFactory: SocketAdapterFactory) :
    SocketAdapter {
    var delegate: SocketAdapter? = null

    /**
     * Always true; support is decided per socket through matchesSocket and the factory.
     */
    override fun isSupported(): Boolean {
        return true
    }

    override fun matchesSocket(sslSocket: SSLSocket): Boolean {
        return socketAdapterFactory.matchesSocket(sslSocket)
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        // In case we are asked the selected protocol without a delegate set up
        // don't do anything.
        return selectDelegate(sslSocket)?.getSelectedProtocol(sslSocket)
    }

    override fun trustManager(sslSocketFactory: SSLSocketFactory): X509TrustManager? =
        SocketAdapter.SocketAdapterDefaults.trustManager(this, sslSocketFactory)

    override fun matchesSocketFactory(sslSocketFactory: SSLSocketFactory): Boolean =
        SocketAdapter.SocketAdapterDefaults.matchesSocketFactory(this, sslSocketFactory)

    override fun configureTlsExtensions(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol?>,
    ) {
        // In case we are asked configure the TLS extensions without a delegate
        // set up, don't do anything.
        selectDelegate(sslSocket)?.configureTlsExtensions(sslSocket, hostname, protocols)
    }

    /**
     * Synchronized so concurrent callers create at most one delegate. Once set, the same delegate
     * is returned for every later socket without asking the factory again. It stays null until a
     * matching socket is seen.
     */
    @Synchronized
    fun selectDelegate(socket: SSLSocket): SocketAdapter? {
        if (delegate == null && socketAdapterFactory.matchesSocket(socket)) {
            delegate = socketAdapterFactory.createSocketAdapter(socket)
        }
        return delegate
    }


    interface SocketAdapterFactory {
        /**
         * Returns true if this factory can construct a socket adapter for the provided
         * [SSLSocket]. This is true if the socket adapter is [matchesSocket] and
         * [createSocketAdapter] is ready to be called.
         */
        fun matchesSocket(sslSocket: SSLSocket): Boolean

        /**
         * Create a [SocketAdapter] for the provided [SSLSocket].
         */
        fun createSocketAdapter(sslSocket: SSLSocket): SocketAdapter
    }
}
