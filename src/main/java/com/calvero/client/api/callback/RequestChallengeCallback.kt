/*
 * Delivers a challenge request's result code, message and nullable challenge string.
 */
package com.calvero.client.api.callback

interface RequestChallengeCallback {
    fun onRequestChallengeResult(code: Int, message: String?, challenge: String?)
}
