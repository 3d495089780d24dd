/*
 * Holds the process-wide SDK state (application context and options) and runs initialization once.
 * initialize stores the application context and options, checks clientId and clientToken, then
 * sets up the kit client, the event logger, the gatekeeper, the heartbeat switch and a gid
 * callback. It sets the initialized flag only after all of these steps. If the id checks throw,
 * the context and options stay stored while the flag stays false, so a later call runs the whole
 * sequence again.
 */
package com.taptap.sdk.core.internal

import android.content.Context
import androidx.annotation.Keep
import com.taptap.sdk.core.TapTapSdkOptions
import com.taptap.sdk.core.internal.event.TapEventLogger
import com.taptap.sdk.core.internal.event.TapPredefinedEvents
import com.taptap.sdk.core.internal.uitl.TapOpenlogHelper
import com.taptap.sdk.gid.TapTapGid
import com.taptap.sdk.gid.internal.IGidDataUpdateCallback
import com.taptap.sdk.kit.ITapTapOptions
import com.taptap.sdk.kit.TapTapSdkBaseOptions
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.exception.TapSdkException
import com.taptap.sdk.kit.internal.exception.TapSdkNotInitializedException
import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil
import com.taptap.sdk.kit.internal.service.TapTapServices
import java.util.concurrent.atomic.AtomicBoolean

object TapTapSdkInner {

    private const val TAG = "TapTapSdkInner"

    private var applicationContextOrNull: Context? = null


    private var sdkOptionsOrNull: TapTapSdkOptions? = null


    /**
     * Throws TapSdkNotInitializedException until initialize stores the context, which happens
     * before the id checks.
     */
    val applicationContext
        @JvmStatic get() =
            applicationContextOrNull
                ?: throw TapSdkNotInitializedException("The SDK has not been initialized, make sure to call TapTapSdk.Init() first.")

    val sdkOptions
        @JvmStatic get() = sdkOptionsOrNull
            ?: throw TapSdkNotInitializedException("The SDK has not been initialized, make sure to call TapTapSdk.Init() first.")

    /**
     * Internal read-write view of the options; when they are unset it throws
     * UninitializedPropertyAccessException rather than the SDK exception.
     */
    internal var currentSdkOptions
        get() = sdkOptionsOrNull ?: throw UninitializedPropertyAccessException("sdkOptions")
        set(value) {
            sdkOptionsOrNull = value
        }

    /**
     * Read without the lock by isInitialized and written only at the end of initialize.
     */
    private val initialized = AtomicBoolean(false)


    @JvmStatic
    @Keep
    fun isInitialized(): Boolean {
        return initialized.get()
    }

    /**
     * Synchronized, so concurrent callers run one at a time; once one call has succeeded, later
     * calls return at the flag check.
     */
    @JvmStatic
    @Synchronized
    fun initialize(
        applicationContext: Context,
        sdkOptions: TapTapSdkOptions,
        vararg options: ITapTapOptions
    ) {
        if (isInitialized()) {
            return
        }

        TapLogger.logi("TapTapSdk", "initialize start\nTapTapSdkOptions = $sdkOptions")


        // Stores the app-level context taken from whatever context was passed in.
        TapTapSdkInner.applicationContextOrNull = applicationContext.applicationContext
        TapTapSdkInner.currentSdkOptions = sdkOptions
        // An empty clientId or clientToken throws here, and the initialized flag is left false.
        if (sdkOptions.clientId.isEmpty()) {
            throw TapSdkException("A valid TapTap clientId must be not null or empty in init")
        }
        if (sdkOptions.clientToken.isEmpty()) {
            throw TapSdkException("A valid TapTap clientToken must be not null or empty in init")
        }

        TapLogger.enableLog = sdkOptions.enableLog

        //设置 oaid 证书
        TapIdentifierUtil.OAIDCertString = sdkOptions.oaidCert

        val tapTapSdkBaseOptions =
            TapTapSdkBaseOptions(sdkOptions.clientId, sdkOptions.clientToken, sdkOptions.region)
        // Gets the caller's original context, while the later steps use the stored application
        // context.
        TapTapKit.initializeClient(applicationContext, tapTapSdkBaseOptions, *options)
        TapEventLogger.initialize(TapTapSdkInner.applicationContext)

        val gatekeeper = TapGatekeeperManager
        gatekeeper.initialize(TapTapSdkInner.applicationContext)
        // Applies the current gatekeeper values at once; execute is skipped if no heartbeat
        // service is registered.
        TapEventLogger.autoEventEnable = gatekeeper.isAutoEventEnable()
        //设置是报开关
        TapTapServices.find("TapTapHeartbeat")?.execute(
            TapTapSdkInner.applicationContext,
            "enable",
            mapOf("enable" to gatekeeper.isHeartbeatEnable())
        )

        // Applies the switches again after queryGatekeeper calls back with fresh values.
        gatekeeper.queryGatekeeper {
            TapEventLogger.autoEventEnable = gatekeeper.isAutoEventEnable()
            //设置是报开关
            TapTapServices.find("TapTapHeartbeat")?.execute(
                TapTapSdkInner.applicationContext,
                "enable",
                mapOf("enable" to gatekeeper.isHeartbeatEnable())
            )
        }

        TapTapGid.registerGidUpdateCallback(object : IGidDataUpdateCallback {

            // Per-callback flag, so the first gid update reports event__init_gid and every later
            // one reports event__refresh_gid.
            private val gidInitialized = AtomicBoolean(false)

            override fun onGidUpdated(gid: String?) {
                if (gidInitialized.compareAndSet(false, true)){
                    TapOpenlogHelper.reportTechnicalLog("event__init_gid") {
                        return@reportTechnicalLog mapOf("gid" to gid)
                    }
                } else {
                    TapOpenlogHelper.reportTechnicalLog("event__refresh_gid") {
                        return@reportTechnicalLog mapOf("gid" to gid)
                    }
                }

                // A null gid is passed to the heartbeat service as an empty string.
                TapTapServices.find("TapTapHeartbeat")
                    ?.execute(
                        TapTapSdkInner.applicationContext,
                        "setGid",
                        mapOf("gid" to (gid ?: ""))
                    )
            }
        })

        // The callback is registered before this call, so a gid update triggered by this fetch can
        // reach it.
        TapTapGid.fetchRemoteGidIfNotFetched()
        TapPredefinedEvents.trackDeviceLogin(TapTapSdkInner.currentSdkOptions.properties)
        TapEventLogger.flush()

        // Set last, so isInitialized stays false if any earlier step throws.
        initialized.set(true)
        TapLogger.logw(message = "TapTapSdk Initialize Success")
    }


    /**
     * @throws TapSdkNotInitializedException
     */
    internal fun validateInitialized() {
        if (isInitialized().not()) {
            throw TapSdkNotInitializedException("The TapTapSdk has not been initialized successfully, Please call TapTapSdk.init to initialize and then call")
        }
    }


    /**
     * @throws TapSdkException
     */
    internal fun validateUserId() {
        // Null and empty user ids both fail.
        if (TapEventLogger.getUserId().isNullOrEmpty()) {
            throw TapSdkException("TapTapEvent setUser method not called, please call setUser method first")
        }
    }
}
