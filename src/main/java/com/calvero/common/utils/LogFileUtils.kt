/*
 * Buffers log text per thread and writes finished entries to a file on one background thread.
 * appendLog adds a timestamped fragment to the calling thread's StringBuilder. flushLog, which
 * markFailed and markSucceeded also call, ends the entry with a line separator, passes it to
 * writeLogAsync and clears the buffer. init must run first: it creates the executor, chooses
 * logFilePath and queues deletion of log files at least 14 days old. Until then writeLogAsync has
 * no executor and drops entries; it also drops them while uploading is true.
 */
package com.calvero.common.utils

import android.content.Context
import android.util.Log
import com.calvero.client.api.utils.LogUtil
import com.calvero.common.cache.FileUtil
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object LogFileUtils {
    private const val TAG = "[LogFileUtils]"

    // Log字符串前缀
    const val LOG_DIR_PREFIX: String = "LD|"
    const val LOG_CONFIG_PREFIX: String = "lcfg|"
    const val LOG_CLOSE_PREFIX: String = "lc|"
    const val LOG_APPEND_PREFIX: String = "la|"
    const val LOG_PREFIX: String = "L|"
    const val LOG_APPEND_ALL_PREFIX: String = "LA|"

    const val CPO_PREFIX: String = "CPO|"
    const val PROCESS_PREFIX: String = "P|" // 流程
    const val BEGIN_PREFIX: String = "b|" // 开始
    const val RESULT_PREFIX: String = "r|" // 返回结果
    const val PAUSE_PREFIX: String = "p|" // 暂停
    const val FAIL_PREFIX: String = "fail|" // 失败
    const val SUCCESS_PREFIX: String = "succ|" // 成功

    @JvmField
    var uploading: Boolean = false

    // 记录错误的前缀
    private const val ERROR_PREFIX: String = "e|"

    /**
     * A single worker runs all file writes and the expiry cleanup in submission order, so writes
     * queued here never run concurrently.
     */
    private const val CORE_POOL_SIZE = 1
    private const val MAX_POOL_SIZE = 1

    private const val KEEP_ALIVE_MS = 0L // 0 ms
    /**
     * When 100 tasks are already waiting, DiscardOldestPolicy drops the oldest queued task to
     * admit the new one, so a burst loses its earliest pending entries.
     */
    private const val QUEUE_CAPACITY = 100 // 队列容量

    private const val LOG_DIR_NAME = "calvero_logs"
    /**
     * 14 days in milliseconds: 14 * 24 * 60 * 60 * 1000 = 1,209,600,000.
     */
    private const val EXPIRE_MS =  14 * 24 * 60 * 60 * 1000L

    // 日志线程池
    private var executor: ThreadPoolExecutor? = null

    // 线程本地StringBuilder
    private val threadLocalBuilder = ThreadLocal<StringBuilder>()

    private var logFilePath: String = ""
    /**
     * SimpleDateFormat is not thread-safe, so appendLog formats inside a synchronized block on
     * this shared instance. The fixed time zone keeps timestamps independent of the device
     * setting.
     */
    private val logSimpleDateFormat: SimpleDateFormat by lazy {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINESE)
        format.timeZone = TimeZone.getTimeZone("Asia/Shanghai")
        format
    }

    @JvmStatic
    fun appendLog(log: String?) {
        if (log == null) {
            return
        }
        try {
            var sb = threadLocalBuilder.get()
            if (sb == null) {
                sb = StringBuilder()
                threadLocalBuilder.set(sb)
            }
            val format = getDateFormat()
            val time = synchronized(format) { format.format(Date()) }
            // No separator goes between fragments. For example, markFailed(true) builds "<time>
            // e|<time>  fail|" before flushLog adds the line break.
            sb.append(time)
                .append("  ")
                .append(log)
        } catch (e: Exception) {
            LogUtil.e(TAG, "appendLog error: " + e.message)
        }
    }

    private fun scheduleDeleteExpiredLogs(context: Context) {
        if (executor == null) {
            return
        }
        // Runs on the log thread ahead of any write queued after it.
        executor!!.execute {
            deleteExpiredLogs(context)
        }
    }

    private fun deleteExpiredLogs(context: Context) {
        // 删除过期日志
        try {
            val logFiles: List<File>? = getSdkLogFiles(context)
            if (logFiles == null) {
                return
            }

            val time = Date().time
            for (file in logFiles) {
                // Example: a file last modified 15 days ago is deleted, and one modified 13 days
                // ago is kept.
                if (time - file.lastModified() >= EXPIRE_MS) {
                    NtLog.error(TAG, "deleteLog: 删除过期日志文件 " + file.name)
                    file.delete()
                }
            }
        } catch (e: Exception) {
            LogUtil.e(TAG, "deleteExpiredLogs error: " + e.message)
        }
    }

    @JvmStatic
    fun getLineInfo(tag: String): String {
        try {
            val stack: Array<StackTraceElement> = Throwable().stackTrace
            val lineNum = stack[1].lineNumber
            return tag + ":" + lineNum + "#"
        } catch (e: Exception) {
            NtLog.error(TAG, "getLineInfo error: " + e.message)
            return tag + "#"
        }
    }

    private fun getDateFormat(): SimpleDateFormat {
        return logSimpleDateFormat
    }

    @JvmStatic
    fun getSdkLogFiles(context: Context): List<File>? {
        // Stays null if listing throws, and deleteExpiredLogs treats null as nothing to delete.
        var logFiles: List<File>? = null
        try {
            logFiles = FileUtil.listFiles(context, LOG_DIR_NAME)
        } catch (e: Exception) {
            LogUtil.e(TAG, "getSdkLogFiles error: " + e.message)
        }
        return logFiles
    }

    @JvmStatic
    fun init(context: Context) {
        initExecutor()

        // Runs after initExecutor so the cleanup below has an executor to use. A later init in a
        // different minute picks a new file name.
        setupLogFilePath(context)

        scheduleDeleteExpiredLogs(context)
    }

    private fun initExecutor() {
        if (executor == null) {
            executor = ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAX_POOL_SIZE,
                KEEP_ALIVE_MS,
                TimeUnit.MILLISECONDS,
                LinkedBlockingQueue<Runnable?>(QUEUE_CAPACITY), ThreadPoolExecutor.DiscardOldestPolicy()
            )
        }
    }

    private fun setupLogFilePath(context: Context) {
        try {
            // This minute-resolution stamp uses the default time zone, unlike the per-line
            // timestamps.
            val filename = "log_sdk_" + SimpleDateFormat("yyyyMMddHHmm")
                .format(Date().time) + "_4.1.11.txt"
            val logDir = StorageUtils.getDirectory(context, LOG_DIR_NAME)
            // Falls back to the app's files directory when no log directory is returned, and to a
            // fixed default name if building the path throws.
            logFilePath = if (logDir != null) {
                logDir.absolutePath + File.separator + filename
            } else {
                context.filesDir.toString() + File.separator + filename
            }
        } catch (e: Exception) {
            LogUtil.e(TAG, "setupLogFilePath failed: " + e.message)
            val defaultFilename = "sdk_log_default.txt"
            logFilePath = context.filesDir.toString() + File.separator + defaultFilename
        }
    }

    @JvmStatic
    fun markFailed(isErrorRecord: Boolean) {
        if (isErrorRecord) {
            appendLog(ERROR_PREFIX)
        }
        appendLog(FAIL_PREFIX)
        flushLog()
    }

    @JvmStatic
    fun markSucceeded() {
        appendLog(SUCCESS_PREFIX)
        flushLog()
    }

    @JvmStatic
    fun flushLog() {
        try {
            val sb = threadLocalBuilder.get()
            // Nothing is written if this thread appended nothing since its last flush.
            if (sb != null && sb.length > 0) {
                // 追加换行符
                sb.append(System.getProperty("line.separator"))
                // After the hand-off the buffer is removed, so the next appendLog on this thread
                // starts a fresh entry.
                val logEntry = sb.toString()
                // 使用线程池将日志写入文件
                writeLogAsync(logEntry)
                // 回收
                threadLocalBuilder.remove()
            }
        } catch (e: Exception) {
            LogUtil.e(TAG, "writeLog error: " + e.message)
        }
    }

    @JvmStatic
    fun writeLogAsync(logContent: String?) {
        if (logContent.isNullOrEmpty()) {
            return
        }

        // Entries that arrive during an upload are discarded, not deferred.
        if (uploading) {
            Log.w(TAG, "Log is uploading")
            return
        }

        if (executor != null) {
            executor!!.execute {
                writeLogToFile(logContent)
            }
        }
    }

    private fun writeLogToFile(logContent: String) {
        try {
            if (logFilePath.length > 0) {
                FileUtil.writeString(logFilePath, logContent, true)
            }
        } catch (e: Exception) {
            Log.e(TAG, "writeLogInfo Exception: " + e.message)
        }
    }
}
