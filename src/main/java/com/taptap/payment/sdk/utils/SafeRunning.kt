/*
 * Runs blocks while catching any throwable and printing its stack trace; safeReturn gives null on
 * failure, and safeRun discards the result.
 */
package com.taptap.payment.sdk.utils

fun Throwable.report() {
    printStackTrace()
}

fun <T> Result<T>.reportOnFailure(): Result<T> {
    exceptionOrNull()?.report()
    return this
}

fun <T> safeRun(block: () -> T) {
    runCatching(block).reportOnFailure()
}

fun <T> safeReturn(block: () -> T): T? {
    return runCatching(block).reportOnFailure().getOrNull()
}

@JvmName("reportThrowable")
fun report(throwable: Throwable) {
    throwable.report()
}
