/*
 * Delivers the result code, message and content of showing achievements.
 */
package com.calvero.client.api.callback

interface ShowAchivementCallback {
    fun onShowAchivementResult(code: Int, message: String?, content: String?)
}
