/*
 * Serializable bag of scalar flags, string lists and per-key maps, all with public mutable access.
 * Every map and list starts null, so readers must null-check them, while the scalar fields carry
 * fixed defaults. Members marked @JvmField appear to Java as plain fields, and the others through
 * Kotlin getters and setters.
 */
package com.calvero.client.core.entity

import java.io.Serializable

class SwitchInfo : Serializable {
    companion object {
        private const val serialVersionUID = 4431388053335016686L
    }

    var loginEnabled = false
    var channelSwitches: Map<String, Boolean>? = null
    @JvmField
    var whiteList: List<String>? = null
    var blackList: List<String>? = null
    @JvmField
    var labels: Map<String, String>? = null
    @JvmField
    var timeouts: Map<String, Long>? = null
    @JvmField
    var delays: Map<String, Long>? = null
    @JvmField
    var gateSwitches: Map<String, Boolean>? = null
    var featureSwitches: Map<String, Boolean>? = null
    @JvmField
    var autoLogin: Map<String, Boolean>? = null
    @JvmField
    var guestLogin: Map<String, Boolean>? = null
    @JvmField
    var realName: Map<String, Boolean>? = null
    @JvmField
    var payEnabled: Map<String, Boolean>? = null
    @JvmField
    var exitPrompt: Map<String, Boolean>? = null
    @JvmField
    var allowLists: Map<String, List<String>>? = null
    @JvmField
    var denyLists: Map<String, List<String>>? = null
    @JvmField
    var showFloat = false
    @JvmField
    var showAgreement = false
    @JvmField
    var debugMode = false
    @JvmField
    var checkRoot = false
    @JvmField
    var ruleSwitches: Map<String, Boolean>? = null
    @JvmField
    var ruleValues: Map<String, String>? = null
    var version = -1
    /**
     * Holds a string, not a boolean, and defaults to "no".
     */
    @JvmField
    var switchMode = "no"
    @JvmField
    var connectTimeout: Long = 6L
    @JvmField
    var readTimeout: Long = 4L
    /**
     * loginOpen, enabled, payOpen and logOpen all default to true, unlike the false defaults of
     * loginEnabled, showFloat, showAgreement, debugMode and checkRoot.
     */
    @JvmField
    var loginOpen: Boolean = true
    var enabled: Boolean = true
    @JvmField
    var payOpen: Boolean = true
    @JvmField
    var logOpen: Boolean = true
}
