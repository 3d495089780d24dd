/*
 * Sends log text both to Android Log and to LogFileUtils, gated by a global switch and a bitmask
 * of levels. Each level method checks enabled and its bit in logFlags, then writes to logcat and
 * appends the same text to the log file. Every method except the flow-log path also flushes right
 * away. Custom tags get TAG prepended and are cached in tagCache, and multi-part messages are
 * joined in a builder kept per thread. Separately, allowRecord rate-limits the endpoints in
 * throttledEndpoints, and the endpoint sets are matched by substring. The overloads at the end map
 * other call shapes onto these methods.
 */
package com.calvero.common.utils

import android.util.Log
import com.calvero.client.api.utils.PlatInfo
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 日志工具类
 *
 *
 * 1.添加日志过滤机制
 *
 */
object NtsLogger {
    // 基础标签前缀
    const val TAG = "[CALVERO] "

    // 日志级别开关
    const val FLAG_VERBOSE = 1 shl 5 // 32
    const val FLAG_DEBUG = 1 shl 4 // 16
    const val FLAG_INFO = 1 shl 3 // 8
    const val FLAG_WARN = 1 shl 2 // 4
    const val FLAG_ERROR = 1 shl 1 // 2
    const val FLAG_CORE = 1 // 1
    const val FLAG_ALL = FLAG_VERBOSE or FLAG_DEBUG or FLAG_INFO or FLAG_WARN or FLAG_ERROR or FLAG_CORE // 63
    const val FLAG_NONE = 0 // 0

    // 当前启用的日志级别
    @JvmField
    var logFlags: Int = FLAG_ALL // 默认启用所有日志级别

    // 业务日志类型
    const val RATE_LIMIT_MS = 30 * 60 * 1000L
    const val KEY_RES_CODE: String = "ResCode"
    const val KEY_RES_STRING: String = "ResString"
    const val KEY_REQ_GET_P: String = "ReqGetP"
    const val KEY_RES_POST_P: String = "ResPostP"
    const val KEY_RES_POST: String = "ResPost"
    const val KEY_RES_GET: String = "ResGet"

    // 日志开关
    @JvmField
    val enabled = AtomicBoolean(true)
    /**
     * setEnabled writes this field and enabled together; the level methods in this object test
     * enabled.
     */
    @JvmField
    var enabledFlag = true

    // 标签缓存 (ConcurrentHashMap保证线程安全)
    @JvmField
    val tagCache = ConcurrentHashMap<String, String>()

    // 字符串构建器缓存 (ThreadLocal保证每个线程独立的StringBuilder)
    @JvmField
    val builderCache = object : ThreadLocal<StringBuilder>() {
        // Each thread reuses one builder, so joinMessages, errorWithTagAndThrowable and
        // errorWithThrowable reset its length before use and copy it to a String before returning.
        override fun initialValue(): StringBuilder = StringBuilder(256)
    }

    /**
     * 需要添加限流的日志类型集合
     */
    @JvmField
    val throttledEndpoints = setOf(
        "uout/other/get/faq/newMessageNumber",
        "uout/other/upload/faq/messagesLogger"
    )

    /**
     * Keys are "endpoint|type"; values are the last time in ms that allowRecord returned true for
     * that key.
     */
    @JvmField
    val lastSentTimes = ConcurrentHashMap<String, Long>()

    /**
     * RATE_LIMIT_MS is 1,800,000 ms. For a throttled endpoint, the first call sees lastSent 0, so
     * it passes and stores now. A call 10 minutes later sees 600,000, which is not over the limit,
     * so it returns false and stores nothing. The window therefore counts from the last allowed
     * call. Other endpoints always pass, but their time is still stored.
     */
    fun allowRecord(endpoint: String, type: String = "default"): Boolean {
        val now = System.currentTimeMillis()
        val key = "$endpoint|$type"

        // Map.getOrDefault needs API 24 on Android, so older devices use get with a 0 fallback.
        val lastSent = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            lastSentTimes.getOrDefault(key, 0L)
        } else {
            lastSentTimes[key] ?: 0L
        }

