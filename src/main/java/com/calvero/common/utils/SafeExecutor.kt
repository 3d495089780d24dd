/*
 * Runs blocks so that an Exception is logged and swallowed instead of reaching the caller.
 */
package com.calvero.common.utils

object SafeExecutor {

    /**
     * Because it is inline, a return inside block leaves the caller. Only Exception is caught, so
     * Errors still propagate.
     */
    inline fun runSafely(tag: String = "[CALVERO]", funcName: String = "", block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            NtLog.error(tag, "Error ex $funcName : ", e.toString())
            e.printStackTrace()
        }
    }

    /**
     * On failure this returns 300 for Int, false for Boolean, "" for String and null for any other
     * type. The reified T lets the type be checked at runtime.
     */
    inline fun <reified T> runOrDefault(
        tag: String = "[CALVERO]",
        funcName: String = "",
        block: () -> T
    ): T? {
        return try {
            block()
        } catch (e: Exception) {
            NtLog.error(tag, "Error ex $funcName ", e.message.orEmpty())
            // 根据类型返回默认值
            when (T::class) {
                Int::class -> 300 as T
                Boolean::class -> false as T
                String::class -> "" as T
                else -> createDefaultValue()
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> createDefaultValue(): T? {
        return null
    }
}
