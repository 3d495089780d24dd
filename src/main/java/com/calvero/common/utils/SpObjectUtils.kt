/*
 * Persists objects in a SharedPreferences file as uppercase hex text of their Java serialization.
 * putObject serializes the object and encodes it with the private bytesToHex. getObject decodes
 * the text with ObjectUtils.hexToBytes and reads the object back, so both calls must use the same
 * key and file name. IO and missing-class failures are printed and leave nothing stored or give a
 * null result.
 */
package com.calvero.common.utils

import android.content.Context
import android.text.TextUtils
import android.util.Log
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.Locale

/**
 * SharedPreferences 对象存储工具类
 *
 * 支持将 Java 对象序列化后存储到 SharedPreferences 中
 */
object SpObjectUtils {

    /**
     * 将字节数组转换为十六进制字符串
     */
    private fun bytesToHex(bytes: ByteArray?): String? {
        if (bytes == null) return null
        // Null input gives null, while an empty array gives the empty string.
        if (bytes.isEmpty()) return ""

        val sb = StringBuilder(bytes.size)
        for (b in bytes) {
            val hex = Integer.toString(b.toInt() and 0xff, 16)
            // Integer.toString drops leading zeros, so a one-digit result is padded: byte 10 gives
            // "a", which is written as "0A".
            if (hex.length < 2) sb.append(0)
            sb.append(hex.uppercase(Locale.getDefault()))
        }
        return sb.toString()
    }

    /**
     * 从 SharedPreferences 中读取序列化的对象
     *
     * @param context 上下文
     * @param key 存储键
     * @param spName SharedPreferences 文件名
     * @return 反序列化的对象，失败返回 null
     */
    @JvmStatic
    fun getObject(context: Context, key: String?, spName: String?): Any? {
        try {
            val sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
            // A missing key or an empty stored string falls through to the null result.
            if (sp.contains(key)) {
                val objectStr = sp.getString(key, "")
                if (!TextUtils.isEmpty(objectStr)) {
                    val bytes = ObjectUtils.hexToBytes(objectStr)
                    val byteArrayInputStream = ByteArrayInputStream(bytes)
                    val objectInputStream = ObjectInputStream(byteArrayInputStream)
                    return objectInputStream.readObject()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 将对象序列化后存入 SharedPreferences
     *
     * @param context 上下文
     * @param obj 需要存储的对象
     * @param key 存储键
     * @param spName SharedPreferences 文件名
     */
    @JvmStatic
    fun putObject(context: Context, obj: Any?, key: String?, spName: String?) {
        try {
            val sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE)
            val editor = sp.edit()
            val byteArrayOutputStream = ByteArrayOutputStream()
            val objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
            // A null obj is written as a null reference and later read back as null; a
            // non-Serializable obj throws NotSerializableException, caught below before anything
            // is stored.
            objectOutputStream.writeObject(obj)
            val objectVal = bytesToHex(byteArrayOutputStream.toByteArray())
            editor.putString(key, objectVal)
            // commit writes synchronously, so the value is on disk by the time putObject returns.
            editor.commit()
        } catch (e: IOException) {
            e.printStackTrace()
            Log.e("", "保存obj失败")
        }
    }
}
