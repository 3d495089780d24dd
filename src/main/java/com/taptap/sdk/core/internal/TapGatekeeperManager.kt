/*
 * Keeps the server-issued gatekeeper settings that decide whether automatic events and heartbeat
 * are enabled. initialize must run first: it opens a private SharedPreferences file and loads the
 * last cached settings, falling back to defaultGatekeeper. queryGatekeeper then posts the app's
 * platform, package name and signature to the gatekeeper endpoint with exponential backoff. A
 * successful reply or an invalid_client error replaces tapGatekeeper, writes it to the cache and
 * runs the caller's callback, while other failures only log and keep the current settings.
 */
package com.taptap.sdk.core.internal

import android.content.Context
import android.content.SharedPreferences
import com.taptap.sdk.core.internal.bean.TapGatekeeper
import com.taptap.sdk.core.internal.bean.TapGatekeeperCheck
import com.taptap.sdk.core.internal.bean.TapGatekeeperSwitch
import com.taptap.sdk.core.internal.event.putProperty
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.bean.TapHttpResponseError
import com.taptap.sdk.kit.internal.exception.TapSdkNotInitializedException
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.kit.internal.net.TapSdkHttp
import com.taptap.sdk.kit.internal.net.backoff.TapBackOff
import com.taptap.sdk.kit.internal.utils.TapSignKit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.random.Random
import kotlinx.serialization.json.JsonObject
import org.json.JSONObject

object TapGatekeeperManager {
    private const val TAG = "TapGatekeeperManager"
    private val isInitialized = AtomicBoolean(false)
    private const val GATEKEEPER_SP_NAME = "com.taptap.sdk.GATEKEEPER_SETTING"
    private const val URL_GATEKEEPER = "sdk-core/v1/gatekeeper"
    private const val HOST_CN = "tapsdk.tapapis.cn"
    private const val HOST_IO = "tapsdk.tapapis.com"

    private const val HOST_RND_CN = "tapsdk.api.xdrnd.cn"
    private const val HOST_RND_IO = "tapsdk.api.xdrnd.com"

    /**
     * Chosen on every read from the SDK options: region 1 uses HOST_IO, and 0 or any other value
     * uses HOST_CN.
     */
    private val host: String
        get() {
            return when (TapTapSdkInner.sdkOptions.region) {
                0 -> HOST_CN
                1 -> HOST_IO
                else -> {
                    HOST_CN
                }
            }
        }

    private const val KEY_GATEKEEPER = "key_gatekeeper"
    private lateinit var gatekeeperPref: SharedPreferences

    /**
     * Fallback used when the cache is empty or the server reply parses to null; the package check
     * starts as passing and both switch flags are passed as true.
     */
    internal var defaultGatekeeper = TapGatekeeper(
        check = TapGatekeeperCheck(true),
        switch = TapGatekeeperSwitch(true, true)
    )

    /**
     * Read by the enable checks below. Only this object replaces it, and it holds
     * defaultGatekeeper until initialize reads the cache.
     */
    internal var tapGatekeeper = defaultGatekeeper
        private set

    /**
     * An empty or missing cache entry yields defaultGatekeeper; if parsing throws, the error is
     * logged and tapGatekeeper keeps its previous value.
     */
    private fun readGatekeeperFromCache() {
        validateInitialized()
        try {
            val localGatekeeper = gatekeeperPref.getString(KEY_GATEKEEPER, "") ?: ""
            tapGatekeeper = localGatekeeper.takeIf { it.isNotEmpty() }?.let {
                TapJson.fromJson<TapGatekeeper>(it)
            } ?: defaultGatekeeper
        } catch (throwable: Throwable) {
            TapLogger.loge(TAG, null, throwable)
        }
    }

    private fun writeGatekeeperToCache() {
        validateInitialized()
        try {
            gatekeeperPref.edit().putString(KEY_GATEKEEPER, TapJson.toJson(tapGatekeeper)).apply()
        } catch (exception: Exception) {
            TapLogger.loge(TAG, null, exception)
        }
    }

