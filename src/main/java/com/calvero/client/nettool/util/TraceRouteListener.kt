/*
 * Declares the progress, failure and success events of a trace-route run.
 */
package com.calvero.client.nettool.util

interface TraceRouteListener {
    fun onUpdate(text: String)
    fun onFailed(code: Int, reason: String)
    fun onSuccess(traceRouteResult: TraceRouteResult)
}
