/*
 * Adapts TraceRouteListener to lambdas: callers register update, success and failure callbacks
 * through the setters, and each listener method passes its arguments to the matching callback. An
 * event with no callback set does nothing, and setting a callback again replaces the previous one.
 */
package com.calvero.client.nettool.util

class TraceRouteHandler : TraceRouteListener {

    private var updateCallback: ((String) -> Unit)? = null
    private var successCallback: ((TraceRouteResult) -> Unit)? = null
    private var failedCallback: ((Int, String) -> Unit)? = null

    fun setOnUpdate(callback: (String) -> Unit) {
        this.updateCallback = callback
    }

    fun setOnSuccess(callback: (TraceRouteResult) -> Unit) {
        this.successCallback = callback
    }

    fun setOnFailed(callback: (Int, String) -> Unit) {
        this.failedCallback = callback
    }

    override fun onUpdate(text: String) {
        updateCallback?.invoke(text)
    }

    override fun onSuccess(traceRouteResult: TraceRouteResult) {
        successCallback?.invoke(traceRouteResult)
    }

    override fun onFailed(resultCode: Int, reason: String) {
        failedCallback?.invoke(resultCode, reason)
    }
}
