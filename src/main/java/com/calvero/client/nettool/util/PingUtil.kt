package com.calvero.client.nettool.util

import com.calvero.common.utils.NtLog
import java.net.InetAddress
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Runs the system ping command for the network check and reads its output.
 */
object PingUtil {

    private const val TAG = "[PingUtil]"

    /** Echo requests sent to each domain. */
    private const val PING_COUNT = 4

    /** Deadline in seconds handed to ping with -w. */
    private const val PING_DEADLINE_S = 10

    private val LOSS_REGEX = Regex("([0-9]+(?:\\.[0-9]+)?)% packet loss")

    /**
     * Pings [domain] and returns the whole command output, each line followed by [separator], with
     * the packet loss in percent. The loss is -1 when ping could not run or printed no summary.
     */
    fun ping(domain: String, separator: String): PingResult {
        return runPing(listOf("ping", "-c", PING_COUNT.toString(), "-w", PING_DEADLINE_S.toString(), domain),
            separator, PING_DEADLINE_S + 5L)
    }

    /**
     * One echo request limited to [ttl] hops; used by TraceRoute to find each hop.
     */
    fun pingWithTtl(domain: String, ttl: Int, separator: String): PingResult {
        return runPing(listOf("ping", "-c", "1", "-w", "2", "-t", ttl.toString(), domain), separator, 7L)
    }

    /**
     * The address [host] resolves to, or null when it cannot be resolved.
     */
    fun resolveHost(host: String?): String? {
        if (host.isNullOrEmpty()) {
            return null
        }
        return try {
            InetAddress.getByName(host).hostAddress
        } catch (e: Exception) {
            NtLog.warn(TAG, "resolveHost failed: $host $e")
            null
        }
    }

    private fun runPing(command: List<String>, separator: String, timeoutS: Long): PingResult {
        var process: Process? = null
        val executor = Executors.newFixedThreadPool(2)
        try {
            process = ProcessBuilder(command).start()
            val out = executor.submit(StreamReadTask(process.inputStream, separator))
            val err = executor.submit(StreamReadTask(process.errorStream, separator))
            val finished = process.waitFor(timeoutS, TimeUnit.SECONDS)
            if (!finished) {
                process.destroy()
            }
            val text = out.get(2, TimeUnit.SECONDS) + err.get(2, TimeUnit.SECONDS)
            val loss = LOSS_REGEX.find(text)?.groupValues?.get(1)?.toFloatOrNull() ?: -1f
            return PingResult(text, loss, !finished)
        } catch (e: Exception) {
            NtLog.error(TAG, "ping error: ${command.last()}", e.toString())
            process?.destroy()
            return PingResult("ping failed: $e", -1f, false)
        } finally {
            executor.shutdownNow()
        }
    }
}
