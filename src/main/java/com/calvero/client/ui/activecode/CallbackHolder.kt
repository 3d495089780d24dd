/*
 * Keeps one process-wide GenericCallBack in a singleton, so one piece of code can store it and
 * another can fetch it later; each set call replaces the previous value, and null clears it.
 */
package com.calvero.client.ui.activecode

import com.calvero.client.api.callback.GenericCallBack

object CallbackHolder {
    private var currentCallback: GenericCallBack? = null

    fun getCallback(): GenericCallBack? {
        return currentCallback
    }

    fun setCallback(callback: GenericCallBack?) {
        currentCallback = callback
    }

    fun setCallbackWithTag(callback: GenericCallBack?, tag: String?) {
        currentCallback = callback
    }
}
