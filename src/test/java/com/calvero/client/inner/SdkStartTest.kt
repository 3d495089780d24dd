/*
 * Checks the SDK start. It verifies the init callback answers 200, the app id and channel come
 * from config, and the data monitors and channels named by the config are loaded. It also checks
 * that the start-up requests reach the server and the app-ext answer is stored. Requests that hit
 * a server error or an unreachable address must end as Failure. The tests start the app again in
 * one JVM, so they check only what holds across starts.
 */
package com.calvero.client.inner

import com.calvero.client.api.CALVERO
import com.calvero.client.api.callback.UserCallBack
import com.calvero.common.network.ApiResult
import com.calvero.common.network.NetworkClient
import com.calvero.common.utils.ObjectStore
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import sdk.loader.SdkLoader
import stubs.runner.Host

/** The SDK core loads what the config names, and the start-up requests go through the network client. */
class SdkStartTest : Host() {

    @Test
    fun startLoadsTheConfiguredChannelsAndAnswersInit() {
        // Stays -1 if onInitSuccess never runs, so the 200 check also shows that the callback
        // fired.
        var initCode = -1
        // set as the game's callback until MainActivity sets its own, after CALVERO.onCreate has initialised the SDK
        CALVERO.instance.setUserCallBack(object : UserCallBack {
            override fun onInitSuccess(code: Int, message: String, data: String) { initCode = code }
            override fun onInitFail(code: Int, message: String, data: String) {}
            override fun onLoginSuccess(code: Int, message: String) {}
            override fun onLoginFail(code: Int, message: String, data: String) {}
            override fun onLoginCancel(code: Int, message: String) {}
            override fun onLogoutFinish(code: Int, message: String) {}
        })
        val main = player.start()
        assertEquals(200, initCode)
        // Read back from the config the started app loaded.
        assertEquals("1001", main.getConfigValue("AppId"))
        assertEquals("website", main.getChannelName())
        // one JVM plays several app starts, and SdkLoader's lists live as long as the process
        assertEquals(listOf("appsflyer", "facebook", "firebase"),
            SdkLoader.dataMonitors.map { it.javaClass.name.split('.')[4] }.distinct())
        // Checks that these are included, not an exact match, so other loaded channels do not
        // break it.
        assertTrue(SdkLoader.funChannels.keys.containsAll(listOf("facebook", "google", "googlegame")))
        assertNotNull(SdkLoader.chat)
        assertNotNull(SdkLoader.tpns)
    }

    @Test
    fun startupRequestsReachTheServerAndAreStored() {
        val main = player.start()
        // Each start-up path must be in the recorded requests by the time start returns.
        for (path in listOf("uout/info/get/switchInfo/v2", "uout/info/get/agreement", "uout/appExt/getAppExtInfo")) {
            assertTrue(path, server.requests.containsKey(path))
        }
        // The app-ext answer is stored under key sdkConfigParams in the ntAppExtInfo store.
        assertNotNull(ObjectStore.loadObject(main, "ntAppExtInfo", "sdkConfigParams"))
    }

    @Test
    fun serverErrorsAndAnUnreachableServerTakeTheFailurePath() {
        val main = player.start()
        val results = mutableListOf<ApiResult<JSONObject>>()
        // A path the server does not serve must still call back, as a Failure.
        NetworkClient.getRequest(main, "uout/no/such/endpoint", mapOf<String, Any?>(), { results.add(it) })
        val base = System.getProperty("calvero.server")
        System.setProperty("calvero.server", "http://127.0.0.1:9/")
        try {
            NetworkClient.getRequest(main, "uout/info/get/switchInfo/v2", mapOf<String, Any?>(), { results.add(it) })
            player.settle()
        } finally {
            System.setProperty("calvero.server", base)
        }
        // Both callbacks must have arrived after settle, one per request.
        assertEquals(2, results.size)
        assertTrue(results.all { it is ApiResult.Failure })
    }
}
