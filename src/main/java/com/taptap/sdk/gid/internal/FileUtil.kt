/*
 * Reads, writes and deletes whole files by path, and decides whether the app may use shared
 * external storage; GidStorage relies on these for its gid file. Writes swallow IOException, while
 * reads let it reach the caller, so callers must catch read errors themselves.
 */
package com.taptap.sdk.gid.internal

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.Process
import com.taptap.sdk.gid.internal.util.TapOpenlogHelper
import com.taptap.sdk.kit.internal.TapLogger
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer

internal object FileUtil {

    /**
     * ## 文件的创造
     *
     * @param fileByte 文件中的字节流
     * @param filePath 文件的路径
     */
    fun createFile(fileByte: ByteArray?, filePath: String?) {
        val myFile = File(filePath)

        try {
            // The raw stream is opened outside use, but closing the wrapping BufferedOutputStream
            // at the end of use flushes the bytes and closes it as well; an existing file is
            // truncated, not appended to.
            val out = FileOutputStream(myFile)
            BufferedOutputStream(out).use { writer ->
                writer.write(fileByte)
            }

            //写入完成
        } catch (e: IOException) {
            // A failed write is only printed and not rethrown, so the caller gets no signal.
            e.printStackTrace()
        }
    }

    /**
     * ## 删除文件
     *
     * @param filePath 文件路径
     */
    fun deleteFile(filePath: String?): Boolean {
        val myFile = File(filePath)
        // Returns false both when nothing exists at the path and when delete itself fails.
        if (myFile.exists()) {
            return myFile.delete()
        }
        return false
    }

    /**
     * ## 对文件进行读取
     *
     * 返回文件的字节流
     *
     * @param filePath 文件路径
     * @return 文件的字节流
     */
    fun returnFileByte(filePath: String?): ByteArray {
        val folder = File(filePath)
        // An absent file makes FileInputStream throw FileNotFoundException, an IOException, which
        // GidStorage.getSDCardGid catches.
        FileInputStream(folder).use { instream ->
            val fileChannel = instream.channel
            // The buffer is sized from the channel size cast to Int, so the method expects files
            // well under 2 GB.
            val buf = ByteBuffer.allocate(fileChannel.size().toInt())
            fileChannel.read(buf)
            return buf.array()
        }
    }

    fun hasReadWritePermission(context: Context, readOrWritePermission: String?): Boolean {
        // A null or empty permission name counts as no access.
        if (readOrWritePermission == null || readOrWritePermission.isEmpty()) {
            return false
        }
        TapOpenlogHelper.reportTechnicalLog(
            "check_has_read_write_permission",
            mapOf("readOrWritePermission" to readOrWritePermission.toString(), "Build.VERSION.SDK" to Build.VERSION.SDK_INT.toString())
        )
        TapLogger.logd(TAG, "check hasReadWritePermission, readOrWritePermission = $readOrWritePermission, Build.VERSION.SDK = ${Build.VERSION.SDK_INT}")
        return try {
            // Below API 30 the named permission is checked for this process; from API 30 the name
            // is ignored and the answer is whether the app holds all-files access.
            if (Build.VERSION.SDK_INT < 30) {
                context.checkPermission(readOrWritePermission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED
            } else {
                Environment.isExternalStorageManager()
            }
        } catch (e: Throwable) {
            TapLogger.logd(TAG, e)
            false
        }
    }

    private const val TAG = "TapGidFileUtil"
}
