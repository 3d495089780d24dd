/*
 * Wraps Android SharedPreferences by file name: each call opens the file named cacheName in
 * private mode and reads, writes or removes keys, and no state is kept between calls. Writes go
 * through apply, so in-memory values change at once while the disk write happens later and reports
 * no failure. Because callers name the file on every call, the same key under two cacheName values
 * gives two separate entries.
 */
package com.calvero.common.cache

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.calvero.common.utils.NtLog

object ShareCache {

    private const val TAG = "[ShareCacheUtils]"

    /**
     * 清除
     */
    fun clear(context: Context, cacheName: String) {
        val sharedPreferences = getPrefs(context, cacheName)
        val editor = sharedPreferences.edit()
        editor.clear()
        // apply returns before the file is written.
        editor.apply()
    }

    /**
     * 获取所有内容
     *
     * @return 所有的内容
     */
    fun getAll2(context: Context, cacheName: String): Map<String, *> {
        val sharedPreferences = getPrefs(context, cacheName)
        // The map comes straight from SharedPreferences and should be read, not changed.
        return sharedPreferences.all
    }

    /**
     * 获取保存的Boolean对象
     *
     * @param context 上下文对象
     * @param key 要获取的key
     * @param defaultValue 默认值
     * @return 返回获取到的值
     */
    fun getBoolean2(context: Context, key: String?, defaultValue: Boolean = false,
                    cacheName: String): Boolean {
        // defaultValue comes before cacheName, so a caller who relies on its default must pass
        // cacheName by name.
        val sharedPreferences = getPrefs(context, cacheName)
        return sharedPreferences.getBoolean(key, defaultValue)
    }

    /**
     * 获取保存的Integer对象
     *
     * @param key 要获取的key
     * @param defaultValue 默认值
     * @return 返回获取到的值
     */
    fun getInt2(context: Context, key: String?, defaultValue: Int, cacheName: String): Int {
        val sharedPreferences = getPrefs(context, cacheName)
        // A missing key returns defaultValue; a key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return sharedPreferences.getInt(key, defaultValue)
    }

    /**
     * 获取保存的Long对象
     *
     * @param key 要获取的key
     * @param defaultValue 默认值
     * @return 返回获取到的值
     */
    fun getLong2(context: Context, key: String?, defaultValue: Long, cacheName: String): Long {
        val sharedPreferences = getPrefs(context, cacheName)
        return sharedPreferences.getLong(key, defaultValue)
    }

    /**
     * 获取保存的String对象
     *
     * @param key 要获取的key
     * @param defaultValue 默认值
     * @return 返回获取到的值
     */
    fun getString2(context: Context, key: String, defaultValue: String?, cacheName: String): String {
        val sharedPreferences = getPrefs(context, cacheName)
        // A missing key with a null default gives "" instead of null.
        return sharedPreferences.getString(key, defaultValue) ?: ""
    }

    fun contains(context: Context, key: String?, cacheName: String): Boolean {
        val sharedPreferences = getPrefs(context, cacheName)
        // A null or empty key returns false after logging; the file is opened first anyway.
        if (TextUtils.isEmpty(key)) {
            NtLog.error("The key can not be null!!!")
            return false
        }
        return sharedPreferences.contains(key)
    }

    /**
     * 将Boolean对象存入缓存中
     *
     * @param key 需要存入的键
     * @param value 需要存入的值
     */
    fun putBoolean2(context: Context, key: String?, value: Boolean, cacheName: String) {
        val sharedPreferences = getPrefs(context, cacheName)
        val editor = sharedPreferences.edit()
        editor.putBoolean(key, value).apply()
    }

    /**
     * 将Integer对象存入缓存中
     *
     * @param key 需要存入的键
     * @param value 需要存入的值
     */
    fun putInt2(context: Context, key: String?, value: Int, cacheName: String) {
        val sharedPreferences = getPrefs(context, cacheName)
        val editor = sharedPreferences.edit()
        editor.putInt(key, value).apply()
    }

    /**
     * 将Long对象存入缓存中
     *
     * @param key 需要存入的键
     * @param value 需要存入的值
     */
    fun putLong2(context: Context, key: String?, value: Long, cacheName: String) {
        val sharedPreferences = getPrefs(context, cacheName)
        val editor = sharedPreferences.edit()
        editor.putLong(key, value).apply()
    }

    /**
     * 将String对象存入缓存中
     *
     * @param key 需要存入的键
     * @param value 需要存入的值
     */
    fun putString2(context: Context, key: String?, value: String?, cacheName: String) {
        val sharedPreferences = getPrefs(context, cacheName)
        val editor = sharedPreferences.edit()
        // A null value removes the key, the same as remove2.
        editor.putString(key, value).apply()
    }


    /**
     * 根据key来从缓存中删除对应的内容
     *
     * @param key 将要删除内容的key
     */
    fun remove2(context: Context, key: String?, cacheName: String) {
        // The empty check runs before the file is opened, so an empty key changes nothing.
        if (TextUtils.isEmpty(key)) {
            NtLog.error("The key can not be null!!!")
            return
        }
        val sharedPreferences = getPrefs(context, cacheName)
        val editor = sharedPreferences.edit()
        editor.remove(key).apply()
    }

    /**
     * 获取文件
     */
    private fun getPrefs(context: Context, cacheName: String): SharedPreferences {
        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(cacheName, Context.MODE_PRIVATE)
    }
}
