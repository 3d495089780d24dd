/*
 * Gathers stateless helpers for emptiness checks, null-safe comparison and string conversion, hex
 * encoding, and Java serialization. serialize writes an object with ObjectOutputStream and turns
 * the bytes into hex through bytesToHex. deserialize reverses this with hexToBytes and
 * ObjectInputStream, so the output of one is the input of the other. objectToMap reads an
 * instance's own declared fields by reflection. The conversion methods log failures through
 * NtsLogger and return an empty string, null or a partial map instead of throwing.
 */
package com.calvero.common.utils

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * 对象操作工具类
 *
 * 提供对象序列化/反序列化、集合判断、对象转 Map、hex 与字节数组互转等功能。
 */
object ObjectUtils {

    private const val LOG_TAG = "[ObjectUtils]"
    private const val EMPTY = ""

    /** objectToMap 忽略的字段名称集合 */
    private val IGNORED_FIELDS = setOf("serialVersionUID", "\$change")

    /**
     * 将字节数组转换为大写十六进制字符串
     */
    @JvmStatic
    fun bytesToHex(bytes: ByteArray?): String {
        // Null and empty input both give the empty string, so callers cannot tell them apart.
        if (bytes == null || bytes.isEmpty()) return EMPTY
        val HEX_CHARS = "0123456789ABCDEF"
        val result = CharArray(bytes.size * 2)
        for (i in bytes.indices) {
            // Masking with 0xFF undoes sign extension: byte -1 becomes 255, which splits into 15
            // and 15 and writes "FF", whereas the unmasked value shifted right would index far
            // outside HEX_CHARS.
            val v = bytes[i].toInt() and 0xFF
            result[i * 2] = HEX_CHARS[v ushr 4]
            result[i * 2 + 1] = HEX_CHARS[v and 0x0F]
        }
        return String(result)
    }

    /**
     * 将字符串转换为字节数组（十六进制）
     *
     * @param hexString 十六进制字符串
     * @return 字节数组，失败返回 null
     */
    @JvmStatic
    fun hexToBytes(hexString: String?): ByteArray? {
        // Odd lengths are rejected up front, since each byte needs exactly two characters.
        if (hexString.isNullOrEmpty() || hexString.length % 2 != 0) return null
        return try {
            ByteArray(hexString.length / 2).also { bytes ->
                for (i in 0 until hexString.length step 2) {
                    // The high digit is shifted four bits and added to the low one, e.g. "3F"
                    // gives 3 shl 4 = 48 plus 15 = 63, and Character.digit accepts both upper and
                    // lower case.
                    bytes[i / 2] = ((Character.digit(hexString[i], 16) shl 4) +
                            Character.digit(hexString[i + 1], 16)).toByte()
                }
            }
        } catch (e: Exception) {
            NtsLogger.error(LOG_TAG, "hexStringToBytes error: ${e.message}", e)
            null
        }
    }

    /**
     * 判断对象是否为空（null、空字符串、空集合、空 Map 或空数组）
     *
     * @param obj 需要判断的对象
     * @return 空返回 true
     */
    @JvmStatic
    fun isEmpty(obj: Any?): Boolean {
        if (obj == null) return true
        // Each primitive array type needs its own branch because IntArray and the like are not
        // Array<*>; anything else, such as a StringBuilder or the number 0, counts as not empty.
        return when (obj) {
            is String -> obj.isEmpty()
            is Collection<*> -> obj.isEmpty()
            is Map<*, *> -> obj.isEmpty()
            is Array<*> -> obj.isEmpty()
            is IntArray -> obj.isEmpty()
            is LongArray -> obj.isEmpty()
            is DoubleArray -> obj.isEmpty()
            is FloatArray -> obj.isEmpty()
            is BooleanArray -> obj.isEmpty()
            is ByteArray -> obj.isEmpty()
            is CharArray -> obj.isEmpty()
            is ShortArray -> obj.isEmpty()
            else -> false
        }
    }

    /**
     * 判断两个对象是否相同
     *
     * @param o1 对象 1
     * @param o2 对象 2
     * @return 是否相同
     */
    @JvmStatic
    fun equals(o1: Any?, o2: Any?): Boolean = o1 == o2

    /**
     * 安全 toString，null 返回空字符串
     */
    @JvmStatic
    fun toStringOrEmpty(obj: Any?): String = obj?.toString() ?: ""

    /**
     * 安全 toString，null 返回默认值
     */
    @JvmStatic
    fun toStringOrDefault(obj: Any?, defaultValue: String = ""): String = obj?.toString() ?: defaultValue

    /**
     * 判断是否不为空
     */
    @JvmStatic
    fun isNotEmpty(obj: Any?): Boolean = !isEmpty(obj)

