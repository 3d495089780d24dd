/*
 * Measures how long the app stays in the foreground, both per device and per current user, and
 * reports these totals as predefined events. Lifecycle callbacks and the public setters only post
 * messages to one handler thread. That thread starts the clocks, adds elapsed time to the store on
 * a three-second timer, and flushes the stored totals on stop or track. deviceStartTime and
 * userStartTime are shared between callers and that thread, with -1 meaning the clock is not
 * running. initializeIfNotInitialized creates the store, and until then store updates are skipped.
 */
package com.taptap.sdk.core.internal.event.playgame

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import androidx.annotation.WorkerThread
import com.taptap.sdk.core.internal.TapCoreKit
import com.taptap.sdk.core.internal.TapTapSdkInner
import com.taptap.sdk.core.internal.event.TapPredefinedEvents
import com.taptap.sdk.core.internal.uitl.TapOpenlogHelper
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.utils.NetworkUtil
import com.taptap.sdk.kit.internal.utils.TapActivityLifecycleTracker
import java.util.concurrent.atomic.AtomicBoolean

internal object TapPlayGameDurationTracker {
    /**
     * Read by the handler on each tick and stop, so time is credited to whichever id is set when
     * the message runs.
     */
    internal var currentUserId: String? = null

    private var playGameDurationStore: TapPlayGameDurationStore? = null

    private const val TAG = "TapEventPlayGameTracker"

    /**
     * Tick period in milliseconds; each tick moves the elapsed time since the last tick into the
     * store and syncs it.
     */
    private const val MESSAGE_TIME_INTERVAL = 3000L
    private const val MESSAGE_DATA_TIME = "time"
    private const val MESSAGE_DATA_USERID = "userId"
    private const val MESSAGE_DATA_ONLY_USER = "only_user"
    private const val MESSAGE_CODE_TIMER = 17
    private const val MESSAGE_CODE_START = 18
    private const val MESSAGE_CODE_STOP = 19
    private const val MESSAGE_CODE_TRACK = 20

    /**
     * Lets only the first initializeIfNotInitialized call create the store and register callbacks.
     */
    private val isInitialized = AtomicBoolean(false)
    private val autoEventEnable = AtomicBoolean(false)

    /**
     * Set only by a START message while negative, so repeated starts do not restart a running
     * interval.
     */
    @Volatile
    internal var deviceStartTime = -1L

    @Volatile
    internal var userStartTime = -1L

    @WorkerThread
    internal fun appendDurationToStore(userId: String?) {
        TapCoreKit.assertIsNotMainThread()
        val currentTime = System.currentTimeMillis()

        // Example: a start at 10000 and a tick at 13000 append 3000, and the start moves to 13000
        // so the next tick adds only the new time.
        val deviceDuration = currentTime - deviceStartTime

        // A negative start means the clock is stopped, and a non-positive difference skips a clock
        // that went backwards.
        if (deviceStartTime > 0 && deviceDuration > 0) {
            deviceStartTime = currentTime
            playGameDurationStore?.appendDeviceDuration(deviceDuration)
        }

        val userDuration = currentTime - userStartTime

        // With no user id the user clock is left untouched and nothing is added for a user.
        if (!userId.isNullOrEmpty() && userStartTime > 0 && userDuration > 0) {
            userStartTime = currentTime
            playGameDurationStore?.appendUserDuration(userId, userDuration)
        }

        playGameDurationStore?.syncStore()
    }

    private fun handleAppOnBackground() {
        TapLogger.logd(TAG, "handleAppOnBackground")
        // STOP is queued before the timer is removed, so the final append still covers time up to
        // the background event.
        handlerSendStopMessage()
        handler.removeMessages(MESSAGE_CODE_TIMER)
    }

    private fun handleAppOnForeground() {
        TapLogger.logd(TAG, "handleAppOnForeground")
        handlerSendStartMessage()
        handlerSendTimerMessage()
    }

    private fun handlerSendStartMessage() {
        val message = handler.obtainMessage()
        message.what = MESSAGE_CODE_START
        val data = Bundle()
        // The timestamp is taken on the calling thread, so queue delay on the handler does not
        // shorten the interval.
        data.putLong(MESSAGE_DATA_TIME, System.currentTimeMillis())
        message.data = data
        handler.sendMessage(message)
    }

    private fun handlerSendStopMessage() {
        val message = handler.obtainMessage()
        message.what = MESSAGE_CODE_STOP
        val data = Bundle()
        data.putLong(MESSAGE_DATA_TIME, System.currentTimeMillis())
        message.data = data
        handler.sendMessage(message)
    }

    private fun handlerSendTimerMessage() {
        // Removing first keeps at most one pending tick when foreground events repeat.
        handler.removeMessages(MESSAGE_CODE_TIMER)
        handler.sendEmptyMessageDelayed(MESSAGE_CODE_TIMER, MESSAGE_TIME_INTERVAL)
    }

    private fun handlerSendTrackMessage(userId: String?, onlyUser: Boolean = false) {
        val message = handler.obtainMessage()
        message.what = MESSAGE_CODE_TRACK
        val data = Bundle()
        data.putString(MESSAGE_DATA_USERID, userId)
        data.putBoolean(MESSAGE_DATA_ONLY_USER, onlyUser)
        message.data = data
        handler.sendMessage(message)
    }

