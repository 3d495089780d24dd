/*
 * Forwards app lifecycle events, logout, share, payment and analytics reporting to the SDK
 * channels and data monitors that other code registers. The lifecycle, logout and share methods
 * fetch the channel list from ChannelRegistry and call every non-null channel whose name is not
 * "website". pay and querySkuDetails call only the first channel named "taptap". Image and video
 * shares go through handleCallMethod to the single channel stored under "facebook" in
 * SdkLoader.funChannels. Reporting methods either pick monitors by key or loop over all of
 * SdkLoader.dataMonitors, and the object keeps no state of its own.
 */
package com.calvero.client.inner

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle

import com.calvero.client.api.callback.GenericCallBack
import com.calvero.client.api.callback.PayCallBack
import com.calvero.client.api.callback.ShareCallBack
import com.calvero.client.api.callback.SkuDetailCallback
import com.calvero.client.api.entity.PayInfo
import com.calvero.client.api.entity.ShareInfo
import com.calvero.client.core.service.PayInfoCacheManager
import com.calvero.common.utils.NtsLogger
import com.calvero.common.utils.ReportJsonHelper

import sdk.loader.SdkLoader

import app.support.ChannelManager as ChannelRegistry

import app.pay.PayManager

import app.platform.PlatConstants

import kotlin.jvm.JvmStatic

object FunChannelIml {
    /**
     * The channel's generic result becomes a ShareCallBack outcome. Only code 1600 is reported as
     * a failure, with an empty message. Any other code goes to onShareSuccess unchanged. If no
     * "facebook" channel is registered, feedCallback is never invoked.
     */
    fun fbImageShare(imgData: Bitmap?, shareInfo: ShareInfo, feedCallback: ShareCallBack?) {
        NtsLogger.info("handleCallMethod ... fbImageShare")
        handleCallMethod("fbImageShare", arrayOf(imgData, shareInfo), GenericCallBack { code, msg, data ->
            if (code == 1600) {
                feedCallback?.onShareFail(code, "")
            } else {
                feedCallback?.onShareSuccess(code)
            }
        }, "")
    }

    /**
     * Uses the same code-to-outcome mapping as fbImageShare, but passes the Activity instead of a
     * bitmap in the argument array.
     */
    fun fbVideoShare(activity: Activity, shareInfo: ShareInfo, feedCallback: ShareCallBack?) {
        handleCallMethod("fbVideoShare", arrayOf(activity, shareInfo), GenericCallBack { code, msg, data ->
            if (code == 1600) {
                feedCallback?.onShareFail(code, "")
            } else {
                feedCallback?.onShareSuccess(code)
            }
        }, "")
    }

