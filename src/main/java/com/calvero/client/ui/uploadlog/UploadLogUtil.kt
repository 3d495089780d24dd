package com.calvero.client.ui.uploadlog

import android.content.Context
import android.text.TextUtils
import com.calvero.client.api.callback.GenericCallBack
import com.calvero.client.api.utils.LogUtil
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.core.entity.NotifiedLogEvent
import com.calvero.common.cache.FileUtil
import com.calvero.common.utils.LogFileUtils
import com.calvero.common.utils.NtLog
import java.io.File
import java.util.Date

object UploadLogUtil {

    private const val TAG = "[UploadLogUtil]"

    /**
     * 86,400,000 ms. getSdkLogFiles uses it as the age limit, and uploadLogByTime uses it as the
     * default span before the end time.
     */
    private const val ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L
    /**
     * These bound how many prefix-matched CP files getUploadFiles takes. Both stay 0 until
     * setUploadParam is called, and at 0 the first branch there always matches and appends
     * nothing.
     */
    private var maxLogCount = 0
    private var minLogCount = 0
    /**
     * These are the values of NotifiedLogEvent.count that getEventUploadMap dispatches on. Any
     * other count makes it return null.
     */
    private const val TYPE_LOG = 1
    private const val TYPE_CP = 2
    var enableUpload = false

    /**
     * This is the file-name prefix for CP logs, assigned only by setUploadParam. getPrefixFiles,
     * getFilesByLogPath and getUploadFiles all filter the log directory by it.
     */
    private var logPrefix = ""

    /**
     * Copies the first size entries of data into filesData, keeping their order. take clamps a
     * size above data.size to the whole list, but a negative size makes take throw.
     */
    private fun appendFiles(
        filesData: MutableList<File>,
        data: List<File>,
        size: Int
    ) {
        data.take(size).forEach { f ->
            LogUtil.d(TAG, "upload cp file name = ", f.name)
            filesData.add(f)
        }
    }

    /**
     * Returns the prefix-matched CP logs, sorted by modification time. It returns an empty list
     * when the directory array is null or the sort yields null or nothing.
     */
    private fun getPrefixFiles(context: Context): List<File> {
        val files = FileUtil.getLogFileArray(context) ?: return mutableListOf()
        val sorted = FileUtil.sortFileListByModified(
            FileUtil.filterLogFiles(logPrefix, files.filterNotNull().toTypedArray())
        )
        if (sorted.isNullOrEmpty()) {
            return mutableListOf()
        }
        return sorted
    }

    /**
     * Picks CP files for an event: the directory is filtered by logPrefix, then
     * getLogFileByNotifiedEvent applies the event's count or time window.
     */
    private fun getFilesByLogPath(context: Context, event: NotifiedLogEvent): List<File> {
        val files = FileUtil.getLogFileArray(context)
        if (files.isNullOrEmpty()) {
            NtLog.warn(TAG, "getFilesByLogPath no logs.")
            return mutableListOf()
        }
        return getLogFileByNotifiedEvent(
            event,
            FileUtil.filterLogFiles(logPrefix, files.filterNotNull().toTypedArray())
        )
    }

    /**
     * Files are sorted first, so both "first N" and the early stop in filterByModifiedTime act on
     * that order. retries takes priority over the time window.
     */
    private fun getLogFileByNotifiedEvent(
        event: NotifiedLogEvent,
        files: List<File>
    ): List<File> {
        if (files.isEmpty()) {
            NtLog.warn(TAG, "getLogFileByNotifiedEvent no logs.")
            return mutableListOf()
        }
        val sortedLogs = FileUtil.sortFileListByModified(files)

        if (sortedLogs.isNullOrEmpty()) {
            return mutableListOf()
        }
        val newList = mutableListOf<File>()
        val count = event.retries
        NtLog.info("event no $count", "file size:${sortedLogs.size}")
        when {
            // For example, retries 3 with 2 sorted files gives size 2, so both files are taken.
            count > 0 -> {
                val size = count.coerceAtMost(sortedLogs.size)
                appendFiles(newList, sortedLogs, size)
            }

            // Both bounds must be positive. If either is 0 and retries is 0, nothing is selected.
            event.lastTime > 0 && event.firstTime > 0 -> {
                return filterByModifiedTime(event.firstTime, event.lastTime, sortedLogs)
            }
        }
        // This is empty when neither branch matched, and callers treat that as "no logs".
        return newList
    }

