/*
 * Declares the push operations an implementation must supply: setup, reporting and reading the
 * token, and posting or clearing local notifications.
 */
package com.calvero.client.inner

import android.content.Context

import com.calvero.client.api.entity.LocalPushMessage

interface ITPNS {
    fun initPush(context: Context)
    fun reportPushToken(context: Context, token: String)
    fun getPushToken(context: Context): String
    fun localPush(context: Context, message: LocalPushMessage?)
    fun clearLocalPush(context: Context)
}
