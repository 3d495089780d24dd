package com.calvero.client.api.utils

import kotlin.jvm.JvmStatic

object StringUtil {
    @JvmStatic
    fun defaultString(str: String?, defaultStr: String?): String {
        // a string that is empty after trimming control chars and spaces counts as missing
        if (str != null && str.trim { it <= ' ' }.isNotEmpty()) {
            // The untrimmed original string is returned.
            return str
        }
        return defaultStr ?: ""
    }

    @JvmStatic
    fun equals(cs1: String?, cs2: String?): Boolean {
        // The reference check also makes two nulls equal.
        if (cs1 === cs2) {
            return true
        }
        return if (cs1 == null || cs2 == null) {
            false
        } else cs1 == cs2
    }
}
