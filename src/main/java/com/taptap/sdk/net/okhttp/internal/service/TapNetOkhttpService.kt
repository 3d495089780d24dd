/*
 * Registers the okhttp networking module as an auto-service. Init passes the client id, client
 * token and region from the base options to TapTapNetOkhttp.init and then reports success, while
 * execute handles no method names and always returns null.
 */
package com.taptap.sdk.net.okhttp.internal.service

import android.content.Context

import com.taptap.sdk.kit.ITapTapOptions
import com.taptap.sdk.kit.TapTapSdkBaseOptions
import com.taptap.sdk.kit.internal.service.ITapAutoService
import com.taptap.sdk.net.okhttp.internal.TapTapNetOkhttp

import app.annotations.retained.TypeListMarker

@TypeListMarker(ITapAutoService::class)
internal class TapNetOkhttpService : ITapAutoService {
    companion object {
        private const val TAG = "TapNetOkhttpService"
    }

    override fun getModuleName(): String = "TapTapNetOkhttp"

    override fun init(
        context: Context,
        baseOptions: TapTapSdkBaseOptions,
        options: ITapTapOptions?
    ): Boolean {
        super.init(context, baseOptions, options)
        TapTapNetOkhttp.init(
            context,
            baseOptions.clientId,
            baseOptions.clientToken,
            baseOptions.regionType
        )
        // Init reports success as soon as TapTapNetOkhttp.init returns, so a failure can surface
        // here only as an exception thrown from that call.
        return true
    }

    /**
     * Every method name is passed to the default implementation and its result is discarded.
     */
    override fun execute(context: Context, methodName: String, parameters: Map<String, Any?>): Any? {
        super.execute(context, methodName, parameters)
        return null
    }
}
