/*
 * Serializable holder pairing a version string that starts as "v1" with a nullable tag.
 */
package com.calvero.client.core.entity

import java.io.Serializable

class ConfigInfo : Serializable {
    companion object {
        private const val serialVersionUID = -6636447850711890006L
    }

    @JvmField
    var version: String = "v1"

    @JvmField
    var tag: String? = ""
}
