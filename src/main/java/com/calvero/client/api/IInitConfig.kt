/*
 * Declares environment and properties setup, config lookup by key, and the channel name.
 */
package com.calvero.client.api

interface IInitConfig{
    fun setEnv(evnType: Int)
    fun setConfigProperties(properties: String?)
    fun getConfigValue(key: String): String
    fun getChannelName(): String
}
