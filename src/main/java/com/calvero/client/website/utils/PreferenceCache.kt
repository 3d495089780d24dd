/*
 * Wraps ShareCache with two named preference stores, one for general typed values and one for
 * advertising-id entries, so callers pass only a key and a value. Each call resolves the
 * application context through ApkUtils at that moment. When no application is available, puts and
 * removes do nothing.
 */
package com.calvero.client.website.utils

import com.calvero.common.cache.ShareCache
import com.calvero.common.utils.ApkUtils

object PreferenceCache {

    private const val LOG_TAG = "[HwPreference]"

    /**
     * This store is used by every typed put, get and remove below except the advertise methods.
     */
    private const val PREFERENCE_FILE = "com.calvero.client.acc2";

    /**
     * A separate store for the advertise methods, so getAdvertiseIdMap returns only these entries
     * and never general settings.
     */
    private const val ADVERTISE_FILE = "sdkAdvertiseIdFile";

    fun putAdvertiseString(key: String?, value: String?) {
        ApkUtils.getApplication()?.applicationContext?.let { ShareCache.putString2(it,key,value, ADVERTISE_FILE) };
    }

    fun removeAdvertiseKey(key: String?) {
        ApkUtils.getApplication()?.applicationContext?.let { ShareCache.remove2(it,key, ADVERTISE_FILE) };
    }

    fun getAdvertiseIdMap(): Map<String, *>? {
        // Returns every key and value in the advertise store, or null when no application context
        // is available.
        return ApkUtils.getApplication()?.applicationContext?.let { ShareCache.getAll2(it, ADVERTISE_FILE) };
    }

    fun putBoolean(key: String?, value: Boolean) {
        ApkUtils.getApplication()?.applicationContext?.let { ShareCache.putBoolean2(it,key,value, PREFERENCE_FILE) };
    }

    fun getBoolean(key: String?, defaultValue: Boolean): Boolean {
        return ApkUtils.getApplication()?.applicationContext?.let { ShareCache.getBoolean2(it, key, defaultValue, PREFERENCE_FILE) } ?: false;
    }

    fun putInt(key: String?, value: Int) {
        ApkUtils.getApplication()?.applicationContext?.let { ShareCache.putInt2(it,key,value, PREFERENCE_FILE) };
    }

    fun getInt(key: String?, defaultValue: Int): Int {
        return ApkUtils.getApplication()?.applicationContext?.let { ShareCache.getInt2(it, key, defaultValue, PREFERENCE_FILE) } ?: 0;
    }

    fun putLong(key: String?, value: Long) {
        ApkUtils.getApplication()?.applicationContext?.let { ShareCache.putLong2(it,key,value, PREFERENCE_FILE) };
    }

    fun getLong(key: String?, defaultValue: Long): Long {
        return ApkUtils.getApplication()?.applicationContext?.let { ShareCache.getLong2(it, key, defaultValue, PREFERENCE_FILE) } ?: 0L;
    }

    fun putString(key: String?, value: String?) {
        ApkUtils.getApplication()?.applicationContext?.let { ShareCache.putString2(it,key,value, PREFERENCE_FILE) };
    }

    fun getString(key: String?, defaultValue: String?): String {
        // A null key returns an empty string without touching the store, whatever defaultValue is.
        return ApkUtils.getApplication()?.applicationContext?.let { if (null != key) ShareCache.getString2(it, key, defaultValue,
                PREFERENCE_FILE) else "" } ?: "";
    }

    fun removeKey(key: String?) {
        ApkUtils.getApplication()?.applicationContext?.let { ShareCache.remove2(it,key, PREFERENCE_FILE) };
    }
}
