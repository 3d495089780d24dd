// Stand-in for the TapTap kit's TapBackOff (tap-kit, not served): retry waits for the SDK's requests.
// nextBackoffMillis() gives the next wait, or -1 when no attempt is left; an invalid_time answer may be
// retried once at once.
package com.taptap.sdk.kit.internal.net.backoff

abstract class TapBackOff {
    private var invalidTimeRetried = false

    abstract fun nextBackoffMillis(): Long

    @Synchronized
    fun canInvalidTimeRetry(): Boolean {
        if (invalidTimeRetried) return false
        invalidTimeRetried = true
        return true
    }

    class Exponential(
        private val initialMillis: Long = 1000L,
        private val multiplier: Double = 2.0,
        private val maxMillis: Long = 60_000L,
        private val maxRetries: Int = 3
    ) : TapBackOff() {
        private var attempts = 0
        private var current = initialMillis

        @Synchronized
        override fun nextBackoffMillis(): Long {
            if (attempts >= maxRetries) return -1
            attempts++
            val wait = current
            current = (current * multiplier).toLong().coerceAtMost(maxMillis)
            return wait
        }

        override fun toString(): String = "Exponential(attempts=$attempts, next=$current, maxRetries=$maxRetries)"
    }
}
