package app.support

import android.util.Base64

import com.calvero.common.utils.NtLog

import java.io.Closeable
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

import javax.crypto.spec.SecretKeySpec

/**
 * Keys from getSecretKey are always KEY_LENGTH bytes: a short key is padded, and longer or
 * multi-byte keys are cut, so each gives a 32-byte AES-256 key.
 */
internal object AesCodec {
    const val KEY_LENGTH = 32
    const val defaultKey = "YOUR_AES_KEY"

    private const val PAD_CHAR = "0"
    private const val CHARSET_NAME = "UTF-8"
    private const val ALGORITHM = "AES"
    private const val TRANSFORMATION = "AES/ECB/PKCS5Padding"
    private const val bufferSize: Int = 1024

    /**
     * A failure while closing is logged and swallowed, so a close error never replaces the
     * caller's result.
     */
    private fun closeQuietly(closeable: Closeable?) {
        if (closeable != null) {
            try {
                closeable.close()
            } catch (e: Exception) {
                logException(e)
            }
        }
    }

    private fun logException(e: Exception) {
        e.printStackTrace()
        NtLog.error("TAG", e.toString())
    }

    // 右侧补齐 padding 直到达到指定长度
    private fun padEnd(source: String, length: Int, padding: String): String {
        // The padding string is appended once per missing character, so a multi-character padding
        // yields more than length characters.
        val sourceLength = source.length
        if (sourceLength < length) {
            val builder = StringBuilder()
            builder.append(source)
            repeat(length - sourceLength) {
                builder.append(padding)
            }
            return builder.toString()
        }
        return source
    }

    fun decodeBase64(data: String?): ByteArray {
        return Base64.decode(data, Base64.NO_WRAP)
    }

    /**
     * NO_WRAP keeps the Base64 text on one line with no trailing newline.
     */
    fun encodeBase64(data: ByteArray?): String {
        return Base64.encodeToString(data, Base64.NO_WRAP)
    }

    @Throws(UnsupportedEncodingException::class)
    fun getSecretKey(secretKey: String): SecretKeySpec {
        // The key "abc" becomes "abc" followed by 29 '0' characters. A key already 32 or more
        // characters long is not padded. The UTF-8 bytes are then cut to KEY_LENGTH bytes.
        val paddedKey = padEnd(secretKey, KEY_LENGTH, PAD_CHAR)
        val keyBytes = paddedKey.toByteArray(Charset.forName(CHARSET_NAME)).copyOf(KEY_LENGTH)
        return SecretKeySpec(keyBytes, ALGORITHM)
    }
}
