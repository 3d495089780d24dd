/*
 * Collects report text in three per-thread buffers (main, detail and timed) and appends each
 * buffer's content to one report file on a background pool. Callers append lines, may put a
 * timestamp in front with appendTimestamp, then flush. Flushing hands the text to writeReportAsync
 * and clears only the calling thread's buffer. init must run first so that reportFilePath is set.
 * While a write is in progress, NetToolManager's writing flag is raised, and ReportJsonUtil checks
 * that flag.
 */
package com.calvero.client.nettool.util

import android.content.Context
import com.calvero.client.nettool.NetToolManager
import com.calvero.common.cache.FileUtil
import com.calvero.common.utils.NtsLogger
import com.calvero.common.utils.StorageUtils
import com.calvero.common.utils.ThreadPoolUtil
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object ReportFileUtil {

    const val TAG = "[ReportFileUtil]"

    /**
     * hasReports, deleteReportFiles and UploadModel list files by this name, but reportFilePath is
     * computed from it only once, in init, so changing it later does not move the file being
     * written.
     */
    var reportDir = "report"
    const val FILE_NAME = "net_report.txt"

    /**
     * This is read from the system property on every access, so each appended line ends with the
     * platform's separator.
     */
    val lineSeparator: String get() = System.getProperty("line.separator")

    val currentTime:Long get() = System.currentTimeMillis()

    /**
     * Every write appends to this single path, and init sets it.
     */
    var reportFilePath: String = ""

    /**
     * 线程变量共享
     */
    private val mainBuffer = ThreadLocal<StringBuilder>()
    /**
     * Each thread sees only its own builder, so text appended on one thread is written only when a
     * flush runs on that same thread.
     */
    private val detailBuffer = ThreadLocal<StringBuilder>()
    private val timedBuffer = ThreadLocal<StringBuilder>()


    /**
     * 数据报告时间格式化
     */
    private var dateFormat: SimpleDateFormat? = null

    var isReporting = false

    /**
     * 删除报告文件
     */
    private fun deleteReportFiles(context: Context) {
        // When the listing is null, nothing is deleted.
        val files = FileUtil.listFiles(context, reportDir)
        files?.forEach { it.delete() }
    }

    /**
     * 追加信息详情
     */
    fun appendDetail(message: String?) {
        appendToBuffer(detailBuffer, message)
    }

    ///-----------------------------------------------init------------------------------------------

    /**
     * 删除报告文件
     */
    fun deleteReportsInBackground(context: Context) {
        // This returns before the deletion runs on the pool thread.
        ThreadPoolUtil.execute {
            deleteReportFiles(context)
        }
    }

    /**
     * 是否存在报告文件
     * @param context context
     */
    fun hasReports(context: Context):Boolean{
        val files = FileUtil.listFiles(context, reportDir)
        // The result is true only when the listing is non-null and has at least one entry.
        return !files.isNullOrEmpty()
    }

    /**
     * 初始化
     * @param context context
     */
    fun init(context: Context) {
        ThreadPoolUtil.getThreadPoolExecutor()
        SimpleDateFormat(
          "yyyyMMddHHmmss",
          Locale.CHINESE
        ).timeZone = TimeZone.getTimeZone("Asia/Shanghai")

        // getDirectory may return null, and in that case the report file goes directly under the
        // app's filesDir.
        val dir = StorageUtils.getDirectory(
          context,
          reportDir
        )
        reportFilePath = dir?.let { it.absolutePath + File.separator + FILE_NAME }
          ?: (context.filesDir.toString() + File.separator + FILE_NAME)
        // appendTimestamp uses this format, which gives millisecond precision in a fixed time
        // zone.
        dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINESE)
        dateFormat!!.timeZone = TimeZone.getTimeZone("Asia/Shanghai")
    }

    ///---------------------------------------------reportAppend-------------------------------------------

    /**
     * 追加报告数据
     */
    fun appendMessage(message: String?) {
        appendToBuffer(mainBuffer, message)
    }

    fun appendTimed(message: String?) {
        appendToBuffer(timedBuffer, message)
    }

    fun appendToBuffer(buffer: ThreadLocal<StringBuilder>, message: String?) {
        // The builder is created on the first append. A null message is written as the literal
        // text "null". Each message ends with a separator, so appendMessage("a") followed by
        // appendMessage(null) gives "a", separator, "null", separator.
        buffer.set((buffer.get()?:StringBuilder())
          .append(message ?: "null")
          .append(lineSeparator))
    }

    /**
     * 异步写入信息
     * @param content content
     * @param listener listener
     */
    fun writeReportAsync(content: String?, listener: WriteFinishListener?) {
        // This returns at once. Nothing here orders separate asynchronous writes against each
        // other.
        ThreadPoolUtil.execute {
            writeReport(content, listener)
        }
    }

    /**
     * 写入信息
     * @param content content
     * @param listener listener
     */
    private fun writeReport(content: String?, listener: WriteFinishListener?) {
        try {
            // The flag stays raised across both appends, so ReportJsonUtil's put methods skip
            // their edits until it is cleared.
            NetToolManager.setWriting(true)
            FileUtil.writeString(reportFilePath, content, true)
            FileUtil.writeString(reportFilePath, lineSeparator, true)
            NetToolManager.setWriting(false)
            listener?.onWriteFinish()
        } catch (e: Exception) {
            NtsLogger.errorAll(TAG, "writeLogInfo Exception ", e.localizedMessage)
            NetToolManager.setWriting(false)
            listener?.onWriteFinish()
        }
    }

    ///---------------------------------------------flushAppend------------------------------------

    /**
     * 追加报告头
     */
    fun appendTimestamp(buffer: ThreadLocal<StringBuilder>) {
        // No separator is added here. The timestamp and two spaces come before whatever is
        // appended next: appendTimedTimestamp() then appendTimed("x") gives "<time>  x" followed
        // by a separator.
        val currentBuffer = buffer.get() ?: StringBuilder()
        if (dateFormat == null) {
            dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINESE)
            dateFormat!!.timeZone = TimeZone.getTimeZone("Asia/Shanghai")
        }
        // SimpleDateFormat keeps mutable state, so formatting is done while holding this object's
        // lock.
        buffer.set(currentBuffer.append(synchronized(this) { dateFormat?.format(Date()) }).append("  "))
    }

    fun appendTimedTimestamp() {
        appendTimestamp(timedBuffer)
    }

    /**
     * 写入缓存的报告数据
     */
    fun flushMessage() {
        flushBuffer(mainBuffer)
    }

    fun flushDetail() {
        flushBuffer(detailBuffer)
    }

    fun flushTimed() {
        flushBuffer(timedBuffer)
    }

    /**
     * An extra separator is added, so every flushed block ends with a blank line. The thread's
     * buffer is then removed so the next append starts a new builder. If this thread appended
     * nothing, the call does nothing.
     */
    fun flushBuffer(buffer: ThreadLocal<StringBuilder>) {
        val currentBuffer = buffer.get()
        if (currentBuffer != null) {
            writeReportAsync(
                currentBuffer.append(lineSeparator).toString(), null
            )
            buffer.remove()
        }
    }

}
