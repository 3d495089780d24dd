/*
 * Immutable serializable snapshot of one order's PayInfo, stamped with a creation time compared
 * against epoch milliseconds.
 */
package com.calvero.client.core.entity

import com.calvero.client.api.entity.PayInfo
import java.io.Serializable

data class PayInfoCache(
    val orderId: String,
    val payInfo: PayInfo,
    val createTime: Long
) : Serializable {
    // 缓存有效期：72小时 = 3 * 24 * 60 * 60 * 1000
    companion object {
        private const val serialVersionUID = -8160504415647529804L
        const val EXPIRY_MILLIS = 3 * 24 * 60 * 60 * 1000L
    }

    fun isExpired(): Boolean {
        // Age must strictly exceed 259,200,000 ms, so an entry exactly 72 hours old still counts
        // as valid.
        return System.currentTimeMillis() - createTime > EXPIRY_MILLIS
    }
}
