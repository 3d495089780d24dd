/*
 * Stores Java-serialized objects in SharedPreferences as hex text under a key. saveObject
 * serializes with ObjectOutputStream, encodes the bytes with the local bytesToHex and commits.
 * loadObject decodes with ObjectUtils.hexToBytes and ObjectInputStream. A saved value reads back
 * only if that decoder accepts the uppercase hex written here. Errors are printed, and loading
 * then yields null.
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

object ObjectStore {


    /**
     * 从本地读出一个obj对象 请先存后取
     */
    @JvmStatic
    fun loadObject(context: Context, key: String?, fileName: String?): Any? {
        var obj: Any? = null
        try {
            val sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
            // A missing key or an empty stored string returns null, the same as a failure.
            if (sp.contains(key)) {
                val objString = sp.getString(key, "")
                if (!TextUtils.isEmpty(objString)) {

                    val objBytes = ObjectUtils.hexToBytes(objString)
                    val byteArrayInputStream = ByteArrayInputStream(objBytes)
                    val objInputStream = ObjectInputStream(
                        byteArrayInputStream
                    )
                    // The stored class must be on the classpath with a compatible form; otherwise
                    // ClassNotFoundException or an IOException is printed and null is returned.
                    obj = objInputStream.readObject()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
        return obj
    }

    /**
     * SharePrefrence存储一个obj
     */
    @JvmStatic
    fun saveObject(context: Context, `object`: Any?, key: String?, fileName: String?) {
        try {
            val sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
            val edit = sp.edit()
            val byteArrayOutputStream = ByteArrayOutputStream()
            val objOutputStream = ObjectOutputStream(byteArrayOutputStream)
            // The object must be Serializable; otherwise NotSerializableException, which is an
            // IOException, is caught and nothing is committed. A null object is written as a null
            // reference and loads back as null.
            objOutputStream.writeObject(`object`)
            // 将byte [] 转换成 str 存储在SP
            val objString = bytesToHex(
                byteArrayOutputStream.toByteArray()
            )
            edit.putString(key, objString)
            //commit 是同步阻塞的，在 commit 的时候，数据会立即写入磁盘，确保数据持久化。
            edit.commit()
        } catch (e: IOException) {
            e.printStackTrace()
            Log.e("", "保存obj失败")
        }
    }


    /**
     * byte 转换成 String
     */
    fun bytesToHex(src: ByteArray?): String? {
        if (null == src) {
            return null
        }

        if (src.isEmpty()) {
            return ""
        }

        // Each byte produces two characters, so this capacity is half the final length and the
        // builder grows as needed.
        val sb = StringBuilder(src.size)
        for (i in src.indices) {
            val v = src[i].toInt()
            val hv = v and 0xFF

            var tmpStr = Integer.toHexString(hv)
            // A byte of 0x0A gives "a", which is padded to "0A"; a byte of -1 is masked to 255 and
            // gives "FF".
            if (tmpStr.length < 2) {
                sb.append(0)
            }
            tmpStr = tmpStr.uppercase(Locale.getDefault())

            sb.append(tmpStr)
        }
        return sb.toString()
    }


}
