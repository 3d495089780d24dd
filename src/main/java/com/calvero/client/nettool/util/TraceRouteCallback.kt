/*
 * Adapts TraceRouteListener to settable lambdas: a caller registers handlers for progress text,
 * failure and success, and each listener method forwards its arguments to the matching handler.
 */
package com.calvero.client.nettool.util

class TraceRouteCallback : TraceRouteListener {
    /**
     * Each handler stays null until its setter runs, and events that arrive before then are
     * dropped by the null-safe invoke.
     */
    private var updateCallback: ((String) -> Unit)? = null
    private var failedCallback: ((Int, String) -> Unit)? = null
    private var successCallback: ((TraceRouteResult) -> Unit)? = null

    /**
     * Calling a setter again replaces the earlier handler, so each event has only one handler.
     */
    fun setUpdateCallback(onUpdate: (String) -> Unit) {
        this.updateCallback = onUpdate
    }

    fun setFailedCallback(onFailed: (Int, String) -> Unit) {
        this.failedCallback = onFailed
    }

    fun setSuccessCallback(onSuccess: (TraceRouteResult) -> Unit) {
        this.successCallback = onSuccess
    }

    override fun onUpdate(text: String) {
        updateCallback?.invoke(text)
    }

    override fun onFailed(code: Int, reason: String) {
        failedCallback?.invoke(code, reason)
    }

    override fun onSuccess(traceRouteResult: TraceRouteResult) {
        successCallback?.invoke(traceRouteResult)
    }
}
