// Stand-in for the TapTap kit's TapNetExecutor (tap-kit, not served): a pool for network work, one
// scheduler for delayed retries, and the main thread for delivering results.
package com.taptap.sdk.kit.internal.executor

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

object TapNetExecutor {
    private fun factory(name: String) = object : ThreadFactory {
        private val count = AtomicInteger(1)
        override fun newThread(r: Runnable) = Thread(r, "$name #${count.getAndIncrement()}").apply { isDaemon = true }
    }

    private val pool: ExecutorService by lazy { Executors.newCachedThreadPool(factory("TapNet")) }
    private val scheduler: ScheduledExecutorService by lazy {
        Executors.newSingleThreadScheduledExecutor(factory("TapNetScheduler"))
    }
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val ui = Executor { command ->
        if (Looper.myLooper() == Looper.getMainLooper()) command.run() else mainHandler.post(command)
    }

    @JvmStatic
    fun getExecutor(): ExecutorService = pool

    @JvmStatic
    fun getScheduledExecutor(): ScheduledExecutorService = scheduler

    @JvmStatic
    fun uiThread(): Executor = ui
}
