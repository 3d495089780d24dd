/*
 * Runs background work on three pools that are each created on first use: a bounded general
 * executor, a scheduled executor for repeating tasks, and a cached executor. All three use
 * NamedThreadFactory, so their threads get names from a per-pool counter, are daemon by default,
 * and log uncaught exceptions. The timeout helpers submit a Callable and then block the caller on
 * its Future. Once a pool is shut down, its lazy keeps the same instance and never creates a new
 * one.
 */
package com.calvero.common.utils

import android.util.Log
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger

/**
 * 线程池
 */
object ThreadPoolUtil {
    private const val LOG_TAG = "[TreadPoolUtil]"

    private val CPU_COUNT = Runtime.getRuntime().availableProcessors()
    /**
     * With 4 processors this gives 5 core threads and at most 9 threads in total.
     */
    private val CORE_POOL_SIZE = CPU_COUNT + 1 //核心线程数
    private val MAX_POOL_SIZE = CPU_COUNT * 2 + 1 //最大线程数
    private const val KEEP_ALIVE_SECONDS = 30 //线程空闲后的存活时长

    // 使用原子类命名的线程工厂
    private class NamedThreadFactory(
        private val namePattern: String,
        private val daemon: Boolean = true,
        private val priority: Int = Thread.NORM_PRIORITY
    ) : ThreadFactory {
        /**
         * The counter starts at 1, so the general pool's first thread is named
         * sdk-executor-thread-1.
         */
        private val threadCounter = AtomicInteger(1)

        override fun newThread(r: Runnable): Thread {
            val threadName = String.format(namePattern, threadCounter.getAndIncrement())
            val thread = Thread(r, threadName).apply {
                // Daemon threads do not keep the JVM alive when they are the only ones left.
                isDaemon = daemon
                this.priority = this@NamedThreadFactory.priority // 引用线程工厂的属性
                // 记录未捕获的异常
                uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { t, e ->
                    Log.e(LOG_TAG, "Thread ${t.name} crashed with exception: ${e.message}")
                }
            }
            return thread
        }
    }

    // 使用 lazy 初始化线程池
    private val threadPoolExecutorLazy: Lazy<ThreadPoolExecutor> = lazy {
        // New tasks go to core threads first, then fill the queue, and only then add threads up to
        // the maximum. With 4 processors, 5 busy core threads plus 16 queued tasks plus 4 extra
        // threads take 25 tasks, and the 26th is rejected. The pattern and capacity are const, so
        // declaring them below this point is fine.
        ThreadPoolExecutor(
            CORE_POOL_SIZE,
            MAX_POOL_SIZE,
            KEEP_ALIVE_SECONDS.toLong(),
            TimeUnit.SECONDS,
            LinkedBlockingQueue(QUEUE_CAPACITY),
            NamedThreadFactory(EXECUTOR_NAME_PATTERN)
        ).apply {
            // A rejected task runs on the thread that submitted it, which slows the caller instead
            // of dropping the work.
            setRejectedExecutionHandler(ThreadPoolExecutor.CallerRunsPolicy())
            // Core threads also end after 30 idle seconds, so an idle pool holds no threads.
            allowCoreThreadTimeOut(true)
        }
    }

    //定时任务线程池
    private const val SCHEDULE_POOL_NAME_PATTERN = "thread-schedule-pool-%d"
    private const val EXECUTOR_NAME_PATTERN = "sdk-executor-thread-%d"
    private const val CACHE_NAME_PATTERN = "sdk-cache-thread-%d"
    private const val QUEUE_CAPACITY = 16

    // 定时任务线程池的 lazy 初始化
    private val scheduledExecutorLazy: Lazy<ScheduledThreadPoolExecutor> = lazy {
        // Acts as a fixed pool of CORE_POOL_SIZE threads whose delay queue has no bound.
        ScheduledThreadPoolExecutor(CORE_POOL_SIZE, NamedThreadFactory(SCHEDULE_POOL_NAME_PATTERN, true)).apply {
            setRejectedExecutionHandler(ThreadPoolExecutor.DiscardOldestPolicy())
        }
    }

