/*
 * Carries an initialization result: a code, a message and a channel id.
 */
package com.calvero.client.inner.callback

data class PlatSdkInitResult(val code: Int, val msg: String, val channelId: String)
