/*
 * Listener that receives a real-name result as a nullable JSON string.
 */
package com.calvero.client.api.callback

interface RealNameCallback {
    fun onResult(realNameJson: String?)
}
