/*
 * Holds a result code and message; createDefault gives code -1 with no message text.
 */
package com.calvero.client.nettool.util

data class TraceRouteResult(
        var code: Int,
        var message: String
) {

    companion object {
        fun createDefault(): TraceRouteResult {
            return TraceRouteResult(-1, "")
        }
    }
}
