/*
 * Listener that receives the uri string of a taken screenshot.
 */
package com.calvero.client.api.callback

interface IScreenShotCallback {
    fun onScreenShot(uri: String?)
}
