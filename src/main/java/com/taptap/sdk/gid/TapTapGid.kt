/*
 * Holds one GID for the whole process, built from a value read from local storage and a value from
 * ThemisRemote, and tells registered listeners when that value changes. initInner stores the
 * application context, creates ThemisRemote for the region with remoteGidCallback attached, and
 * then starts the local-storage fetch. getGid uses the remote value first and falls back to the
 * local one. A non-empty remote value is written back to local stores on a background thread.
 */
package com.taptap.sdk.gid

import android.content.Context
import com.taptap.sdk.gid.internal.GidStorage
import com.taptap.sdk.gid.internal.IGidDataUpdateCallback
import com.taptap.sdk.gid.internal.TapGidLocalFetcher
import com.taptap.sdk.gid.internal.util.TapOpenlogHelper
import com.taptap.sdk.kit.TapTapSdkBaseOptions
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.annotation.TapSdkKeep
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import kotlin.properties.Delegates

@TapSdkKeep
object TapTapGid {

    private const val TAG = "TapTapGid"

    /**
     * 从本地存储中获取到的 Gid 值
     */
    @Volatile
    internal var localGid: String? = null

    // 用于控制是否需要进行初始化
    private val hasInit = AtomicBoolean(false)

    /**
     * 在 initInner 时进行赋值
     */
    internal var applicationContext: Context by Delegates.notNull()

    /**
     * A copy-on-write list, so notifyUpdateCallbacks can iterate it while other threads register
     * or unregister callbacks.
     */
    private val gidUpdateCallbacks = CopyOnWriteArrayList<IGidDataUpdateCallback>()

    internal var themisRemote: ThemisRemote? = null

    /**
     * Compares the remote value with localGid, not with getGid. For example, if local is "a" and
     * remote is "b", listeners are notified, and getGid then hands them "b".
     */
    private val remoteGidCallback: (String?) -> Unit = { remoteGid ->
        if (!remoteGid.isNullOrEmpty() && remoteGid != localGid) {
            // 远端 gid 不为空，且与本地 gid 不同，触发一次 gid 更新回调
            notifyUpdateCallbacks()
        }

        if (!remoteGid.isNullOrEmpty()) {
            // The writes run off the calling thread. applicationContext is assigned in initInner
            // before this callback is registered, so the delegate already holds a value here.
            thread {
                GidStorage.saveSpGid(applicationContext, remoteGid)
                GidStorage.saveSDCardGid(applicationContext, remoteGid)
                GidStorage.saveTapGidIntentService(applicationContext, remoteGid)
            }
        }
    }

    /**
     * 获取 Gid（不发起网络请求），远端 gid 为空时返回本地 gid
     */
    @JvmStatic
    fun getGid(): String? {
        return themisRemote?.getGid() ?: localGid
    }

    @JvmStatic
    fun fetchRemoteGidIfNotFetched() {
        themisRemote?.fetchGIdIfNotFetched()
    }

    internal fun notifyUpdateCallbacks() {
        // Nothing is sent while both values are null. When a remote value exists, listeners
        // receive it instead of the local one.
        val gid = getGid() ?: return
        gidUpdateCallbacks.forEach {
            it.onGidUpdated(gid)
        }
    }

    @JvmStatic
    fun registerGidUpdateCallback(callback: IGidDataUpdateCallback?) {
        // Null or already-registered callbacks are ignored. A new callback is sent the current GID
        // right away, if one exists.
        if (callback != null) {
            if (!gidUpdateCallbacks.contains(callback)) {
                gidUpdateCallbacks.add(callback)
                getGid()?.let {
                    callback.onGidUpdated(it)
                }
            }
        }
    }

    @JvmStatic
    fun unRegisterGidUpdateCallback(callback: IGidDataUpdateCallback?) {
        if (callback != null) {
            if (gidUpdateCallbacks.contains(callback)) {
                gidUpdateCallbacks.remove(callback)
            }
        }
    }

    /**
     * 初始化 TapTapGid
     */
    fun init(context: Context, baseOptions: TapTapSdkBaseOptions) {
        // 初始化 TapTapKit 客户端
        TapTapKit.initializeClient(context, baseOptions)
    }

    internal fun initInner(applicationContext: Context, baseOptions: TapTapSdkBaseOptions) {
        // hasInit is set only at the end, after ThemisRemote is created and the local fetch has
        // started.
        if (hasInit.get()) {
            return
        }

        TapOpenlogHelper.reportTechnicalLog("init_taptap_gid")
        TapLogger.logd(TAG, "init TapTapGid")
        this.applicationContext = applicationContext
        themisRemote = ThemisRemote().apply {
            init(baseOptions.regionType)
            register(remoteGidCallback)
        }

        TapGidLocalFetcher().apply {
            fetchGidInLocalStorage(
                applicationContext,
                baseOptions.regionType
            ) {
                TapOpenlogHelper.reportTechnicalLog("fetched_local_gid", mapOf("gid" to it))
                TapLogger.logd(TAG, "Fetched local Gid, gid=$it")

                // 仅当 localGid 为空，且 gid 不为空时，才对 localGid 进行赋值，并触发 notifyUpdate 回调
                if (!it.isNullOrEmpty()) {
                    // Only the first non-empty local result is stored. Listeners are notified only
                    // when the remote value is empty, because otherwise getGid would still return
                    // the remote value and listeners would see no change.
                    if (localGid.isNullOrEmpty()) {
                        localGid = it
                        if (themisRemote != null && themisRemote?.getGid().isNullOrEmpty()) {
                            // 远端 gid 为空，故触发一次 gid 更新回调
                            notifyUpdateCallbacks()
                        }
                    }
                }
            }
        }

        TapOpenlogHelper.reportTechnicalLog("taptapgid_inited")
        TapLogger.logd(TAG, "TapTapGid inited")
        hasInit.set(true)
    }
}