    /**
     * Gives the "facebook" channel the method name, the argument array, the callback and extend.
     * If the map entry is not an SdkChannel, the cast throws and the catch only prints the stack
     * trace. Every path returns null, so results reach callers only through back.
     */
    private fun handleCallMethod(methodName: String, args: Any?, back: GenericCallBack?, extend: String): Any? {
        try {
            val map = SdkLoader.funChannels
            val facebookSdkChannel = map["facebook"] as SdkChannel?
            if (facebookSdkChannel != null) {
                facebookSdkChannel.handleOpenCall(methodName, args, back, extend)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    @JvmStatic
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // An exception from one channel leaves the loop, so later channels in the list miss this
        // result.
        try {
            val channels = ChannelRegistry.getSdkChannels()
            for (sdkChannel in channels) {
                // A null entry passes this check because null differs from "website". The safe
                // call below then does nothing for it.
                if (sdkChannel?.getChannelName() != "website") {
                    sdkChannel?.onActivityResult(activity, requestCode, resultCode, data)
                }
            }
        } catch (e: java.lang.Exception) {
            NtsLogger.errorWithTag("onActivityResult", e.toString())
        }
    }

    /**
     * The JSON text is built once and sent to the appsflyer, talkingdata and facebook monitors in
     * that order. Keys with no monitor are skipped by the safe call. The "bdc" monitor receives
     * the PayInfo object itself rather than JSON.
     */
    fun logGooglePurchase(orderId: String, payInfo: PayInfo?) {
        val payInfoJson = ReportJsonHelper.toJson(payInfo).toString()
        for (key in listOf("appsflyer", "talkingdata", "facebook")) {
            val monitor = ChannelRegistry.getDataMonitor(key)
            monitor?.onPayFinish(payInfoJson)
        }
        val bdcMonitor = ChannelRegistry.getDataMonitor("bdc")
        bdcMonitor?.onPayFinish(payInfo)
    }

    /**
     * Reports the JSON and msg to the "firebase" monitor, then removes the cached PayInfo for
     * orderId. The removal runs even when no firebase monitor is registered.
     */
    fun logGooglePurchaseToFirebase(orderId: String, msg: String, payInfo: PayInfo?) {
        val monitor = ChannelRegistry.getDataMonitor("firebase")
        monitor?.onPayFinish(ReportJsonHelper.toJson(payInfo).toString(), msg)
        PayInfoCacheManager.removePayInfo(orderId)
    }

    /**
     * Only the "bdc" monitor is told that a charge is starting. It receives the PayInfo object,
     * which may be null.
     */
    fun logStartPurchase(payInfo: PayInfo?) {
        val monitor = ChannelRegistry.getDataMonitor("bdc")
        monitor?.onChargeRequest(payInfo)
    }

    /**
     * Reports to every monitor in SdkLoader.dataMonitors, not to keyed ones. The PayInfo comes
     * from PayManager and is serialized again for each monitor.
     */
    fun logPlatPointPurchase() {
        for (monitor in SdkLoader.dataMonitors) {
            monitor.onPayFinish(ReportJsonHelper.toJson(PayManager.getPayInfo()).toString())
        }
    }

    /**
     * facebook 上报 login complete
     */
    fun uploadFacebookLogin(loginType: Int) {
        // Only loginType 7 is reported, and any other value sends nothing. Monitors receive the
        // name from PlatConstants.getAccountTypeName, not the number.
        if (loginType == 7) {
            for (monitor in SdkLoader.dataMonitors) {
                monitor.onLoginByMethod(PlatConstants.getAccountTypeName(loginType))
            }
        }
    }

    /**
     * 上报 register complete
     */
    fun uploadRegister(registerType: Int, userId: String?) {
        // Every monitor is called for each registration. userId is passed through even when it is
        // null.
        for (monitor in SdkLoader.dataMonitors) {
            monitor.onRegisterComplete(PlatConstants.getAccountTypeName(registerType), userId)
        }
    }

    /**
     * Each non-website channel is asked to log out with an empty second argument. A throw from one
     * channel is only printed and ends the loop for the channels after it.
     */
    fun logout(activity: Activity) {
        try {
            val channels = ChannelRegistry.getSdkChannels()
            for (sdkChannel in channels) {
                if (sdkChannel?.getChannelName() != "website") {
                    sdkChannel?.logout(activity, "")
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Receives a Context rather than an Activity, so channels can run setup tied to the
     * application. Failures are logged under the tag "onApplicationCreate".
     */
    fun onApplicationCreate(context: Context) {
        try {
            val channels = ChannelRegistry.getSdkChannels()
            for (sdkChannel in channels) {
                if (sdkChannel?.getChannelName() != "website") {
                    sdkChannel?.onApplicationCreate(context)
                }
            }
        } catch (e: java.lang.Exception) {
            NtsLogger.errorWithTag("onApplicationCreate", e.toString())
        }
    }

    /**
     * The break ensures only the first "taptap" channel takes the payment. If none matches,
     * nothing runs and back is never called.
     */
    fun pay(activity: Activity, payInfo: PayInfo, back: PayCallBack?) {
        try {
            val channels = ChannelRegistry.getSdkChannels()
            for (sdkChannel in channels) {
                if (sdkChannel?.getChannelName() == "taptap") {
                    sdkChannel?.pay(activity, payInfo, back)
                    break
                }
            }
        } catch (e: java.lang.Exception) {
            NtsLogger.errorWithTagAndThrowable(
                    "PayError",
                    "Payment failed for TAP channel",
                    e
            )
        }
    }

    /**
     * Follows the same first-"taptap"-only rule as pay and passes an empty string as the fourth
     * argument. If no channel matches, back is not invoked.
     */
    fun querySkuDetails(activity: Activity, skuId: List<String>, type: String?, back: SkuDetailCallback?) {
        try {
            val channels = ChannelRegistry.getSdkChannels()
            for (sdkChannel in channels) {
                if (sdkChannel?.getChannelName() == "taptap") {
                    sdkChannel?.querySkuDetails(activity, skuId, type, "", back)
                    break
                }
            }
        } catch (e: java.lang.Exception) {
            NtsLogger.errorWithTag("querySkuDetails ", e.toString())
        }
    }

    /**
     * Every non-website channel receives the same back instance. This differs from fbImageShare,
     * which targets one channel.
     */
    fun share(activity: Activity, info: ShareInfo, back: ShareCallBack?) {
        try {
            val channels = ChannelRegistry.getSdkChannels()
            for (sdkChannel in channels) {
                if (sdkChannel?.getChannelName() != "website") {
                    sdkChannel?.share(activity, info, back)
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same fan-out as the other lifecycle forwards. An exception is logged under "onPause" and
     * stops the remaining channels.
     */
    fun onPause(activity: Activity) {
        try {
            val channels = ChannelRegistry.getSdkChannels()
            for (sdkChannel in channels) {
                if (sdkChannel?.getChannelName() != "website") {
                    sdkChannel?.onPause(activity)
                }
            }
        } catch (e: java.lang.Exception) {
            NtsLogger.errorWithTag("onPause", e.toString())
        }
    }

    /**
     * The permissions and grantResults arrays are handed to each channel as received.
     */
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        try {
            val channels = ChannelRegistry.getSdkChannels()
            for (sdkChannel in channels) {
                if (sdkChannel?.getChannelName() != "website") {
                    sdkChannel?.onRequestPermissionsResult(activity, requestCode, permissions, grantResults)
                }
            }
        } catch (e: java.lang.Exception) {
            NtsLogger.errorWithTag("onRequestPermissionsResult", e.toString())
        }
    }

    /**
     * Forwards the resume event to each non-website channel and logs any exception under
     * "onResume".
     */
    fun onResume(activity: Activity) {
        try {
            val channels = ChannelRegistry.getSdkChannels()
            for (sdkChannel in channels) {
                if (sdkChannel?.getChannelName() != "website") {
                    sdkChannel?.onResume(activity)
                }
            }
        } catch (e: java.lang.Exception) {
            NtsLogger.errorWithTag("onResume", e.toString())
        }
    }

    /**
     * bundle may be null and is passed to channels as is.
     */
    fun onSaveInstanceState(activity: Activity, bundle: Bundle?) {
        try {
            val channels = ChannelRegistry.getSdkChannels()
            for (sdkChannel in channels) {
                if (sdkChannel?.getChannelName() != "website") {
                    sdkChannel?.onSaveInstanceState(activity, bundle)
                }
            }
        } catch (e: java.lang.Exception) {
            NtsLogger.errorWithTag("onSaveInstanceState", e.toString())
        }
    }

    /**
     * Forwards the start event with the same website exclusion. Any exception is logged under
     * "onStart".
     */
    fun onStart(activity: Activity) {
        try {
            val channels = ChannelRegistry.getSdkChannels()
            for (sdkChannel in channels) {
                if (sdkChannel?.getChannelName() != "website") {
                    sdkChannel?.onStart(activity)
                }
            }
        } catch (e: java.lang.Exception) {
            NtsLogger.errorWithTag("onStart", e.toString())
        }
    }

    /**
     * Checks for null explicitly instead of using a safe call. The effect matches the other loops:
     * null entries and "website" are skipped.
     */
    fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        try {
            val channels = ChannelRegistry.getSdkChannels()
            for (sdkChannel in channels) {
                if (sdkChannel != null && sdkChannel.getChannelName() != "website") {
                    sdkChannel.onCreate(activity, savedInstanceState)
                }
            }
        } catch (e: java.lang.Exception) {
            NtsLogger.errorWithTag("onCreate", e.toString())
        }
    }

    /**
     * Calls the channels' one-argument onCreate overload. Errors use the same "onCreate" tag as
     * the Bundle variant.
     */
    fun onCreate(activity: Activity) {
        try {
            val channels = ChannelRegistry.getSdkChannels()
            for (sdkChannel in channels) {
                if (sdkChannel?.getChannelName() != "website") {
                    sdkChannel?.onCreate(activity)
                }
            }
        } catch (e: java.lang.Exception) {
            NtsLogger.errorWithTag("onCreate", e.toString())
        }
    }

    /**
     * Failures here are only printed to the stack trace, not sent to NtsLogger.
     */
    fun onStop(activity: Activity) {
        try {
            val channels = ChannelRegistry.getSdkChannels()
            for (sdkChannel in channels) {
                if (sdkChannel?.getChannelName() != "website") {
                    sdkChannel?.onStop(activity)
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Handles errors like onStop: a throw is printed and the channels after it are not destroyed.
     */
    fun onDestroy(activity: Activity) {
        try {
            val channels = ChannelRegistry.getSdkChannels()
            for (sdkChannel in channels) {
                if (sdkChannel?.getChannelName() != "website") {
                    sdkChannel?.onDestroy(activity)
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