    /**
     * Keeps files whose lastModified lies in the inclusive range [startTime, endTime]. Scanning
     * stops at the first file older than startTime, so the result is correct only if files come
     * newest first; a null list gives an empty result.
     */
    private fun filterByModifiedTime(
        startTime: Long,
        endTime: Long,
        files: List<File>?
    ): List<File> {
        val newList = mutableListOf<File>()
        if (files == null) {
            return newList
        }
        val originalLog = files
        val size = originalLog.size
        NtLog.info(TAG, "originalLog size:$size")
        for (i in 0 until size) {
            val f = originalLog[i]
            val lastModified = f.lastModified()
            NtLog.info(TAG, "modified time i:i  $lastModified")
            // Files newer than endTime are skipped without stopping, because older in-range files
            // may follow them.
            if (lastModified in startTime..endTime) {
                newList.add(f)
            }
            // 文件按修改时间排序，早于开始时间即可停止
            if (lastModified < startTime) {
                NtLog.warn(TAG, "break")
                break
            }
        }
        return newList
    }

    /**
     * Keeps only the files whose names start with prefix.
     */
    private fun filterByPrefix(prefix: String, files: List<File>): List<File> {
        val newList = mutableListOf<File>()
        if (files.isEmpty()) {
            return newList
        }

        // An empty prefix returns the input list itself rather than a copy.
        if (prefix.isEmpty()) {
            return files
        }

        val filterList = mutableListOf<File>()
        files.forEach { file ->
            if (file.name.startsWith(prefix)) {
                filterList.add(file)
            }
        }
        return filterList
    }

    /**
     * 根据通知事件获取 SDK 日志文件列表.
     *
     * @param context 上下文.
     * @param event 通知事件.
     * @return 文件列表.
     */
    private fun getEventLogFiles(context: Context, event: NotifiedLogEvent): List<File> {
        // These are SDK logs, not CP logs; they go through the same count or time selection as CP
        // files.
        val originalLog = LogFileUtils.getSdkLogFiles(context)
        if (originalLog != null) {
            val files = getLogFileByNotifiedEvent(event, originalLog)
            if (files != null) {
                return files
            }
        }
        return mutableListOf()
    }

    /**
     * 日志上传处理.
     *
     * @param context 上下文.
     * @param files 日志文件列表.
     * @param sdkLogFiles sdk 运行错误日志文件列表.
     */
    private fun doUpload(
        context: Context,
        questionId: String,
        questionMessagesId: String,
        files: List<File>,
        sdkLogFiles: List<File>
    ) {
        // When both lists are empty, the uploading flag is cleared here and nothing is sent.
        if (files.isEmpty() && sdkLogFiles.isEmpty()) {
            LogFileUtils.uploading = false
            NtLog.warn(TAG, "There is no log to upload.")
            return
        }
        NtLog.info(TAG, "start to upload log by CS")
        val params = buildUploadMap(files, sdkLogFiles)

        val uploadModel = UploadFileModel()
        // The flag is set before the upload call, so uploadLog and uploadLogByTime return early
        // while it stays true. Within this object it is cleared only on the empty paths here and
        // in checkNoLogsToUpload.
        LogFileUtils.uploading = true
        uploadModel.uploadFaqLogFiles(context, questionId, questionMessagesId, params)

    }

    /**
     * Key "0" carries the CP files and key "1" the SDK files. getEventUploadMap uses the same
     * keys.
     */
    fun buildUploadMap(uploadFiles: List<File>,
                       sdkLogFiles: List<File>): MutableMap<String, List<File>> {
        val params = mutableMapOf<String, List<File>>()
        params.put("0", uploadFiles)
        params.put("1", sdkLogFiles)
        return params
    }


