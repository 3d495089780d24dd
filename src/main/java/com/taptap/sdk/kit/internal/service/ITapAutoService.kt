/*
 * Contract for SDK modules that are found by module name; the default init only logs the client id
 * and region, masking the token, and reports success.
 */
package com.taptap.sdk.kit.internal.service

import android.content.Context
import androidx.annotation.Keep
import com.taptap.sdk.kit.ITapTapOptions
import com.taptap.sdk.kit.TapTapSdkBaseOptions
import com.taptap.sdk.kit.internal.TapLogger
import org.json.JSONException

@Keep
interface ITapAutoService {
    fun getModuleName(): String

    @Throws(JSONException::class)
    fun init(context: Context, baseOptions: TapTapSdkBaseOptions, options: ITapTapOptions?): Boolean {
        TapLogger.logd("TapService-${getModuleName()}", "Service start init : clientId = ${baseOptions.clientId}, clientToken = *** , regionType = ${baseOptions.regionType}")
        return true
    }

    /**
     * The default handles no method name and returns null, so implementers can fall back to it for
     * unknown names.
     */
    fun execute(context: Context, methodName: String, parameters: Map<String, Any?>): Any? {
        return null
    }
}
