/*
 * Delivers a permission request's result code and content string.
 */
package com.calvero.client.api.callback

interface RequestPermissionCallback {
    fun onRequestPermissionResult(code: Int, content: String?)
}
