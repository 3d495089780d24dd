/*
 * Declares exit and resource release for an activity, each taking an optional message; the
 * exit-callback setter defaults to doing nothing.
 */
package com.calvero.client.api

import android.app.Activity
import com.calvero.client.api.callback.ExitCallBack

interface IExit {
    fun exit(activity: Activity, message: String?)
    fun releaseResource(activity: Activity, message: String?)
    fun setExitCallback(callback: ExitCallBack?) {}
}
