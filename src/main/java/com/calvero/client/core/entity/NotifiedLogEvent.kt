/*
 * Serializable record of three integer counters and two long timestamps, all mutable and starting
 * at zero.
 */
package com.calvero.client.core.entity

import java.io.Serializable

class NotifiedLogEvent : Serializable {
    companion object {
        private const val serialVersionUID = -2049663788279426165L
    }

    var status: Int = 0
    var count: Int = 0
    var retries: Int = 0
    var firstTime: Long = 0
    var lastTime: Long = 0
}
