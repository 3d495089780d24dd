/*
 * Keeps running play-time totals for the device and for each user in one in-memory bean, loaded
 * once from private SharedPreferences as JSON and written back as JSON. The append methods only
 * change memory. Data is saved only when syncStore writes, which it skips within 30 seconds of the
 * last write unless forced. Resets clear counters and force an immediate write.
 */
package com.taptap.sdk.core.internal.event.playgame

import android.content.Context
import android.content.SharedPreferences
import com.taptap.sdk.core.internal.TapTapSdkInner
import com.taptap.sdk.core.internal.bean.TapPlayGameDurationBean
import com.taptap.sdk.core.internal.bean.TapUserDurationBean
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.json.TapJson

class TapPlayGameDurationStore {
    //region 同步以来的逻辑
    private val sp: SharedPreferences by lazy {
        TapTapSdkInner.applicationContext.applicationContext.getSharedPreferences(
            SP_FILE_PLAY_GAME_DURATION_BEAN,
            Context.MODE_PRIVATE,
        )
    }

    internal val playGameDurationBean: TapPlayGameDurationBean by lazy {
        // If parsing gives null, a fresh default bean is used instead.
        TapJson.fromJson<TapPlayGameDurationBean>(sp.getString(
            SP_KEY_PLAY_GAME_DURATION_BEAN,
            "") ?: ""
        ) ?: TapPlayGameDurationBean()

    }
    /**
     * Starts at 0, so the first unforced sync always writes, since the current time minus 0 far
     * exceeds 30000.
     */
    private var lastSaveTimestamp: Long = 0

    /**
     * 保存或同步游戏时长数据
     */
    fun syncStore(force: Boolean = false) {
        val currentTimestamp = System.currentTimeMillis()
        // Example: last write at 100000, call at 125000 gives 25000, which is at most 30000, so
        // nothing is saved. A call at 130001 writes. A gap of exactly 30000 is still skipped.
        if (!force && currentTimestamp - lastSaveTimestamp <= SYNC_INTERVAL) {
            return
        }
        sp.edit()
            .putString(
                SP_KEY_PLAY_GAME_DURATION_BEAN,
                TapJson.toJson(playGameDurationBean)
            )
            .apply()
        // Updated only after a write, so skipped calls do not push the window back.
        lastSaveTimestamp = currentTimestamp
        TapLogger.logd(TAG, "syncBean = $playGameDurationBean")
    }
    //endregion

    init {
        // Reading the lazy bean here makes construction load and parse the stored JSON.
        TapLogger.logd(TAG, "playGameDurationBean = $playGameDurationBean")
    }

    /**
     * 追加设备的在线时长  单位 毫秒
     */
    fun appendDeviceDuration(duration: Long) {
        // Not saved until the next syncStore that writes.
        playGameDurationBean.deviceDuration += duration
    }

    /**
     * 追加指定玩家的游戏时长
     */
    fun appendUserDuration(userId: String, duration: Long) {
        // Time goes to the first entry with this userId. Otherwise a new entry is added, so this
        // method never creates duplicates.
        val userDurationBean =
            playGameDurationBean.userDuration.firstOrNull { it.userId == userId }
        if (userDurationBean != null) {
            userDurationBean.duration += duration
        } else {
            playGameDurationBean.userDuration.add(
                TapUserDurationBean(
                    userId = userId,
                    duration = duration
                )
            )
        }
    }

    /**
     * 重置设备的存储时长
     */
    fun resetDeviceStore() {
        TapLogger.logd(TAG, "resetDeviceStore")
        playGameDurationBean.deviceDuration = 0
        // Forcing skips the interval check, so the reset is saved at once.
        syncStore(force = true)
    }

    /**
     * 重置用户的存储时长
     */
    fun resetUserStore() {
        TapLogger.logd(TAG, "resetUserStore")
        playGameDurationBean.userDuration.clear()
        syncStore(force = true)
    }

    companion object {
        private const val TAG = "TapPlayGameDurationStore"

        //region 同步以来的逻辑
        private const val SP_FILE_PLAY_GAME_DURATION_BEAN =
            "com.taptap.sdk.PlayGameDurationStore"
        private const val SP_KEY_PLAY_GAME_DURATION_BEAN = "sp_key_play_game_duration_bean"
        private const val SYNC_INTERVAL = 30000L // 同步间隔，单位为毫秒，例如 30 秒
        //endregion

    }
}
