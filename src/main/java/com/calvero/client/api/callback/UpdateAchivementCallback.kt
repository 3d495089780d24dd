/*
 * Delivers the result code, message and content of an achievement update.
 */
package com.calvero.client.api.callback

interface UpdateAchivementCallback {
    fun onUpdateAchivementResult(code: Int, message: String?, content: String?)
}
