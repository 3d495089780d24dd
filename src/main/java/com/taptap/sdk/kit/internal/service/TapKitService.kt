/*
 * Kit module service, marked as an ITapAutoService implementation so the service lookup can find
 * it; it initialises with no work and handles one command, which stores the open id and tells the
 * heartbeat service about login or logout.
 */
package com.taptap.sdk.kit.internal.service

import android.content.Context
import app.annotations.retained.TypeListMarker
import com.taptap.sdk.kit.ITapTapOptions
import com.taptap.sdk.kit.TapTapSdkBaseOptions
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil

@TypeListMarker(ITapAutoService::class)
internal class TapKitService: ITapAutoService {

    override fun getModuleName(): String {
        return TapTapServices.SERVICE_KIT
    }

    override fun init(
        context: Context,
        baseOptions: TapTapSdkBaseOptions,
        options: ITapTapOptions?
    ): Boolean {
        return true
    }

    /**
     * The result is always null from the interface default, even for setOpenId, and other method
     * names do nothing.
     */
    override fun execute(context: Context, methodName: String, parameters: Map<String, Any?>): Any? {
        when (methodName) {
            method_SET_OPEN_ID -> {
                val openId = parameters["openId"] as? String
                TapIdentifierUtil.setOpenId(openId)
                // A missing, non-string or empty openId clears the id and sends logout, otherwise
                // login with the id; the heartbeat call uses TapTapKit.context, and if no
                // heartbeat service is found, only the id is stored.
                if (openId.isNullOrEmpty()) {
                    TapTapServices.find(TapTapServices.SERVICE_HEARTBEAT)?.execute(TapTapKit.context, "logout", emptyMap())
                } else {
                    TapTapServices.find(TapTapServices.SERVICE_HEARTBEAT)?.execute(TapTapKit.context, "login", mapOf("openId" to openId))
                }
            }
        }
        return super.execute(context, methodName, parameters)
    }

    companion object {

        private const val method_SET_OPEN_ID = "setOpenId"
    }
}
