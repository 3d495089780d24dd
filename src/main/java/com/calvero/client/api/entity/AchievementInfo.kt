package com.calvero.client.api.entity

import java.io.Serializable

/**
 * 玩家成就信息实体类。
 *
 * 该类封装了单个成就的所有可序列化信息，包括成就的唯一标识、状态、类型、解锁时间以及（对于增量成就）当前进度。
 *
 *
 * 此类设计用于在成就数据能够被跨进程传输或序列化的场景下使用。
 */
data class AchievementInfo(
    /**
     * 成就的唯一标识符。
     */
    val achievementId: String,
    /**
     * 成就的类型，由 [.TYPE_STANDARD] 或 [.TYPE_INCREMENTAL] 定义。
     */
    val type: Int,
    /**
     * 成就的状态，由 [.STATE_UNLOCKED]、[.STATE_REVEALED] 或 [.STATE_HIDDEN] 定义。
     */
    val state: Int,
    /**
     * 成就解锁时的时间戳（毫秒），对于已解锁的成就有效。
     */
    val lastUpdatedTimestamp: Long,
    /**
     * 增量成就的当前步数。仅当成就类型为 [.TYPE_INCREMENTAL] 时有效。
     */
    val currentSteps: Int? = null,
    /**
     * 增量成就的总步数。仅当成就类型为 [.TYPE_INCREMENTAL] 时有效。
     */
    val totalSteps: Int? = null
) : Serializable {
    /**
     * TYPE_* and STATE_* both start at 0, so TYPE_STANDARD equals STATE_UNLOCKED. The fields are
     * plain Int, so compare type only with TYPE_* and state only with STATE_*.
     */
    companion object {
        /**
         * 成就类型：标准成就。这是一个一次性解锁的成就。
         */
        const val TYPE_STANDARD: Int = 0

        /**
         * 成就类型：增量成就。这是一个需要通过多次操作积累进度才能解锁的成就。
         */
        const val TYPE_INCREMENTAL: Int = 1

        /**
         * 成就状态：已解锁。
         */
        const val STATE_UNLOCKED: Int = 0

        /**
         * 成就状态：已暴露（但未解锁）。通常用于对玩家可见但未达成的成就。
         */
        const val STATE_REVEALED: Int = 1

        /**
         * 成就状态：已隐藏。该成就对玩家不可见。
         */
        const val STATE_HIDDEN: Int = 2


        /**
         * Keeps already-serialized instances readable. Changing this value makes older serialized
         * data fail to deserialize.
         */
        private const val serialVersionUID = -5159650358410055436L
    }
}
