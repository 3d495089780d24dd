/*
 * Receives the stages of a request; only onSuccess must be implemented, and the other hooks do
 * nothing by default.
 */
package com.calvero.client.ui.mvp

interface RequestListener {
    fun onStart() {}

    fun onSuccess(response: String?)

    fun onFailure(code: Int, msg: String?) {}

    fun onComplete() {}
}
