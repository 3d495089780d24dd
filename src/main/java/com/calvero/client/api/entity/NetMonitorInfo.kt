/*
 * Carries role, server and network details and turns them into a JSON string and back. buildJson
 * writes each field under a key of the same name, and parseJson reads those same keys, so a key
 * renamed in one method must be renamed in the other. Both methods catch any exception and print
 * its stack trace instead of throwing it. On that path buildJson returns an empty string and
 * parseJson returns whatever it had filled in so far.
 */
package com.calvero.client.api.entity

import com.calvero.client.api.utils.JSONUtils
import org.json.JSONObject

/**
 * 网络监控数据封装
 */
class NetMonitorInfo {
    /**
     * Only isAuto is non-nullable. The string fields start as empty strings and domains starts as
     * null, so a fresh instance serializes with those defaults.
     */
    var isAuto: Boolean = false
    var roleId: String? = ""
    var roleName: String? = ""
    var serverId: String? = ""
    var serverName: String? = ""
    var areaId: String? = ""
    var uniqueId: String? = ""
    var domains: Map<String, String>? = null
    var cdnUrl: String? = ""
    var customInfo: String? = ""

    companion object {
        /**
         * 构建网络信息json
         */
        @JvmStatic
        fun buildJson(info: NetMonitorInfo?): String {
            // A null argument gives the same empty string as the failure path at the end of the
            // method.
            if (info == null) {
                return ""
            }

            try {
                val json = JSONObject()
                json.put("isAuto", info.isAuto)
                json.put("roleId", info.roleId)
                json.put("roleName", info.roleName)
                json.put("serverId", info.serverId)
                json.put("serverName", info.serverName)
                json.put("areaId", info.areaId)
                json.put("uniqueId", info.uniqueId)
                // domains is written as a nested object via JSONUtils.mapToJsonObject; parseJson
                // reads this key back through getString and json2map.
                json.put("domains", JSONUtils.mapToJsonObject(info.domains))
                json.put("cdnUrl", info.cdnUrl)
                json.put("customInfo", info.customInfo)

                return json.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return ""
        }

        @JvmStatic
        fun parseJson(json: String?): NetMonitorInfo? {
            // Null or empty text returns null. Any other text returns a non-null instance, even if
            // the text is not valid JSON.
            if (json.isNullOrEmpty()) {
                return null
            }

            val info = NetMonitorInfo()

            try {
                // Invalid JSON throws here. The catch prints the error and the method returns an
                // instance that still holds its defaults: isAuto false, empty strings and null
                // domains.
                val obj = JSONObject(json)
                info.isAuto =
                    JSONUtils.getBoolean(obj, "isAuto")
                info.areaId = JSONUtils.getString(
                    obj,
                    "areaId"
                )
                info.roleId =
                    JSONUtils.getString(obj, "roleId")
                info.roleName =
                    JSONUtils.getString(obj, "roleName")
                info.serverId = JSONUtils.getString(
                    obj,
                    "serverId"
                )
                info.serverName = JSONUtils.getString(
                    obj,
                    "serverName"
                )
                info.uniqueId = JSONUtils.getString(
                    obj,
                    "uniqueId"
                )
                info.domains = JSONUtils.json2map(
                    JSONUtils.getString(
                        obj,
                        "domains"
                    )
                )
                info.cdnUrl = JSONUtils.getString(
                    obj,
                    "cdnUrl"
                )
                info.customInfo = JSONUtils.getString(
                    obj,
                    "customInfo"
                )
            } catch (e: Exception) {
                // A failure partway through keeps the fields already assigned, and the remaining
                // fields keep their defaults.
                e.printStackTrace()
            }

            return info
        }
    }
}