    /**
     * Guards every cache access, since the lateinit gatekeeperPref exists only after initialize
     * has run.
     */
    private fun validateInitialized() {
        check(isInitialized.get()) {
            throw TapSdkNotInitializedException("The $TAG has not been initialized successfully")
        }
    }

    internal fun initialize(context: Context) {
        // The flag is set before gatekeeperPref is assigned, so the check in
        // readGatekeeperFromCache passes, and later calls return at once without reloading the
        // cache.
        if (!isInitialized.compareAndSet(false, true)) {
            return
        }

        TapLogger.logi("TapTapSdk", "TapGatekeeper initialize start")
        gatekeeperPref = context.getSharedPreferences(
            GATEKEEPER_SP_NAME, Context.MODE_PRIVATE
        )
        readGatekeeperFromCache()

        TapLogger.logi("TapTapSdk", "TapGatekeeper initialize end\nGatekeeperCache = $tapGatekeeper")
    }

    /**
     * A null switch counts as disabled, as does any flag value other than an exact true.
     */
    fun isAutoEventEnable(): Boolean {
        return tapGatekeeper.switch?.autoEvent == true
    }

    fun isHeartbeatEnable(): Boolean {
        return tapGatekeeper.switch?.heartbeat == true
    }

    fun queryGatekeeper(runnable: () -> Unit) {
        val jsonObject = JSONObject()
        jsonObject.putProperty("platform", "android")
        jsonObject.putProperty("package_name", TapTapSdkInner.applicationContext.packageName)
        jsonObject.putProperty("package_sign", TapSignKit.getSign(TapTapSdkInner.applicationContext))

        TapSdkHttp.post(
            host = host,
            api = URL_GATEKEEPER,
            params = jsonObject,
            firstDelay = Random.nextLong(600L),
            backoff = TapBackOff.Exponential(),
            callBack = object : TapSdkHttp.HttpCallBack {
                override fun onError(responseError: TapHttpResponseError?, throwable: Throwable?) {
                    if (null != throwable) {
                        TapLogger.logw(null, throwable.message ?: "TapGatekeeperManager unknown error 0x22")
                    } else {
                        when (responseError?.error) {
                            "error_local" -> TapLogger.logw(
                                null,
                                responseError.description ?: "TapGatekeeperManager unknown error 0x23"
                            )

                            "invalid_client" -> {
                                // Replaces the settings with a freshly built TapGatekeeper rather
                                // than defaultGatekeeper, persists it, and still runs the callback
                                // so the caller can react to the new state.
                                tapGatekeeper = TapGatekeeper()
                                writeGatekeeperToCache()
                                TapLogger.logw(
                                    "TapTapSdk",
                                    "Refreshes the startup status of the module based on the server error[${responseError.description}]\n$tapGatekeeper"
                                )
                                runnable()
                            }

                            else -> TapLogger.logw(null, responseError?.msg ?: "TapGatekeeperManager unknown error 0x24")
                        }
                    }
                }

                override fun onSuccess(data: JsonObject) {
                    try {
                        val gatekeeper = TapJson.fromJson<TapGatekeeper>(data)
                        // A failed package check is only logged; the reply is stored and used
                        // regardless.
                        val packageCorrect = gatekeeper?.check?.pkg == true
                        if (!packageCorrect) {
                            TapLogger.logw(
                                null,
                                "The package name or signature is incorrect\nPlease check the package name and signature"
                            )
                        }

                        // A null parse result falls back to defaultGatekeeper. The cache is
                        // written before runnable runs, and a parse exception skips both.
                        tapGatekeeper = gatekeeper ?: defaultGatekeeper
                        writeGatekeeperToCache()
                        TapLogger.logi(
                            "TapTapSdk",
                            "Refreshes the startup status of the module based on the server configuration\n$tapGatekeeper"
                        )
                        runnable()
                    } catch (exception: Exception) {
                        TapLogger.logd(TAG, exception)
                    }
                }
            }
        )
    }

}
