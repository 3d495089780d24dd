/*
 * Registers the openlog module as an auto service. init passes the client id, token and region
 * from the base options into TapOpenlogInner, and the log queues later read that region to pick
 * their host. execute is reached by a method name and a parameter map. It answers only the
 * obtain-openlog method, with a TapOpenlogImpl, and every other name gets null.
 */
package com.taptap.sdk.openlog.internal.service

import android.content.Context
import com.taptap.sdk.kit.ITapTapOptions
import com.taptap.sdk.kit.TapTapSdkBaseOptions
import com.taptap.sdk.kit.internal.service.ITapAutoService
import com.taptap.sdk.openlog.internal.TapOpenlogInner
import com.taptap.sdk.openlog.internal.constants.TapSdkProject
import app.annotations.retained.TypeListMarker

@TypeListMarker(value = [ITapAutoService::class])
internal class TapOpenlogService : ITapAutoService {
    private val moduleName = "TapTapOpenlog"

    override fun getModuleName(): String {
        return moduleName
    }

    override fun execute(
        context: Context,
        methodName: String,
        parameters: Map<String, Any?>
    ): Any? {
        super.execute(context, methodName, parameters)

        return when (methodName) {
            METHOD_OBTAIN_OPENLOG -> {
                // A missing key and a non-String value both become null through the safe cast, so
                // null or an empty string returns null without building anything.
                val project = parameters.get("project") as? String
                if (project.isNullOrEmpty()) {
                    return null
                }
                // The name must exactly match the value of a TapSdkProject entry; an unknown name
                // gives null rather than an error, and each match builds a new TapOpenlogImpl.
                if (TapSdkProject.values().map { it.value }.contains(project)) {
                    return TapOpenlogImpl(project)
                }
                null
            }

            else -> {
                null
            }
        }
    }

    override fun init(
        context: Context,
        baseOptions: TapTapSdkBaseOptions,
        options: ITapTapOptions?
    ): Boolean {
        super.init(context, baseOptions, options)
        // Stores the credentials and region for the whole module; the method then reports success
        // without checking them.
        TapOpenlogInner.init(baseOptions.clientId, baseOptions.clientToken, baseOptions.regionType)
        return true

    }

    companion object {
        private const val TAG = "TapOpenlogService"
        private const val METHOD_OBTAIN_OPENLOG = "obtainOpenlog"
    }
}