    // 使用原子类为缓存线程池命名
    private val cacheExecutorLazy: Lazy<ExecutorService> = lazy {
        // Has no size limit: a task that finds no idle thread gets a new one.
        Executors.newCachedThreadPool(NamedThreadFactory(CACHE_NAME_PATTERN))
    }

    // 获取缓存线程池实例
    private fun getCacheExecutor(): ExecutorService = cacheExecutorLazy.value

    // 获取定时任务线程池实例
    private fun getScheduledExecutor(): ScheduledExecutorService = scheduledExecutorLazy.value

    /**
     * 异步执行线程
     * [runnable] 线程
     */
    fun execute(runnable: Runnable) = getThreadPoolExecutor().execute(runnable)

    fun executeFuture(futureTask: FutureTask<*>) {
        getThreadPoolExecutor().execute(futureTask)
    }

    /**
     * 异步执行线程，并设计超时监听
     * @param callable 可异步执行的线程
     *      *      示例，异步发起请求
     *            ```
     *            val callable = Callable<String> {
     *                  calveRo.checkSID()
     *            }
     *            ThreadPoolUtil.executeWithTimeout(callable, 2)
     *            ```
     * @param timeout 超时时间，单位秒
     * @return String 异步执行线程方法的返回值
     */
    @Throws(ExecutionException::class, InterruptedException::class, TimeoutException::class)
    fun executeWithTimeout(callable: Callable<String>, timeout: Long): String {
        val future: Future<String> = getThreadPoolExecutor().submit(callable)
        // Blocks the caller for up to timeout seconds. On TimeoutException the task is not
        // cancelled and keeps running. If the pool was saturated, CallerRunsPolicy already ran the
        // callable inside submit, so get returns at once no matter how long the task took.
        return future.get(timeout, TimeUnit.SECONDS) ?: ""
    }

    /**
     * 使用缓存线程池异步执行线程，并设置超时监听
     * @param command 可异步执行的线程
     * @param timeout 超时时间，单位秒
     * @return String 异步执行线程方法的返回值
     */
    @Throws(ExecutionException::class, InterruptedException::class, TimeoutException::class)
    fun executeCachedWithTimeout(command: Callable<String>?, timeout: Long): String {
        // A null command returns an empty string without submitting anything.
        if (command == null) {
            return ""
        }
        val future: Future<String> = getCacheExecutor().submit(command)
        return future.get(timeout, TimeUnit.SECONDS) ?: ""
    }

    /**
     * 定时执行
     * @param runnable 可定时执行的线程
     * @param initDelay 初始延时，单位秒
     * @param delay 间隔时长，单位秒
     */
    fun scheduleRepeating(runnable: Runnable, initDelay: Long, delay: Long) {
        val executor = getScheduledExecutor()
        // The delay counts from the end of one run to the start of the next. If runnable throws,
        // no later runs happen.
        executor.scheduleWithFixedDelay(runnable, initDelay, delay, TimeUnit.SECONDS)
    }

    // 获取线程池实例
    fun getThreadPoolExecutor(): ThreadPoolExecutor = threadPoolExecutorLazy.value

    // 关闭所有线程池
    fun shutdownAll() {
        // Calling each getter creates any pool not yet used, only so it can be shut down. Shutdown
        // lets running and queued tasks finish.
        getScheduledExecutor().apply {
            if (!isShutdown) {
                shutdown()
            }
        }

        getThreadPoolExecutor().apply {
            if (!isShutdown) {
                shutdown()
            }
        }

        getCacheExecutor().apply {
            if (!isShutdown) {
                shutdown()
            }
        }
    }

    // 关闭缓存线程池
    fun shutdownCacheExecutor() {
        // Later submissions to this pool are rejected, because its lazy keeps holding the
        // shut-down instance.
        getCacheExecutor().apply {
            if (!isShutdown) {
                shutdown()
            }
        }
    }

    // 关闭定时任务线程池并返回未完成任务
    fun shutdownScheduledNow(): List<Runnable> = getScheduledExecutor().shutdownNow()
}