    /**
     * 比较两个 Comparable 对象的大小，null 值排在前面
     *
     * @param a 对象 1
     * @param b 对象 2
     * @return 负数表示 a < b，0 表示相等，正数表示 a > b
     */
    @JvmStatic
    fun <T : Comparable<in T>> compare(a: T?, b: T?): Int = when {
        // Nulls sort first: compare(null, 5) is -1, compare(5, null) is 1, and two nulls compare
        // as equal.
        a == null && b == null -> 0
        a == null -> -1
        b == null -> 1
        else -> a.compareTo(b)
    }

    /**
     * 将对象序列化为十六进制字符串
     *
     * @param obj 需序列化的对象
     * @return 十六进制字符串，失败返回空字符串
     */
    @JvmStatic
    fun serialize(obj: Any?): String {
        // A null object gives the empty string, which deserialize in turn maps back to null.
        if (obj == null) return EMPTY
        var byteArrayOutputStream: ByteArrayOutputStream? = null
        var objectOutputStream: ObjectOutputStream? = null
        return try {
            byteArrayOutputStream = ByteArrayOutputStream()
            objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
            // An object that is not Serializable makes writeObject throw NotSerializableException,
            // which is an IOException, so the method then returns the empty string.
            objectOutputStream.writeObject(obj)
            val bytes = byteArrayOutputStream.toByteArray()
            bytesToHex(bytes)
        } catch (e: IOException) {
            NtsLogger.error(LOG_TAG, "object2Str error: ${e.message}", e)
            EMPTY
        } finally {
            IoUtils.close(objectOutputStream)
            IoUtils.close(byteArrayOutputStream)
        }
    }

    /**
     * 将十六进制字符串反序列化为对象
     *
     * @param hexStr 十六进制字符串
     * @return 反序列化后的对象，失败返回 null
     */
    @JvmStatic
    fun deserialize(hexStr: String?): Any? {
        if (hexStr.isNullOrEmpty()) return null
        // An odd-length string makes hexToBytes return null, which ends the call here without
        // opening a stream.
        val bytes = hexToBytes(hexStr) ?: return null

        var byteArrayInputStream: ByteArrayInputStream? = null
        var objectInputStream: ObjectInputStream? = null
        try {
            byteArrayInputStream = ByteArrayInputStream(bytes)
            objectInputStream = ObjectInputStream(byteArrayInputStream)
            // readObject rebuilds the whole object graph, so every class it names must be on the
            // classpath or the ClassNotFoundException below is caught; callers must cast the
            // result themselves.
            return objectInputStream.readObject()
        } catch (e: IOException) {
            NtsLogger.error(LOG_TAG, "str2object IO error: ${e.message}", e)
            return null
        } catch (e: ClassNotFoundException) {
            NtsLogger.error(LOG_TAG, "str2object ClassNotFound error: ${e.message}", e)
            return null
        } finally {
            IoUtils.close(objectInputStream)
            IoUtils.close(byteArrayInputStream)
        }
    }

    /**
     * 将对象转换为 Map。
     * 忽略值为 null 的字段，以及 serialVersionUID 和 $change 字段。
     *
     * @param obj 源对象
     * @return Map，源对象为 null 时返回空 Map
     */
    @JvmStatic
    fun objectToMap(obj: Any?): Map<String, Any> {
        val result = linkedMapOf<String, Any>()
        if (obj == null) return result

        try {
            // declaredFields covers only this class's own fields, static ones included, and none
            // inherited from superclasses.
            val fields = obj.javaClass.declaredFields
            for (field in fields) {
                if (field.name in IGNORED_FIELDS) continue
                // Private fields need setAccessible before get; if access is refused, the catch
                // below ends the loop and the fields collected so far are returned.
                field.isAccessible = true
                val value = field.get(obj) ?: continue
                result[field.name] = value
            }
        } catch (e: Exception) {
            NtsLogger.error(LOG_TAG, "objectToMap error: ${e.message}", e)
        }
        return result
    }

    /**
     * 拆箱 Integer 数组为 int 数组
     */
    @JvmStatic
    fun unboxInts(source: Array<Int>): IntArray = source.toIntArray()

    /**
     * 装箱 int 数组为 Integer 数组
     */
    @JvmStatic
    fun boxInts(source: IntArray): Array<Int> = source.toTypedArray()

    /**
     * 拆箱 Long 数组为 long 数组
     */
    @JvmStatic
    fun unboxLongs(source: Array<Long>): LongArray = source.toLongArray()

    /**
     * 装箱 long 数组为 Long 数组
     */
    @JvmStatic
    fun boxLongs(source: LongArray): Array<Long> = source.toTypedArray()
}
