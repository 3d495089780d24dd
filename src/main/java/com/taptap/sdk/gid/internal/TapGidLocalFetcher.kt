/*
 * Looks up a gid in order: this app's SharedPreferences, then the SD card file, then the TapTap
 * apps for the current region, which answer through a service intent. The first two steps are
 * synchronous and call back at once; the remote step returns early and the callback fires later,
 * on the main thread, from each ResultReceiver reply. regionType is stored by
 * fetchGidInLocalStorage and read by getPkgNameWithRegionType, so it must be set before the
 * package list is built.
 */
package com.taptap.sdk.gid.internal

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.ResultReceiver
import com.taptap.sdk.gid.internal.util.TapOpenlogHelper
import com.taptap.sdk.gid.service.TapGidIntentService
import com.taptap.sdk.kit.internal.TapLogger

/**
 * 检索存储在 SharePreference 或者 SDCard 目录的 Gid, 以及从 TapTap 服务获取 Gid
 */
internal class TapGidLocalFetcher {
    /**
     * Package names of the TapTap apps asked for a gid, grouped by region below.
     */
    private enum class TapPackage(val packageName: String) {
        TAP_CN("com.taptap"),
        TAP_IO("com.taptap.global"),
        TAP_IO_LITE("com.taptap.global.lite")
    }

    /**
     * 0 selects the CN package, 1 selects the two global packages, and any other value yields no
     * package, so the remote step answers null at once.
     */
    private var regionType: Int = 0

    private fun startTapPackageGidFetch(
        context: Context?,
        packageNames: List<String>?,
        callback: ((String?) -> Unit)? = null
    ) {
        // A null or empty list answers null at once without starting any service.
        if (packageNames.isNullOrEmpty()) {
            callback?.invoke(null)
            return
        }
        tapPackageGidFetch(
            context,
            packageNames,
            callback
        )
    }

    private fun tapPackageGidFetch(
        context: Context?,
        packageNames: List<String>?,
        callback: ((String?) -> Unit)? = null
    ) {
        if (packageNames.isNullOrEmpty()) {
            callback?.invoke(null)
            return
        }
        // Every package is asked at the same time; the callback fires once for each package that
        // replies with a non-empty gid, so with both global apps installed it can fire twice, and
        // if no package replies with a gid it is never called.
        for (packageName in packageNames) {
            fetchTapService(context, packageName) { tapIdFromThisPackage ->
                if (!tapIdFromThisPackage.isNullOrEmpty()) {
                    callback?.invoke(tapIdFromThisPackage)
                }
            }
        }
    }

    private fun getPkgNameWithRegionType(): List<String>? {
        return when (regionType) {
            0 -> {
                arrayListOf(
                    TapPackage.TAP_CN.packageName
                )
            }
            1 -> {
                arrayListOf(
                    TapPackage.TAP_IO.packageName,
                    TapPackage.TAP_IO_LITE.packageName
                )
            }
            else -> {
                null
            }
        }
    }

    fun fetchGidInLocalStorage(
        context: Context,
        regionType: Int,
        callback: ((String?) -> Unit)? = null
    ) {
        // Stored first because getPkgNameWithRegionType reads this field later in the same call.
        this.regionType = regionType
        // The SharedPreferences value wins; the SD card file is read only when it is null or
        // empty.
        val tapGidInSpStore: String? = GidStorage.getSpGid(context)
        TapOpenlogHelper.reportTechnicalLog("fetched_sp_gid", mapOf("tapGid" to tapGidInSpStore))
        TapLogger.logd(TAG, "Fetched sp gid, tapGid = $tapGidInSpStore")
        val finalTapGidInSDCard =
            if (tapGidInSpStore.isNullOrEmpty()) {
                val tapGidInSDCard: String? = GidStorage.getSDCardGid(context)
                TapOpenlogHelper.reportTechnicalLog("fetched_sdcard_gid", mapOf("tapGid" to tapGidInSDCard))
                TapLogger.logd(TAG, "Fetched sdcard gid, tapGid = $tapGidInSDCard")
                tapGidInSDCard
            } else {
                tapGidInSpStore
            }
        val finalTapGidInRemote =
            if (finalTapGidInSDCard.isNullOrEmpty()) {
                val packages = getPkgNameWithRegionType()
                // The remote lookup runs only when both stores are empty and the host app is not
                // one of the region's TapTap packages; for example, with regionType 0 and host
                // "com.taptap", the empty local value is returned instead.
                if (packages.isNullOrEmpty() || !packages.contains(context.packageName)) {
                    TapOpenlogHelper.reportTechnicalLog(
                        "fetch_tap_remote_service_gid_start",
                        mapOf("packageName" to context.packageName)
                    )
                    TapLogger.logd(TAG, "Fetch tap remote service gid start")
                    startTapPackageGidFetch(
                        context,
                        getPkgNameWithRegionType()
                    ) { tapGid ->
                        TapOpenlogHelper.reportTechnicalLog(
                            "fetched_remote_gid", mapOf("tapGid" to tapGid)
                        )
                        TapLogger.logd(TAG, "Fetched remote gid, tapGid = $tapGid")
                        callback?.invoke(tapGid)
                    }
                    // Returning here keeps the final callback below from also firing; the result
                    // arrives only through the remote replies.
                    return
                } else {
                    finalTapGidInSDCard
                }
            } else {
                finalTapGidInSDCard
            }
        // Holds the local gid, or null or empty when the host is itself a TapTap package.
        callback?.invoke(finalTapGidInRemote)
    }

