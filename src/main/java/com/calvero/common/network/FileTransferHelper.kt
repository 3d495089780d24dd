/*
 * Moves bytes between streams for HTTP transfers. readToString and writeToFile both go through
 * copyStream, which copies in 4096-byte chunks, reports percent progress against a known total and
 * returns all bytes read, decoded as UTF-8. writeFilePart writes one multipart file section with
 * its own progress loop. NullOutputStream lets readToString reuse the copy loop while discarding
 * the output.
 */
package com.calvero.common.network

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URLConnection

/**
 * 文件上传和下载流辅助。
 */
object FileTransferHelper {
    /**
     * 将输入流写入输出流，同时回调进度，并返回读取到的内容字符串。
     */
    @Throws(IOException::class)
    private fun copyStream(
        inputStream: InputStream,
        buffer: ByteArray,
        outputStream: OutputStream,
        startSize: Long,
        enableProgress: Boolean,
        total: Long,
        onProgress: ((percent: Int, total: Long, current: Long) -> Unit)?
    ): String {
        // Every chunk is also kept here, so the whole transfer is held in memory, even for
        // writeToFile, which ignores the returned string.
        val responseBytes = ByteArrayOutputStream()
        var currentSize = startSize
        var read: Int
        while (inputStream.read(buffer).also { read = it } != -1) {
            outputStream.write(buffer, 0, read)
            responseBytes.write(buffer, 0, read)
            currentSize += read

            if (enableProgress && total > 0) {
                // The percent is computed in Long before narrowing, so large sizes don't overflow
                // Int. For example, a total of 8192 with 4096 bytes read gives 100*4096/8192 = 50.
                // A length of 0 or -1 skips progress.
                val percent = (100 * currentSize / total).toInt()
                onProgress?.invoke(percent, total, currentSize)
            }
        }
        // 读取完成后统一解码，避免多字节字符被分块截断
        return responseBytes.toString(Charsets.UTF_8.name())
    }

    /**
     * 将响应流读取为字符串。
     */
    @Throws(IOException::class)
    fun readToString(
        inputSteam: InputStream,
        contentLength: Long,
        enableProgress: Boolean,
        onProgress: ((percent: Int, total: Long, current: Long) -> Unit)?
    ): String {
        val buffer = ByteArray(4096)
        // The copied output is dropped, so only the returned string matters, and the input stream
        // is not closed here.
        return NullOutputStream().use { outputStream ->
            copyStream(inputSteam, buffer, outputStream, 0L, enableProgress, contentLength, onProgress)
        }
    }

    /**
     * 根据重命名 key 生成文件名。
     */
    fun getRenamedFileName(file: File, renameKey: String): String {
        return if (renameKey.isNotEmpty()) {
            // For example, "photo.jpg" with key "v2" gives "photo_v2.jpg", and "README" gives
            // "README_v2" with no dot added.
            file.nameWithoutExtension + "_" + renameKey + (if (file.extension.isNotEmpty()) "." + file.extension else "")
        } else {
            // 没有重命名的 key，返回原文件名
            file.name
        }
    }

    /**
     * 将响应流写入文件。
     */
    @Throws(IOException::class)
    fun writeToFile(
        inputSteam: InputStream,
        file: File?,
        contentLength: Long,
        enableProgress: Boolean,
        onProgress: ((percent: Int, total: Long, current: Long) -> Unit)?
    ) {
        val buffer = ByteArray(4096)
        // With a null file nothing is read and the input stream is left untouched.
        if (file != null) {
            FileOutputStream(file).use { outputStream ->
                copyStream(inputSteam, buffer, outputStream, 0L, enableProgress, contentLength, onProgress)
                outputStream.flush()
            }
        }
    }

    /**
     * 以 multipart 表单格式写入文件数据。
     */
    @Throws(IOException::class)
    fun writeFilePart(
        file: File,
        outputStream: OutputStream,
        fileName: String,
        fileFieldName: String,
        boundaryLine: String,
        enableProgress: Boolean,
        onProgress: ((percent: Int, total: Long, current: Long) -> Unit)? = null
    ) {
        val length = file.length()
        // boundaryLine is written verbatim, so it must already hold the dashes, the boundary and
        // the trailing CRLF.
        outputStream.write(boundaryLine.toByteArray())
        outputStream.write(
            ("Content-Disposition: form-data; name=\"" + fileFieldName + "\"; filename=\"" + fileName + "\"\r\n")
                .toByteArray()
        )
        // An unknown extension makes the guess null, which falls back to application/octet-stream.
        outputStream.write(("Content-Type: " + (URLConnection.guessContentTypeFromName(fileName) ?: "application/octet-stream") + "\r\n").toByteArray())
        outputStream.write("\r\n".toByteArray())
        FileInputStream(file).use { inputStream ->
            val buffer = ByteArray(4096)
            var currentSize = 0L
            var read: Int
            while (inputStream.read(buffer).also { read = it } != -1) {
                outputStream.write(buffer, 0, read)
                currentSize += read
                if (enableProgress) {
                    // There is no zero guard here, but an empty file never enters the loop, so a
                    // length of 0 is never divided by.
                    val percent = (100 * currentSize / length).toInt()
                    onProgress?.invoke(percent, length, currentSize)
                }
            }
        }
        // This ends the part's data, and the closing boundary is not written here.
        outputStream.write("\r\n".toByteArray(Charsets.UTF_8))
    }

    /**
     * 丢弃所有写入数据的输出流。
     */
    class NullOutputStream : OutputStream() {
        /**
         * All three overrides do nothing, so bulk writes skip the per-byte calls.
         */
        override fun write(b: Int) {}

        override fun write(b: ByteArray) {}

        override fun write(b: ByteArray, off: Int, len: Int) {}
    }
}
