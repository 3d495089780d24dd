/*
 * Writes log messages both to Android's Log and, through LogFileUtils, to a file, gated by a
 * global on/off switch and a bitmask of enabled levels. Each level has overloads for a plain
 * message, a tag plus message and a vararg list joined into one string, and error also takes a
 * Throwable. Tags get a fixed prefix and are cached, and a per-thread StringBuilder builds joined
 * or exception text. Every file write is flushed at once except info(msg, immediate) with
 * immediate true. shouldLog stands apart: it tells callers whether an endpoint's log should be
 * emitted, throttling a fixed set of endpoints to one per 30 seconds per type.
 */
package com.calvero.common.utils

import android.os.Build
import android.util.Log
import com.calvero.client.api.utils.PlatInfo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

object NtLog {

    /**
     * Each level owns one bit, and a call logs only when its bit is set in logLevel. Example:
     * logLevel 10 is FLAG_INFO (8) plus FLAG_ERROR (2), so info and error log while verbose, debug
     * and warn are dropped.
     */
    private const val FLAG_VERBOSE = 1 shl 5
    private const val FLAG_DEBUG = 1 shl 4   // 16
    private const val FLAG_INFO = 1 shl 3
    private const val FLAG_WARN = 1 shl 2
    private const val FLAG_ERROR = 1 shl 1
    const val FLAG_ASSERT = 1 shl 0          // 1
    private const val FLAG_ALL = FLAG_VERBOSE or FLAG_DEBUG or FLAG_INFO or FLAG_WARN or FLAG_ERROR or FLAG_ASSERT // 63
    private const val FLAG_NONE = 0
    private const val TAG_PREFIX = "[CALVERO] "


    const val RES_CODE = "ResCode"          //响应码
    const val RES_STRING = "ResString"      //响应体
    const val REQ_GET_PARAMS = "ReqGetP"    //请求Get参数
    const val RES_POST_PARAMS = "ResPostP"  //响应Post参数
    const val RES_POST = "ResPost"          //响应Post
    const val RES_GET = "ResGet"            //响应Get



    /**
     * Starts as FLAG_ALL, so every level is on until setLogLevel narrows it.
     */
    private var logLevel = FLAG_ALL
    /**
     * Checked first by every level method; setEnabled(false) drops all output whatever logLevel
     * holds.
     */
    private val enabled = AtomicBoolean(true)
    private var loggable = true

    // 标签缓存（减少字符串拼接）
    private val tagCache = ConcurrentHashMap<String, String>()

    // 字符串构建器优化
    private val builderHolder = object : ThreadLocal<StringBuilder>() {
        // Each thread gets its own builder of capacity 256 on its first get(). Users reset its
        // length before appending and copy the text out with toString(), so reuse on one thread
        // never carries over earlier content.
        override fun initialValue(): StringBuilder = StringBuilder(256)
    }

    /**
     * Minimum gap in shouldLog between two allowed logs for the same throttled endpoint and type.
     */
    private const val CACHE_EXPIRE_MS = 30000L // 30秒

    /**
     * Matched by substring against the endpoint given to shouldLog, so a full URL containing one
     * of these paths is throttled too.
     */
    private val exemptEndpoints = hashSetOf(
        "uout/other/get/faq/newMessageNumber",
        "uout/other/upload/faq/messagesLogger"
    )
    /**
     * Keyed by "endpoint|type" and holding the time of the last allowed log.
     */
    private val lastLogTimes = ConcurrentHashMap<String, Long>()

    @JvmStatic
    fun debug(msg: String?) {
        // The infix "and" binds tighter than "<=", so this reads (logLevel and FLAG_DEBUG) <= 0.
        // Debug output also requires PlatInfo.isDebug.
        if (!enabled.get() || logLevel and FLAG_DEBUG <= 0) return
        if (!PlatInfo.isDebug) return
        if (msg.isNullOrEmpty()) return

        // The console tag is the bare prefix, and the file line holds only the message, with no
        // tag.
        Log.d(TAG_PREFIX, msg)
        LogFileUtils.appendLog(msg)
        LogFileUtils.flushLog()
    }

    @JvmStatic
    fun debug(tag: String, msg: String?) {
        if (!enabled.get() || logLevel and FLAG_DEBUG <= 0) return
        if (!PlatInfo.isDebug) return
        // The prefixed tag is fetched before the empty check, so even a dropped call adds its tag
        // to tagCache.
        val fullTag = tagFor(tag)

        if (msg.isNullOrEmpty()) return

        Log.d(fullTag, msg)
        LogFileUtils.appendLog("$fullTag $msg")
        LogFileUtils.flushLog()
    }

