package com.calvero.client.ui.share

import android.app.Activity
import com.calvero.client.api.callback.ShareCallBack
import com.calvero.client.api.entity.ShareInfo

/**
 * Per-channel share capability.
 */
interface ShareChannelHandler {
    /** Whether the channel [name] can be used. */
    fun isAvailable(activity: Activity, name: String): Boolean

    /** The channel names this handler provides. */
    fun getChannelNames(): List<String>

    /**
     * The picker metadata (name + icon) for [name].
     */
    fun findChannel(name: String): ShareChannel?

    /**
     * Share [shareInfo] through channel [name].
     */
    fun shareTo(activity: Activity, name: String, shareInfo: ShareInfo?, callBack: ShareCallBack?)
}
