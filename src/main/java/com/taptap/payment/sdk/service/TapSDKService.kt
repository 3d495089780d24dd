/*
 * A bound service whose binder reads the current user from a content provider under this app's own
 * package name and decodes its auth_data JSON into a TapSDKUser. Every bind gets the same binder
 * instance, so all clients share one object. A missing cursor, missing row or missing column
 * yields null instead of an error.
 */
package com.taptap.payment.sdk.service

import android.annotation.SuppressLint
import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Process
import android.widget.Toast

import com.taptap.sdk.kit.internal.TapLogger

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

class TapSDKService : Service() {
    companion object {
        const val TAG = "TapSDKService"
    }


    @OptIn(ExperimentalSerializationApi::class)
    private val binder: ITapSDKBinder.Stub = object : ITapSDKBinder.Stub() {
        @SuppressLint("Recycle")
        override fun getLoginUser(): TapSDKUser? {
            val uri = Uri.parse("content://${applicationContext.packageName}.tap_user.provider/current_user")
            // The use call closes the cursor on every exit, including the early null returns and a
            // decode exception, and skips closing when the query returned null.
            return contentResolver.query(uri, null, null, null, null).use { cursor ->
                if (cursor == null) {
                    TapLogger.loge(TAG, "getLoginUser cursor is null")
                    return@use null
                }
                // Only the first row is read; any further rows are ignored.
                if (cursor.moveToFirst()) {
                    val authDataColumn = cursor.getColumnIndex("auth_data")
                    if (authDataColumn < 0) {
                        return@use null
                    }
                    val authData = cursor.getString(authDataColumn)
                    // The default Json rejects missing and unknown keys, so any JSON that does not
                    // carry exactly the twelve fields throws a SerializationException out of this
                    // binder call.
                    Json.decodeFromString<TapSDKUser>(authData)
                } else {
                    TapLogger.logd(
                        TAG,
                        "pid:" + Process.myPid() + ":Get TapLoginData No Records Found"
                    )
                    return@use null
                }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        TapLogger.logd(TAG, "pid:" + Process.myPid() + ":MockPayService stop successfully")
        Toast.makeText(applicationContext, "MockPayService disconnected", Toast.LENGTH_SHORT)
            .show()
    }

    override fun onBind(intent: Intent): ITapSDKBinder.Stub {
        return binder
    }

}
