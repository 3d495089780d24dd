/*
 * Declares log upload: uploadLog sends logs and reports through the callback, while setUploadParam
 * presets extra, limit and interval.
 */
package com.calvero.client.api

import android.content.Context
import com.calvero.client.api.callback.GenericCallBack

interface ILog {
    fun uploadLog(context: Context, extra: String?, callback: GenericCallBack?)
    fun setUploadParam(extra: String, limit: Int = 5, interval: Int = 2)
}