    @JvmStatic
    fun debug(vararg msg: String) {

        if (!enabled.get() || logLevel and FLAG_DEBUG <= 0) return
        if (!PlatInfo.isDebug) return

        val message = joinMessages(msg)

        Log.d(TAG_PREFIX, message)
        LogFileUtils.appendLog(message)
        LogFileUtils.flushLog()
    }

    @JvmStatic
    fun error(msg: String?) {
        if (!enabled.get() || logLevel and FLAG_ERROR <= 0) return
        if (msg.isNullOrEmpty()) return
        Log.e(TAG_PREFIX, msg)
        LogFileUtils.appendLog(msg)
        LogFileUtils.flushLog()
    }

    @JvmStatic
    fun error(tag: String, msg: String?) {
        // Like error(msg), this overload checks enabled and logLevel, as do warn(tag, msg) and
        // error(tag, msg, t).
        if (!enabled.get() || logLevel and FLAG_ERROR <= 0) return
        val fullTag = tagFor(tag)
        if (msg.isNullOrEmpty()) return
        Log.e(fullTag, msg)
        LogFileUtils.appendLog("$fullTag $msg")
        LogFileUtils.flushLog()
    }

    @JvmStatic
    fun error(tag: String, msg: String?, t: Throwable?) {
        if (!enabled.get() || logLevel and FLAG_ERROR <= 0) return
        val fullTag = tagFor(tag)
        if (msg.isNullOrEmpty()) return
        // The stack trace goes to the console only; the file copy below carries just the
        // Throwable's message.
        Log.e(fullTag, msg, t)

        // The file line reads "<prefixed tag> <msg> Exception: <message>", and a null Throwable or
        // message appends the text "null", e.g. "[CALVERO] Net timeout Exception: null".
        val builder = builderHolder.get()
        builder?.setLength(0)
        builder?.append(fullTag)?.append(" ")?.append(msg)
        builder?.append(" Exception: ")?.append(t?.message)
        LogFileUtils.appendLog(builder?.toString())
        LogFileUtils.flushLog()
    }


    @JvmStatic
    fun error(msg: String?, t: Throwable?) {
        if (!enabled.get() || logLevel and FLAG_ERROR <= 0) return
        if (msg.isNullOrEmpty()) return
        Log.e(TAG_PREFIX, msg, t)

        // 使用ThreadLocal复用StringBuilder
        builderHolder.get().apply {
            setLength(0)
            append(msg)
            if (t != null) {
                append(" Exception: ")
                append(t.message)
            }
            LogFileUtils.appendLog(this.toString())
        }
        LogFileUtils.flushLog()
    }

    @JvmStatic
    fun error(vararg msg: String) {
        if (!enabled.get() || logLevel and FLAG_ERROR <= 0) return
        val message = joinMessages(msg)
        Log.e(TAG_PREFIX, message)
        LogFileUtils.appendLog(message)
        LogFileUtils.flushLog()
    }

    /**
     * Appends each entry followed by two spaces, trailing pair included: ("a", "b") gives "a  b
     * ". An empty call yields "", which the vararg overloads still write, since they have no empty
     * check.
     */
    private fun joinMessages(msgs: Array<out String?>): String {
        val builder = builderHolder.get()
        builder.setLength(0)
        // null entries are skipped
        msgs.forEach { if (it != null) builder.append(it).append("  ") }
        return builder.toString()
    }

    /**
     * getOrPut on the concurrent map stores the prefix plus tag once per distinct tag and returns
     * the cached string afterwards.
     */
    private fun tagFor(tag: String): String {
        return tagCache.getOrPut(tag) { "$TAG_PREFIX$tag" }
    }

    @JvmStatic
    fun info(msg: String?) {
        if (!enabled.get() || logLevel and FLAG_INFO <= 0) return
        if (msg.isNullOrEmpty()) return

        Log.i(TAG_PREFIX, msg)
        LogFileUtils.appendLog(msg)
        LogFileUtils.flushLog()
    }

    @JvmStatic
    fun info(tag: String, msg: String?) {
        if (!enabled.get() || logLevel and FLAG_INFO <= 0) return

        val fullTag = tagFor(tag)
        if (msg.isNullOrEmpty()) return

        Log.i(fullTag, msg)
        LogFileUtils.appendLog("$fullTag $msg")
        LogFileUtils.flushLog()
    }

    @JvmStatic
    fun info(msg: String?, immediate: Boolean) {
        if (!enabled.get() || logLevel and FLAG_INFO <= 0) return
        if (msg.isNullOrEmpty()) return

        Log.i(TAG_PREFIX, msg)
        // With immediate true the message is appended without a flush; with false it is appended
        // and flushed. As with NtsLogger.info(msg, isFlowLog), true marks a flow step ("CPO|",
        // "b|", "p|"), so the steps and the later markFailed/markSucceeded marker form one line.
        if (immediate) {
            LogFileUtils.appendLog(msg)
        } else {
            LogFileUtils.appendLog(msg)
            LogFileUtils.flushLog()
        }
    }

