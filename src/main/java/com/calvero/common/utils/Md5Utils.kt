/*
 * Computes hex MD5 or other MessageDigest hashes of files and UTF-8 strings, and raw MD5 bytes of
 * a byte range. Hex text comes from ObjectUtils.bytesToHex. md5OfFile streams the file through a
 * 1024-byte buffer. md5OfString is a thin front for digestString. Failures are printed and end as
 * null or an empty string rather than an exception.
 */
package com.calvero.common.utils

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object Md5Utils {

    @JvmStatic
    fun md5OfFile(file: File?): String? {

        // A missing file or a directory returns null before any stream is opened, so callers get
        // null for bad input and for read errors alike.
        if (file == null || !file.exists() || file.isDirectory) {
            return null
        }

        // 读取缓冲区,读取到字节数组中
        val buffer = ByteArray(1024)
        // Declared outside the try so the finally block can close it whether hashing succeeds or
        // throws.
        var fis: FileInputStream? = null

        try {

            // 初始化MessageDigest  指定加密算法名称
            val digest = MessageDigest.getInstance(ALGORITHM_MD5)
            // 使用文件输入流读取文件内容
            fis = FileInputStream(file)

            var size: Int

            //循环读取
            while (fis.read(buffer).also { size = it } > 0) {
                // Only the first size bytes are fed because the last read may fill the buffer
                // partly; a 2500-byte file is read as 1024, 1024 and 452.
                digest.update(buffer, 0, size)
            }

            return ObjectUtils.bytesToHex(digest.digest())
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            //关闭资源
            IoUtils.closeQuietly(fis)
        }

        return null
    }

    const val CHARSET_UTF8 = "UTF-8"
    const val ALGORITHM_MD5 = "MD5"


    /**
     * type is any MessageDigest algorithm name; if it is unknown, the exception is printed and the
     * initial empty string is returned.
     */
    fun digestString(str: String, type: String): String {
        var hexString: String? = ""
        try {
            val digest = MessageDigest.getInstance(type)
            val bytes = str.toByteArray(charset(CHARSET_UTF8))
            digest.update(bytes)
            hexString = ObjectUtils.bytesToHex(digest.digest())
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return hexString!!
    }

    fun md5OfString(string: String): String {
        // Empty input returns "" directly, not the digest of zero bytes.
        if (string.isEmpty()) {
            return ""
        }
        return digestString(string, ALGORITHM_MD5)
    }

    /**
     * Hashes bytes[0, len) and returns the raw digest, not hex; null comes back after printing if
     * MD5 is unavailable.
     */
    fun md5OfBytes(bytes: ByteArray?, len: Int): ByteArray? {
        var digest: MessageDigest? = null
        try {
            digest = MessageDigest.getInstance(ALGORITHM_MD5)
            digest.update(bytes, 0, len)
            return digest.digest()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return null
    }
}
