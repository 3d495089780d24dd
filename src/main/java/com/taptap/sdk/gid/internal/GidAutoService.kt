/*
 * Registers the gid module in the kit's auto-service list through its marker annotation, starts
 * TapTapGid on init, and answers the "getGid" method call with the current gid.
 */
package com.taptap.sdk.gid.internal

import android.content.Context
import app.annotations.retained.TypeListMarker
import com.taptap.sdk.gid.TapTapGid
import com.taptap.sdk.kit.ITapTapOptions
import com.taptap.sdk.kit.TapTapSdkBaseOptions
import com.taptap.sdk.kit.internal.service.ITapAutoService

@TypeListMarker(ITapAutoService::class)
internal class GidAutoService : ITapAutoService {
    override fun getModuleName(): String = "TapTapGid"

    override fun init(context: Context, baseOptions: TapTapSdkBaseOptions, options: ITapTapOptions?): Boolean {
        super.init(context, baseOptions, options)
        TapTapGid.initInner(context, baseOptions)
        return true
    }

    /**
     * The base execute runs for every call; names are matched exactly, and any name other than
     * getGid yields null.
     */
    override fun execute(context: Context, methodName: String, parameters: Map<String, Any?>): Any? {
        super.execute(context, methodName, parameters)
        if (methodName == METHOD_GET_GID) {
            return TapTapGid.getGid()
        }
        return null
    }

    companion object {
        private const val METHOD_GET_GID = "getGid"
    }
}