    /**
     * 获取 CP 日志文件列表.
     *
     * 上传文件规则为:
     * 若前缀匹配的日志个数不小于最大数，则上传最大数个;
     * 若日志个数不小于最小数，则全部上传;
     * 否则全部上传，并从 PlatInfo 的 LogPrefix（默认 "log"）对应的日志中补足到最小数.
     */
    fun getUploadFiles(context: Context): List<File> {

        // Worked cases with max 5 and min 2: 7 matched files give the first 5; 3 give all 3; 1
        // gives that file plus up to 1 file drawn from the default-prefix set.
        val filesData = mutableListOf<File>()
        val allFiles = FileUtil.getLogFileArray(context) ?: return filesData
        val files = FileUtil.filterLogFiles(logPrefix, allFiles.filterNotNull().toTypedArray())
        if (files.isEmpty()) {
            return filesData
        }
        val logFiles = FileUtil.sortFileListByModified(files)
        val logsByPrefix = logFiles?.size
        LogUtil.i(TAG, "getUploadFiles  logsByPrefix = $logsByPrefix")
        if (logsByPrefix != null && logFiles != null) {
            when {
                // This branch is checked first, so when min exceeds max a count of max or more
                // still takes only max files.
                logsByPrefix >= maxLogCount -> {
                    LogUtil.i(TAG, "upload file by n > MAX_LOG_COUNT")
                    appendFiles(filesData, logFiles, maxLogCount)
                }

                // A count from min up to just below max is taken whole.
                logsByPrefix > 0 && logsByPrefix >= minLogCount -> {
                    LogUtil.i(TAG, "upload file min < n < max by size $logsByPrefix")
                    appendFiles(
                        filesData,
                        logFiles,
                        logsByPrefix
                    )
                }

                else -> {
                    if (logsByPrefix > 0) {
                        LogUtil.i(TAG, "upload file n<min by size $logsByPrefix")
                        appendFiles(filesData, logFiles, logsByPrefix)
                    }
                    // This is the shortfall to reach min. For example, min 2 with 1 file gives 1
                    // more to find.
                    val nextSize = minLogCount - logsByPrefix
                    if (nextSize > 0) {
                        LogUtil.i(TAG, "upload file min-n>0 by size $nextSize")
                        // The default prefix comes from PlatInfo's "LogPrefix" value and falls
                        // back to "log" when that value is empty.
                        val defaultPrefix = PlatInfo.getValue("LogPrefix")
                        val prefix = if (TextUtils.isEmpty(defaultPrefix)) {
                            "log"
                        } else {
                            defaultPrefix
                        }
                        val otherFiles = FileUtil.filterLogFiles(prefix, allFiles.filterNotNull().toTypedArray())
                        // Of the default-prefix files, only those whose names also start with
                        // logPrefix are kept. When logPrefix is empty, all of them are kept.
                        val otherLog = filterByPrefix(logPrefix, otherFiles)
                        if (otherLog.isEmpty()) {
                            return filesData
                        }
                        val next = FileUtil.sortFileListByModified(otherLog)
                        if (next.isNullOrEmpty()) {
                            return filesData
                        }
                        // The supplement is capped by how many such files exist, so the result can
                        // still hold fewer than min files.
                        val nextValue = nextSize.coerceAtMost(next.size)
                        appendFiles(
                            filesData,
                            next,
                            nextValue
                        )
                    }
                }
            }
        }
        return filesData
    }


    /**
     * 获取遇到的异常相关的日志列表.
     *
     * @param context 上下文.
     * @param logEvent event的logEvent对象
     */
    fun getEventUploadMap(context: Context, logEvent: NotifiedLogEvent): Map<String, List<File>>? {
        // The count field selects the source: 1 reads CP logs through getFilesByLogPath, and 2
        // reads SDK logs through getEventLogFiles.
        val eventLog = when (logEvent.count) {
            TYPE_LOG -> {
                getFilesByLogPath(context, logEvent)
            }

            TYPE_CP -> {
                getEventLogFiles(context, logEvent)
            }

            else -> {
                return null
            }
        }
        // An empty selection returns null, just as an unknown count does, so callers cannot tell
        // the two apart.
        if (eventLog.isEmpty()) {
            return null
        }
        eventLog.let {
            NtLog.info(TAG, "cp event file size ${eventLog.size}")
            val map = mutableMapOf<String, List<File>>()
            // The key follows buildUploadMap's layout: "0" for CP logs and "1" for SDK logs.
            val key = if (logEvent.count == TYPE_LOG) "0" else "1"
            map.put(key, eventLog)
            return map
        }
    }