    companion object {
        const val TAG = "TapGidServiceFetcher"

        /**
         * 经 Parcel 重建为普通 ResultReceiver 后再放入 Intent
         */
        private fun receiverForSending(actualReceiver: ResultReceiver): ResultReceiver {
            val parcel: Parcel = Parcel.obtain()
            actualReceiver.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            // apply only gives the block CREATOR as its receiver; the return inside exits
            // receiverForSending itself.
            ResultReceiver.CREATOR.apply {
                val receiverForSending = this.createFromParcel(parcel)
                parcel.recycle()
                return receiverForSending
            }
        }
    }

    private fun fetchTapService(
        context: Context?,
        tapPackageName: String,
        callback: (String?) -> Unit
    ) {
        // A null context answers null at once, which tapPackageGidFetch then filters out.
        if (context == null) {
            callback.invoke(null)
            return
        }
        TapOpenlogHelper.reportTechnicalLog(
            "fetch_tap_remote_service",
            mapOf("pkg" to tapPackageName)
        )
        TapLogger.logd(TAG, "Fetch tap remote service, pkg = $tapPackageName")
        // Wraps both building and starting the intent, so any exception is turned into a null
        // answer in onFailure.
        runCatching {
        val intent = Intent()
        intent.putExtra("receiver",
            receiverForSending(object : ResultReceiver(Handler(Looper.getMainLooper())) {
                // Runs on the main thread through the Handler given to the receiver.
                override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
                    super.onReceiveResult(resultCode, resultData)
                    try {
                        // A present key passes its string on even when null or empty, which
                        // tapPackageGidFetch filters; an absent key answers null.
                        if (resultData.containsKey("unified_gid_result_param")) {
                            TapOpenlogHelper.reportTechnicalLog(
                                "get_gid_success",
                                mapOf("gid" to resultData.getString(
                                    "unified_gid_result_param"))
                            )
                            TapLogger.logd(TAG, "get gid success: ${resultData.getString("unified_gid_result_param")}")
                            callback.invoke(
                                resultData.getString("unified_gid_result_param")
                            )
                        } else {
                            TapOpenlogHelper.reportTechnicalLog(
                                "on_receive_result",
                                mapOf("msg" to "didn't contain unified_id_result_param")
                            )
                            TapLogger.logd(TAG, "onReceiveResult: didn't contain unified_id_result_param")
                            callback.invoke(null)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        )
        val bundle = Bundle()
        // The command name the target service reads to decide what to do.
        bundle.putString("cmd", "getUnifiedGid")
        intent.putExtras(bundle)
        // Points at the TapGidIntentService class inside the target TapTap package, so the intent
        // reaches that app's service rather than this app's own.
        intent.component =
            ComponentName(
                tapPackageName,
                TapGidIntentService::class.java.name
            )
        // Android O 及以上改用 startForegroundService
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A service started this way must call startForeground soon after starting, as the
            // platform requires.
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
        }.onFailure {
            // Any exception while building or starting the intent is reported as a null gid.
            callback.invoke(null)
        }
    }

}