    @JvmStatic
    fun info(vararg msg: String) {
        if (!enabled.get() || logLevel and FLAG_INFO <= 0) return
        val message = joinMessages(msg)
        Log.i(TAG_PREFIX, message)
        LogFileUtils.appendLog(message)
        LogFileUtils.flushLog()
    }

    /**
     * Values outside 0..63 are ignored and the previous mask is kept; 0 silences every level and
     * 63 enables all.
     */
    @JvmStatic
    fun setLogLevel(level: Int) {
        if (level in 0..63) {
            logLevel = level
        }
    }

    /**
     * Parses a decimal string, e.g. "24" for debug plus info; non-numeric text leaves the level
     * unchanged.
     */
    @JvmStatic
    fun setLogLevel(level: String) {
        try {
            setLogLevel(level.toInt())
        } catch (e: NumberFormatException) {
            // This goes through error(tag, msg), which checks the level, so it is dropped when
            // the ERROR bit is clear. The tag ends up carrying the prefix twice.
            error(TAG_PREFIX,"Invalid log level format: $level")
        }
    }

    @JvmStatic
    fun verbose(msg: String?) {
        if (!enabled.get() || logLevel and FLAG_VERBOSE <= 0) return

        if (msg.isNullOrEmpty()) return
        Log.v(TAG_PREFIX, msg)
        LogFileUtils.appendLog(msg)
        LogFileUtils.flushLog()
    }

    @JvmStatic
    fun verbose(vararg msg: String) {
        if (!enabled.get() || logLevel and FLAG_VERBOSE <= 0) return
        val message = joinMessages(msg)
        Log.v(TAG_PREFIX, message)
        LogFileUtils.appendLog(message)
        LogFileUtils.flushLog()
    }

    @JvmStatic
    fun warn(msg: String?) {
        if (!enabled.get() || logLevel and FLAG_WARN <= 0) return
        if (msg.isNullOrEmpty()) return
        Log.w(TAG_PREFIX, msg)
        LogFileUtils.appendLog(msg)
        LogFileUtils.flushLog()
    }

    @JvmStatic
    fun warn(tag: String, msg: String?) {
        if (!enabled.get() || logLevel and FLAG_WARN <= 0) return
        val fullTag = tagFor(tag)
        if (msg.isNullOrEmpty()) return
        Log.w(fullTag, msg)
        LogFileUtils.appendLog("$fullTag $msg")
        LogFileUtils.flushLog()
    }


    @JvmStatic
    fun warn(vararg msg: String) {
        if (!enabled.get() || logLevel and FLAG_WARN <= 0) return
        val message = joinMessages(msg)
        Log.w(TAG_PREFIX, message)
        LogFileUtils.appendLog(message)
        LogFileUtils.flushLog()
    }

    /**
     * Sets both loggable and the atomic flag read by the log methods, so other threads see the
     * change at once.
     */
    fun setEnabled(PlatDebug: Boolean){
        loggable = PlatDebug
        enabled.set(PlatDebug)
    }

    /**
     * 判断是否应该输出日志
     * @param endpoint 接口地址
     * @param type 类型
     */
    fun shouldLog(
        endpoint: String,
        type: String = "default"
    ): Boolean {
        val now = System.currentTimeMillis()
        // 组合键 = 路径 + 类型
        val cacheKey = "$endpoint|$type"

        // Map.getOrDefault exists on Android only from API 24, hence the plain lookup before that;
        // a missing key counts as time 0.
        val lastLogTime = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            lastLogTimes.getOrDefault(cacheKey, 0L)
        } else {
            lastLogTimes[cacheKey] ?: 0L
        }

        return when {
            // 特殊接口：按 路径+类型 限流
            exemptEndpoints.any { endpoint.contains(it) } -> {
                // Needs strictly more than 30 s since the last allowed log. Example: allowed at
                // 100000 ms, a call at 120000 gives 20000 and returns false without updating the
                // time, so the next one passes after 130000; a first call sees 0 and passes.
                val shouldLog = now - lastLogTime > CACHE_EXPIRE_MS
                if (shouldLog) {
                    lastLogTimes[cacheKey] = now  // 记录时带上类型
                }
                shouldLog
            }

            // 普通接口：记录时间，始终输出
            else -> {
                // Normal endpoints always log but still record their time, so the map gains one
                // entry per endpoint and type seen.
                lastLogTimes[cacheKey] = now  // 记录时带上类型
                true
            }
        }
    }

}