    // All duration bookkeeping runs on this dedicated background thread.
    private val handler by lazy {
        val handlerThread = HandlerThread("TapEventPlayGameTask")
        handlerThread.start()
        @Suppress("HandlerLeak")
        object : Handler(handlerThread.looper) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    MESSAGE_CODE_START -> {
                        // The user clock starts only when a user id is already set; setUserId
                        // starts it later otherwise.
                        if (deviceStartTime < 0)
                            deviceStartTime = msg.data.getLong(MESSAGE_DATA_TIME, -1L)
                        if (!currentUserId.isNullOrEmpty() && userStartTime < 0) userStartTime =
                            msg.data.getLong(MESSAGE_DATA_TIME, -1L)
                    }

                    MESSAGE_CODE_STOP -> {
                        // Totals are appended before both clocks reset to -1, so the time up to
                        // the stop is kept and the next START begins a fresh interval.
                        appendDurationToStore(currentUserId)
                        sendDeviceDuration()
                        sendUserDuration()
                        deviceStartTime = -1L
                        userStartTime = -1L
                    }

                    MESSAGE_CODE_TIMER -> {
                        appendDurationToStore(currentUserId)
                        // Re-posting itself forms the tick loop, which ends only when
                        // MESSAGE_CODE_TIMER is removed.
                        sendEmptyMessageDelayed(MESSAGE_CODE_TIMER, MESSAGE_TIME_INTERVAL)
                    }

                    MESSAGE_CODE_TRACK -> {
                        // Uses the id carried by the message rather than currentUserId, so time is
                        // credited to the id that was current when the message was sent.
                        appendDurationToStore(msg.data.getString(MESSAGE_DATA_USERID))
                        sendUserDuration()
                        if (!msg.data.getBoolean(MESSAGE_DATA_ONLY_USER, false))
                            sendDeviceDuration()
                    }
                }
            }
        }
    }

    @WorkerThread
    internal fun sendDeviceDuration() {
        TapCoreKit.assertIsNotMainThread()
        // Without a network the totals are not reset, only synced, so a later flush still reports
        // them.
        if (NetworkUtil.isNetworkAvailable(TapTapSdkInner.applicationContext)) {
            // With no store the device event reports 0.
            val deviceDuration = playGameDurationStore?.playGameDurationBean?.deviceDuration ?: 0L
            TapPredefinedEvents.trackDevicePlayGame(deviceDuration)
            playGameDurationStore?.resetDeviceStore()
        } else {
            playGameDurationStore?.syncStore(true)
        }
    }

    @WorkerThread
    internal fun sendUserDuration() {
        TapCoreKit.assertIsNotMainThread()
        if (NetworkUtil.isNetworkAvailable(TapTapSdkInner.applicationContext)) {
            // With no store this value is null and is passed through as it is.
            val userDuration = playGameDurationStore?.playGameDurationBean?.userDuration
            TapPredefinedEvents.trackUserPlayGame(userDuration)
            playGameDurationStore?.resetUserStore()
        } else {
            playGameDurationStore?.syncStore(true)
        }
    }

    fun initializeIfNotInitialized() {
        if (!isInitialized.compareAndSet(false, true)) return
        TapLogger.logd(TAG, "initialize start")
        playGameDurationStore = TapPlayGameDurationStore()

        TapActivityLifecycleTracker.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        // Already in the foreground at init, the clocks and timer are started directly.
        if (TapActivityLifecycleTracker.isAppForeground()) {
            handlerSendStartMessage()
            handlerSendTimerMessage()
        }
        TapLogger.logd(TAG, "initialize end")
    }

    private val lifecycleCallbacks = object : TapActivityLifecycleTracker.TapActivityLifecycleCallbacks {
        override fun onBackground(context: Context) {
            super.onBackground(context)
            TapOpenlogHelper.reportTechnicalLog("event__background")
            handleAppOnBackground()
        }

        override fun onForeground(context: Context) {
            super.onForeground(context)
            TapOpenlogHelper.reportTechnicalLog("event__foreground")
            handleAppOnForeground()
        }
    }

    fun setAutoEventEnable(enable: Boolean) {
        autoEventEnable.set(enable)
        // Enabling flushes current totals and restarts ticks but sends no START, so the clocks
        // keep whatever state they had.
        if (enable) {
            handlerSendTrackMessage(currentUserId)
            handlerSendTimerMessage()
        } else {
            // Disabling flushes and resets both clocks, then stops the tick loop.
            handlerSendStopMessage()
            handler.removeMessages(MESSAGE_CODE_TIMER)
        }
    }

    fun setUserId(userId: String?) {
        // Plain string equality, so changing from null to an empty string still counts as a
        // change.
        val isSameId = (currentUserId == userId)
        if (!isSameId) {
            // Queued only when the id changes. The message carries the previous id, and onlyUser
            // skips the device event.
            handlerSendTrackMessage(currentUserId, true)
        }
        // Set on the caller thread, so a tick already queued may credit its time to the new id.
        currentUserId = userId
        // This is written on the handler thread, after the queued track message has run.
        val startTime = System.currentTimeMillis()
        handler.post { if (!userId.isNullOrEmpty()) userStartTime = startTime }
    }
}
