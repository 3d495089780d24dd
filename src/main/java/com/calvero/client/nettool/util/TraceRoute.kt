package com.calvero.client.nettool.util

import com.calvero.common.utils.NtLog
import com.calvero.common.utils.ThreadPoolUtil

/**
 * Traceroute built from pings with a growing TTL: each hop answers "Time to live exceeded" from its
 * own address, and the target answers the echo itself.
 */
object TraceRoute {

    private const val TAG = "[TraceRoute]"

    /** Hops tried before giving up. */
    private const val MAX_HOPS = 30

    private val FROM_REGEX = Regex("[Ff]rom ([^\\s:]+)")

    /**
     * Traces [domain], reporting every hop line through [listener].onUpdate and then the whole
     * trace through onSuccess, or onFailed when the domain cannot be resolved. With [isAsync] the
     * trace runs on the SDK's thread pool, otherwise on the calling thread.
     */
    fun traceRoute(domain: String, isAsync: Boolean, listener: TraceRouteListener) {
        if (isAsync) {
            ThreadPoolUtil.execute { trace(domain, listener) }
        } else {
            trace(domain, listener)
        }
    }

    private fun trace(domain: String, listener: TraceRouteListener) {
        val targetIp = PingUtil.resolveHost(domain)
        if (targetIp == null) {
            listener.onFailed(-1, "unknown host $domain")
            return
        }
        val lines = StringBuilder()
        try {
            for (ttl in 1..MAX_HOPS) {
                val hop = PingUtil.pingWithTtl(targetIp, ttl, "\n")
                val from = FROM_REGEX.find(hop.pingResult)?.groupValues?.get(1)
                val reached = hop.packetLoss in 0f..99.99f
                val line = when {
                    reached -> "$ttl $targetIp"
                    from != null -> "$ttl $from"
                    else -> "$ttl *"
                }
                lines.append(line).append('\n')
                listener.onUpdate(line)
                if (reached || from == targetIp) {
                    listener.onSuccess(TraceRouteResult(0, lines.toString()))
                    return
                }
            }
            listener.onSuccess(TraceRouteResult(1, lines.toString()))
        } catch (e: Exception) {
            NtLog.error(TAG, "traceRoute error", e.toString())
            listener.onFailed(-2, e.toString())
        }
    }
}
