/*
 * Looks up ITapAutoService implementations registered with java.util.ServiceLoader by their module
 * name and caches each one found, so later lookups skip the loader; the constants are the names
 * callers pass to find.
 */
package com.taptap.sdk.kit.internal.service

import com.taptap.sdk.kit.internal.TapLogger
import java.util.ServiceLoader

internal object TapTapServices {

    const val SERVICE_CORE = "TapTapCore"

    const val SERVICE_COMPLIANCE = "TapTapCompliance"

    const val SERVICE_HEARTBEAT = "TapTapHeartbeat"

    const val SERVICE_GID = "TapTapGid"

    const val SERVICE_NET_OKHTTP = "TapTapNetOkhttp"

    const val SERVICE_KIT = "TapTapKit"

    const val SERVICE_PAYMENT = "TapTapPayment"

    const val SERVICE_LICENSE = "TapTapLicense"
    const val SERVICE_OPENLOG = "TapTapOpenlog"

    const val SERVICE_UPDATE = "TapTapUpdate"

    const val SERVICE_LOGIN = "TapTapLogin"

    private const val TAG = "TapServices"

    /**
     * Only successful lookups are stored; a name with no implementation is never cached, so each
     * later find for it loads the services again.
     */
    private val serviceCaches = mutableMapOf<String, ITapAutoService>()

    fun find(moduleName: String): ITapAutoService? {
        if (serviceCaches.containsKey(moduleName)) {
            return serviceCaches[moduleName]
        }
        try {
            val services = ServiceLoader.load(ITapAutoService::class.java)
            // The count only feeds the log messages: with several matches the first in loader
            // order is returned, and with none find returns null.
            val findService = services.count { it.getModuleName() == moduleName }
            if (findService > 1) {
                TapLogger.logd(TAG, "The implementation of the [${moduleName}] service is greater than one")
            } else if (findService == 0){
                TapLogger.logd(TAG, "The implementation of the [${moduleName}] service is 0")
            }
            val find = services.firstOrNull { it.getModuleName() == moduleName }
            find?.let {
                serviceCaches[moduleName] = it
            }
            return find
        } catch (e: Exception) {
            TapLogger.logd(TAG, e)
        }
        return null
    }
}