        // Substring match, so a full URL that contains one of the listed paths is throttled too.
        return if (throttledEndpoints.any { endpoint.contains(it) }) {
            if (now - lastSent > RATE_LIMIT_MS) {
                lastSentTimes[key] = now
                true
            } else {
                false
            }
        } else {
            lastSentTimes[key] = now
            true
        }
    }

    /**
     * 排除的接口列表
     */
    @JvmField
    val excludedEndpoints = setOf(
        "uout/info/get/switchInfo/v2",
        "uout/appExt/getAppExtInfo",
        "uout/info/get/agreement"

    )

    /**
     * 静默的接口列表
     */
    @JvmField
    val silentEndpoints = setOf(
        "uout/info/get/switchInfo/v2",
        "uout/appExt/getAppExtInfo"

    )

    /**
     * Both silent paths are also in excludedEndpoints, so isNotExcludedEndpoint is false for them.
     * The agreement path is excluded but not silent.
     */
    fun isSilentEndpoint(endpoint: String): Boolean {
        return silentEndpoints.any { endpoint.contains(it) }
    }

    fun isNotExcludedEndpoint(endpoint: String): Boolean {
        return !excludedEndpoints.any { endpoint.contains(it) }
    }

    /**
     * Debug级别日志
     *
     * @param msg 日志消息
     */
    @JvmStatic
    fun debug(msg: String?) {
        // This writes only when the switch is on, the DEBUG bit is set and PlatInfo.isDebug
        // returns true. A null or empty msg is dropped.
        if (enabled.get() && (logFlags and FLAG_DEBUG) > 0 && PlatInfo.isDebug && !msg.isNullOrEmpty()) {
            Log.d(TAG, msg)
            LogFileUtils.appendLog(msg)
            LogFileUtils.flushLog()
        }
    }

    /**
     * Debug级别日志（带自定义标签）
     *
     * @param tag 标签
     * @param msg 日志消息
     */
    @JvmStatic
    fun debugWithTag(tag: String, msg: String?) {
        // prefixTag runs only after the gate passes, so disabled calls add nothing to tagCache.
        if (enabled.get() && (logFlags and FLAG_DEBUG) > 0 && PlatInfo.isDebug) {
            val fullTag: String? = prefixTag(tag)
            if (!msg.isNullOrEmpty()) {
                Log.d(fullTag, msg)
                LogFileUtils.appendLog("$fullTag $msg")
                LogFileUtils.flushLog()
            }
        }
    }

    /**
     * Debug级别日志（多消息参数）
     *
     * @param msgs 多个日志消息
     */
    @JvmStatic
    fun debugAll(vararg msgs: String?) {
        // There is no empty check here. Null entries are dropped by joinMessages, so all-null
        // arguments still write an empty line.
        if (enabled.get() && (logFlags and FLAG_DEBUG) > 0 && PlatInfo.isDebug) {
            val combinedMsg = joinMessages(msgs)
            Log.d(TAG, combinedMsg)
            LogFileUtils.appendLog(combinedMsg)
            LogFileUtils.flushLog()
        }
    }

    /**
     * Error级别日志
     *
     * @param msg 日志消息
     */
    @JvmStatic
    fun error(msg: String?) {
        // Needs only the ERROR bit; unlike debug, there is no PlatInfo.isDebug check.
        if (enabled.get() && (logFlags and FLAG_ERROR) > 0 && !msg.isNullOrEmpty()) {
            Log.e(TAG, msg)
            LogFileUtils.appendLog(msg)
            LogFileUtils.flushLog()
        }
    }

    /**
     * Error级别日志（带自定义标签）
     *
     * @param tag 标签
     * @param msg 日志消息
     */
    @JvmStatic
    fun errorWithTag(tag: String, msg: String?) {
        // Like error(), this checks enabled and logFlags. A null or empty msg also stops
        // the write.
        val fullTag: String? = prefixTag(tag)
        if (enabled.get() && (logFlags and FLAG_ERROR) > 0 && !msg.isNullOrEmpty()) {
            Log.e(fullTag, msg)
            LogFileUtils.appendLog("$fullTag $msg")
            LogFileUtils.flushLog()
        }
    }

    /**
     * Error级别日志（带异常参数）
     *
     * @param tag   标签
     * @param msg   错误消息
     * @param error 异常对象
     */
    @JvmStatic
    fun errorWithTagAndThrowable(tag: String, msg: String?, error: Throwable?) {
        // The tag is prefixed and cached before the gate, so it is cached even when nothing is
        // written.
        val fullTag: String? = prefixTag(tag)
        if (enabled.get() && (logFlags and FLAG_ERROR) > 0 && !msg.isNullOrEmpty()) {
            // Logcat receives the full stack trace, while the file line keeps only "fullTag msg
            // Exception: message". A null error or a null message is written as "null" by
            // StringBuilder.append.
            Log.e(fullTag, msg, error)
            val builder = builderCache.get()?.apply {
                setLength(0)
                append(fullTag)
                append(" ")
                append(msg)
                append(" Exception: ")
                append(error?.message)
            }

            LogFileUtils.appendLog(builder?.toString())
            LogFileUtils.flushLog()
        }
    }

    /**
     * Error级别日志（仅异常参数）
     *
     * @param msg   错误消息
     * @param error 异常对象
     */
    @JvmStatic
    fun errorWithThrowable(msg: String?, error: Throwable?) {
        if (enabled.get() && (logFlags and FLAG_ERROR) > 0 && !msg.isNullOrEmpty()) {
            Log.e(TAG, msg, error)
            val builder = builderCache.get()
            builder.setLength(0)
            builder.append(msg)
            // Here the " Exception: " suffix is added only when error is non-null.
            error?.let { builder.append(" Exception: ").append(it.message) }

            LogFileUtils.appendLog(builder.toString())
            LogFileUtils.flushLog()
        }
    }

    /**
     * Error级别日志（多消息参数）
     *
     * @param msgs 多个错误消息
     */
    @JvmStatic
    fun errorAll(vararg msgs: String?) {
        // As with the other *All methods, no empty check is made on the joined text.
        if (enabled.get() && (logFlags and FLAG_ERROR) > 0) {
            val combinedMsg = joinMessages(msgs)
            Log.e(TAG, combinedMsg)
            LogFileUtils.appendLog(combinedMsg)
            LogFileUtils.flushLog()
        }
    }

    /**
     * Info级别日志
     *
     * @param msg 日志消息
     */
    @JvmStatic
    fun info(msg: String?) {
        if (enabled.get() && (logFlags and FLAG_INFO) > 0 && !msg.isNullOrEmpty()) {
            Log.i(TAG, msg)
            LogFileUtils.appendLog(msg)
            LogFileUtils.flushLog()
        }
    }

    /**
     * Info级别日志（带自定义标签）
     *
     * @param tag 标签
     * @param msg 日志消息
     */
    @JvmStatic
    fun infoWithTag(tag: String, msg: String?) {
        if (enabled.get() && (logFlags and FLAG_INFO) > 0) {
            val fullTag: String? = prefixTag(tag)
            if (!msg.isNullOrEmpty()) {
                Log.i(fullTag, msg)
                LogFileUtils.appendLog("$fullTag $msg")
                LogFileUtils.flushLog()
            }
        }
    }

    /**
     * Info级别日志
     *
     * @param msg       日志消息
     * @param isFlowLog 为true时只写入日志文件，不调用flush
     */
    @JvmStatic
    fun infoWithFlag(msg: String?, isFlowLog: Boolean) {
        if (enabled.get() && (logFlags and FLAG_INFO) > 0 && !msg.isNullOrEmpty()) {
            Log.i(TAG, msg)
            // Flow logs skip flushLog; every other writer in this object flushes after appending.
            if (isFlowLog) {
                LogFileUtils.appendLog(msg)
            } else {
                LogFileUtils.appendLog(msg)
                LogFileUtils.flushLog()
            }
        }
    }

    /**
     * Info级别日志（多消息参数）
     *
     * @param msgs 多个日志消息
     */
    @JvmStatic
    fun infoAll(vararg msgs: String?) {
        if (enabled.get() && (logFlags and FLAG_INFO) > 0) {
            val combinedMsg = joinMessages(msgs)
            Log.i(TAG, combinedMsg)
            LogFileUtils.appendLog(combinedMsg)
            LogFileUtils.flushLog()
        }
    }

    /**
     * 设置日志级别
     *
     * @param flags 日志标志位，可组合使用
     */
    @JvmStatic
    fun setLogFlags(flags: Int) {
        // Values outside 0..63 such as 64 or -1 are ignored silently, so logFlags keeps its old
        // value; any combination inside the range is accepted.
        if (flags in FLAG_NONE..FLAG_ALL) {
            logFlags = flags
        }
    }

    /**
     * 设置日志级别（通过字符串）
     *
     * @param level 日志级别字符串
     */
    @JvmStatic
    fun setLogLevelFromString(level: String) {
        try {
            // The text is parsed as a decimal bitmask: "24" enables INFO and DEBUG (8 + 16), while
            // "debug" throws and is reported.
            val flags = level.toInt()
            setLogFlags(flags)
        } catch (e: NumberFormatException) {
            // prefixTag adds TAG again here, so the tag reads "[CALVERO] [CALVERO] ".
            errorWithTag(TAG, "Invalid log level format: $level")
        }
    }

    /**
     * Verbose级别日志
     *
     * @param msg 日志消息
     */
    @JvmStatic
    fun verbose(msg: String?) {
        // Needs the VERBOSE bit (32), which only FLAG_ALL or an explicit mask turns on.
        if (enabled.get() && (logFlags and FLAG_VERBOSE) > 0 && !msg.isNullOrEmpty()) {
            Log.v(TAG, msg)
            LogFileUtils.appendLog(msg)
            LogFileUtils.flushLog()
        }
    }

    /**
     * Verbose级别日志（多消息参数）
     *
     * @param msgs 多个日志消息
     */
    @JvmStatic
    fun verboseAll(vararg msgs: String?) {
        if (enabled.get() && (logFlags and FLAG_VERBOSE) > 0) {
            val combinedMsg = joinMessages(msgs)
            Log.v(TAG, combinedMsg)
            LogFileUtils.appendLog(combinedMsg)
            LogFileUtils.flushLog()
        }
    }

    /**
     * Warning级别日志
     *
     * @param msg 日志消息
     */
    @JvmStatic
    fun warn(msg: String?) {
        if (enabled.get() && (logFlags and FLAG_WARN) > 0 && !msg.isNullOrEmpty()) {
            Log.w(TAG, msg)
            LogFileUtils.appendLog(msg)
            LogFileUtils.flushLog()
        }
    }

    /**
     * Warning级别日志（带自定义标签）
     *
     * @param tag 标签
     * @param msg 日志消息
     */
    @JvmStatic
    fun warnWithTag(tag: String, msg: String?) {
        // As in errorWithTag, the tag is prefixed and cached before the gate is checked.
        val fullTag: String? = prefixTag(tag)
        if (enabled.get() && (logFlags and FLAG_WARN) > 0 && !msg.isNullOrEmpty()) {
            Log.w(fullTag, msg)
            LogFileUtils.appendLog("$fullTag $msg")
            LogFileUtils.flushLog()
        }
    }

    /**
     * Warning级别日志（多消息参数）
     *
     * @param msgs 多个日志消息
     */
    @JvmStatic
    fun warnAll(vararg msgs: String?) {
        if (enabled.get() && (logFlags and FLAG_WARN) > 0) {
            val combinedMsg = joinMessages(msgs)
            Log.w(TAG, combinedMsg)
            LogFileUtils.appendLog(combinedMsg)
            LogFileUtils.flushLog()
        }
    }

    /**
     * 多消息参数连接
     *
     * @param msgs 多条消息
     * @return 连接后的消息
     */
    fun joinMessages(msgs: Array<out String?>): String {
        // Each non-null message is followed by two spaces, the last one included: ("a", null, "b")
        // gives "a  b  ". An empty or all-null array gives "".
        val builder = builderCache.get()
        builder?.setLength(0)
        for (msg in msgs) {
            msg?.let { builder?.append("$it  ") }
        }
        return builder?.toString() ?: ""
    }

    /**
     * 日志添加库标签前缀
     *
     * @param tag 输入的标签字符串
     * @return 添加了库前缀的最终标签
     */
    fun prefixTag(tag: String): String {
        // 使用缓存避免重复字符串操作
        return tagCache.getOrPut(tag) { "$TAG$tag" }
    }

    /**
     * 设置日志开关
     *
     * @param enabled true-开启日志,false-关闭日志
     */
    fun setEnabled(enabled: Boolean) {
        // Both are set so that readers of either one see the same state.
        this.enabledFlag = enabled
        this.enabled.set(enabled)
    }

    // Call shapes used by callers that imported the logger as Logger / LOG / common.d.n.
    @JvmStatic
    fun info(vararg msgs: String?) = infoAll(*msgs)

    @JvmStatic
    fun info(msg: String?, isFlowLog: Boolean) = infoWithFlag(msg, isFlowLog)

    @JvmStatic
    fun error(vararg msgs: String?) = errorAll(*msgs)

    /**
     * A call with a String and a Throwable resolves to this overload rather than the vararg one,
     * so the throwable reaches logcat.
     */
    @JvmStatic
    fun error(msg: String?, error: Throwable?) = errorWithThrowable(msg, error)

    @JvmStatic
    fun error(tag: String, msg: String?, error: Throwable?) = errorWithTagAndThrowable(tag, msg, error)

    @JvmStatic
    fun warn(vararg msgs: String?) = warnAll(*msgs)

    @JvmStatic
    fun debug(vararg msgs: String?) = debugAll(*msgs)

    /**
     * errorDetail, errorWithCause and severe all behave as errorAll: same ERROR bit, same joined
     * format.
     */
    @JvmStatic
    fun errorDetail(vararg msgs: String?) = errorAll(*msgs)

    @JvmStatic
    fun errorWithCause(vararg msgs: String?) = errorAll(*msgs)

    @JvmStatic
    fun severe(vararg msgs: String?) = errorAll(*msgs)

    /**
     * The tag becomes the first joined message, not a logcat tag. Each argument is turned into
     * text with toString, and null arguments stay null and are skipped.
     */
    @JvmStatic
    fun infoArgs(tag: String, vararg args: Any?) = infoAll(tag, *args.map { it?.toString() }.toTypedArray())

    /**
     * Same rate limit and key as allowRecord.
     */
    @JvmStatic
    fun shouldLog(endpoint: String, type: String) = allowRecord(endpoint, type)

    /** Flow-log marker (e.g. "succ|", "lc|"), written like infoWithFlag(msg, true). */
    @JvmStatic
    fun log(msg: String?) = infoWithFlag(msg, true)

    /**
     * Kotlin string concatenation turns a null value into "null", so ("lc|", null) writes
     * "lc|null"; it is written without a flush.
     */
    @JvmStatic
    fun logValue(prefix: String, value: String?) = infoWithFlag(prefix + value, true)

    /**
     * Alias that writes at the VERBOSE level.
     */
    @JvmStatic
    fun trace(msg: String?) = verbose(msg)
}
