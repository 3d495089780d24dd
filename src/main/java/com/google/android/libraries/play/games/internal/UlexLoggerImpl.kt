/*
 * Sends one logging request to every q3_2 node in list order, each given the stored b and the
 * cause, and zzb calls zzd on every node's log system.
 */
package com.google.android.libraries.play.games.internal

class UlexLoggerImpl(
    private val a: zzeo<q3_2>, private val b: Any) : o3_2 {

    init {
        a.size
    }

    override fun a(cause: j3_2, backgroundEventBuilderFactory: t5_2): Any {
        return backgroundEventBuilderFactory.a {
            // Every node writes its data into the same new log id.
            val result = j3_2()
            for (node in a) {
                // The data the factory passes in must be non-null, or this throws.
                node.b(it!!, b, cause, result)
            }
            result
        }
    }

    override fun zzb() {
        for (node in a) {
            node.logSystem.zzd()
        }
    }

    companion object {
        const val c = 0

        init {
            x7.j("com/google/android/libraries/play/logging/ulex/UlexLoggerImpl")
        }
    }
}
