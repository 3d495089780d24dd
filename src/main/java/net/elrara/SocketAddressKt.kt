/*
 * Builds socket addresses and reads their host string, host name and port, yielding an empty
 * string or zero for non-InetSocketAddress values.
 */
package net.elrara

import java.net.InetSocketAddress
import java.net.SocketAddress

fun createAddress(hostname:String, port:Int):SocketAddress =
    InetSocketAddress(hostname,port)

val SocketAddress.address:String
    get() = (this as? InetSocketAddress)?.hostString ?: ""

val SocketAddress.hostname:String
    get() = (this as? InetSocketAddress)?.hostName
        ?: (this as? InetSocketAddress)?.address?.hostName
        ?: ""


val SocketAddress.port:Int
    get() = (this as? InetSocketAddress)?.port ?: 0
