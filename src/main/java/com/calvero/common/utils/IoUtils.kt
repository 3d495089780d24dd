package com.calvero.common.utils

import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

/**
 * Stream helpers: null-safe closing that ignores IOException, and opening a file for reading.
 */
object IoUtils {

    @JvmStatic
    fun close(closeable: Closeable?) {
        closeQuietly(closeable)
    }

    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (ignored: IOException) {
        }
    }

    @JvmStatic
    @Throws(IOException::class)
    fun openInputStream(file: File): InputStream = FileInputStream(file)
}
