/*
 * Declares a listener that receives a changed bean payload as a nullable string.
 */
package com.calvero.client.api.callback

interface BdcServerBeanCallback {
    fun onChange(beandata: String?)
}