    /**
     * 获取最近一天内的 SDK 日志文件列表.
     */
    fun getSdkLogFiles(context: Context): List<File> {
        val filesData = mutableListOf<File>()
        val logFiles = LogFileUtils.getSdkLogFiles(context)
        val sortedFiles = FileUtil.sortFileListByModified(logFiles)
        val currentTime = Date().time
        if (!sortedFiles.isNullOrEmpty()) {
            for (i in sortedFiles.indices) {
                // The loop stops at the first file more than one day old. For example, a file
                // modified 25 hours ago ends the loop, so files after it are skipped even if they
                // are newer.
                if (currentTime - sortedFiles[i].lastModified() > ONE_DAY_MILLIS) {
                    break
                } else {
                    filesData.add(sortedFiles[i])
                    LogUtil.d(TAG, "upload sdk file name = ", sortedFiles[i].name)
                }
            }
        }
        return filesData
    }

    /**
     * 判断是否没有可上传的日志，若没有则回调并终止上传.
     */
    fun checkNoLogsToUpload(
        back: GenericCallBack?,
        files: List<File>?,
        sdkLogFiles: List<File>?
    ): Boolean {
        // A null list and an empty list both count as empty. Returning true tells the caller to
        // stop, after the callback has run.
        if ((files == null || files.isEmpty()) && (sdkLogFiles == null || sdkLogFiles.isEmpty())) {
            LogFileUtils.uploading = false
            NtLog.warn(TAG, "There is no log to upload.")
            // The callback receives code 3004, an empty message and null data.
            back?.onGenericCallBack(3004, "", null)
            return true
        }
        return false
    }


    /**
     * 设置上传文件的前缀和最大最小文件数.
     *
     * @param prefix 文件前缀
     * @param maxCount 最大文件数
     * @param minCount 最小文件数
     */
    fun setUploadParam(
        prefix: String,
        maxCount: Int = 5,
        minCount: Int = 2
    ) {
        NtLog.info(
            TAG, "setUploadParam prefix:$prefix maxCount:$maxCount minCount:$minCount"
        )
        // The values are not validated, and they apply to every later getUploadFiles call. A
        // negative maxCount would make take throw.
        this.logPrefix = prefix
        this.maxLogCount = maxCount
        this.minLogCount = minCount
    }


    /**
     * Runs the count-based selection: CP files via getUploadFiles and SDK files from the last day.
     * Nothing starts while an upload is already flagged.
     */
    fun uploadLog(
        context: Context,
        questionId: String,
        questionMessagesId: String
    ) {
        // Reading and setting the flag are separate steps, so this check only guards against calls
        // made after doUpload has set it.
        if (LogFileUtils.uploading) {
            LogUtil.i(TAG, "log is uploading.")
            return
        }
        val files = getUploadFiles(context)
        val sdkLogFiles = getSdkLogFiles(context)
        return doUpload(context, questionId, questionMessagesId, files, sdkLogFiles)
    }

    fun uploadLogByTime(
        context: Context,
        questionId: String,
        questionMessagesId: String,
        startTime: String?,
        endTime: String?
    ) {
        if (LogFileUtils.uploading) {
            LogUtil.i(TAG, "log is uploading.")
            return
        }
        val current = System.currentTimeMillis()
        // Both times are epoch milliseconds in decimal text, and a non-numeric string makes toLong
        // throw. For example, end "1000000000" with no start gives start 913,600,000.
        val endTimeMs: Long = if (!endTime.isNullOrEmpty()) {
            endTime.toLong()
        } else {
            current
        }

        val startTimeMs = if (!startTime.isNullOrEmpty()) {
            startTime.toLong()
        } else {
            endTimeMs - ONE_DAY_MILLIS
        }

        // A reversed range returns without touching the uploading flag and without starting an
        // upload.
        if (startTimeMs > endTimeMs) {
            NtLog.info(TAG, "time is wrong.")
            return
        }
        // getPrefixFiles returns the files already sorted, which filterByModifiedTime relies on to
        // stop early.
        val allCpLog = getPrefixFiles(context)

        val selectCpLog = filterByModifiedTime(startTimeMs, endTimeMs, allCpLog)

        val allSdkLog = LogFileUtils.getSdkLogFiles(context)
        // The SDK files are sorted here because filterByModifiedTime stops at the first file older
        // than the start time.
        val sortDkFiles = FileUtil.sortFileListByModified(allSdkLog)

        val sdkLogFiles = filterByModifiedTime(startTimeMs, endTimeMs, sortDkFiles)

        return doUpload(context, questionId, questionMessagesId, selectCpLog, sdkLogFiles)
    }
}
