/*
 * Reads and writes single values in one private preferences file named by SAVE_FILE, opening it
 * through the given Context on every call. Getters return def when the key is absent. The put
 * methods commit synchronously, while the WithApplying variants apply asynchronously.
 */
package com.taptap.payment.sdk.utils

import android.content.Context
import android.content.SharedPreferences
import kotlin.jvm.JvmStatic

object SharedPreferencesHelper {

    /**
     * Every method reads and writes the file this name selects, so changing it makes all stored
     * values unreachable.
     */
    const val SAVE_FILE = "tap_payment_settings_prefs.xml"

    private fun getDefaultSP(context: Context): SharedPreferences {
        // MODE_PRIVATE limits access to this app's user id.
        return context.getSharedPreferences(SAVE_FILE, Context.MODE_PRIVATE)
    }

    private fun getDefaultSPEditor(context: Context): SharedPreferences.Editor {
        return getDefaultSP(context).edit()
    }

    @JvmStatic
    fun getBoolean(context: Context, key: String?, def: Boolean): Boolean {
        // Android throws ClassCastException here if the key holds a value of another type.
        return getDefaultSP(context).getBoolean(key, def)
    }

    @JvmStatic
    fun getInt(context: Context, key: String?, def: Int): Int {
        return getDefaultSP(context).getInt(key, def)
    }

    @JvmStatic
    fun getLong(context: Context, key: String?, def: Long): Long {
        return getDefaultSP(context).getLong(key, def)
    }

    @JvmStatic
    fun getString(context: Context, key: String?, def: String?): String? {
        return getDefaultSP(context).getString(key, def)
    }

    @JvmStatic
    fun putBoolean(context: Context, key: String?, value: Boolean): Boolean {
        // commit blocks the calling thread until the write reaches disk, so calls on the main
        // thread stall it.
        getDefaultSPEditor(context).putBoolean(key, value).commit()
        return true
    }

    @JvmStatic
    fun putBooleanWithApplying(context: Context, key: String?, value: Boolean) {
        // apply updates the in-memory values at once and writes to disk in the background,
        // returning no result.
        getDefaultSPEditor(context).putBoolean(key, value).apply()
    }

    @JvmStatic
    fun putInt(context: Context, key: String?, value: Int): Boolean {
        getDefaultSPEditor(context).putInt(key, value).commit()
        return true
    }

    @JvmStatic
    fun putLong(context: Context, key: String?, value: Long): Boolean {
        getDefaultSPEditor(context).putLong(key, value).commit()
        return true
    }

    @JvmStatic
    fun putString(context: Context, key: String?, value: String?): Boolean {
        getDefaultSPEditor(context).putString(key, value).commit()
        return true
    }

    @JvmStatic
    fun putStringWithApplying(context: Context, key: String?, value: String?) {
        getDefaultSP(context).edit().putString(key, value).apply()
    }
}
