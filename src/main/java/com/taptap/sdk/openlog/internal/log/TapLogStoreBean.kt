/*
 * Wraps one log record with an action string and a timestamp so it can be serialized and kept in a
 * store, where entries are ordered by time.
 */
package com.taptap.sdk.openlog.internal.log

import androidx.annotation.Keep
import androidx.annotation.RestrictTo
import com.taptap.sdk.kit.internal.store.ITapData
import com.taptap.sdk.openlog.internal.bean.TapLog
import kotlinx.serialization.Serializable

@Serializable
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@Keep
data class TapLogStoreBean(
    val action: String,
    val timeMillis: Long,
    val log: TapLog
) : ITapData<TapLogStoreBean> {
    /**
     * Orders entries only by timeMillis, ascending; two beans with equal times compare as 0 even
     * when their action or log differ.
     */
    override fun compareTo(other: TapLogStoreBean): Int {
        return this.timeMillis.compareTo(other.timeMillis)
    }


    companion object {
        private const val TAG = "TapLogBean"
    }

}
