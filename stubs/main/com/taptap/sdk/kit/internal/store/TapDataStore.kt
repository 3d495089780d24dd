// Stand-in for the TapTap kit's TapDataStore (tap-kit, not served): a queue of items waiting to be
// reported. obtainData() hands out the batch in flight; clearInFlightAndStats drops it, or puts it back
// when the report failed. Items are kept in memory and copied to a file (Java serialization) when they
// allow it, so a restart keeps them.
package com.taptap.sdk.kit.internal.store

import android.content.Context
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

class TapDataStore<T : ITapData<T>>(
    context: Context,
    name: String,
    private val maxDataCount: Int,
    private val maxFlushCount: Long
) {
    private val file = File(context.filesDir, name)
    private val pending = ArrayList<T>()
    private val inFlight = ArrayList<T>()

    init {
        @Suppress("UNCHECKED_CAST")
        runCatching {
            if (file.exists()) ObjectInputStream(file.inputStream()).use { pending.addAll(it.readObject() as List<T>) }
        }
    }

    val accumulatedDataCount: Int
        @JvmName("accumulatedDataCountValue") get() = getAccumulatedDataCount()

    @Synchronized
    fun getAccumulatedDataCount(): Int = pending.size

    @Synchronized
    fun addData(data: T) {
        pending.add(data)
        while (pending.size > maxDataCount) pending.removeAt(0)
        persist()
    }

    /** The oldest items not yet in flight, at most maxFlushCount of them; they stay in flight until cleared. */
    @Synchronized
    fun obtainData(): List<T> {
        if (inFlight.isNotEmpty()) return ArrayList(inFlight)
        pending.sort()
        val count = minOf(pending.size.toLong(), maxFlushCount).toInt()
        inFlight.addAll(pending.subList(0, count))
        pending.subList(0, count).clear()
        return ArrayList(inFlight)
    }

    @Synchronized
    fun clearInFlightAndStats(restoreAccumulatedEvents: Boolean) {
        if (restoreAccumulatedEvents) pending.addAll(0, inFlight)
        inFlight.clear()
        persist()
    }

    private fun persist() {
        runCatching {
            ObjectOutputStream(file.outputStream()).use { it.writeObject(ArrayList(inFlight + pending)) }
        }.onFailure { file.delete() }
    }
}
