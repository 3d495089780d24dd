/*
 * Handles sharing to Facebook, Twitter and YouTube: it lists those channel names, builds a
 * ShareChannel with an icon name for each, reports availability and dispatches a share.
 * findChannel and shareTo first map the given name through knownName, so "facebook" reaches the
 * Facebook branch. shareTo rejects a null ShareInfo with failure code 1600. Then checkAppInstalled
 * confirms the target package has a launchable activity, and otherwise shows a toast and fails
 * with code 1602.
 */
package share.website

import android.app.Activity
import android.text.TextUtils
import com.calvero.client.api.callback.ShareCallBack
import com.calvero.client.api.entity.ShareInfo
import com.calvero.client.api.utils.RUtil
import com.calvero.client.inner.FunChannelIml
import com.calvero.client.ui.share.ShareChannel
import com.calvero.client.ui.share.ShareChannelHandler
import com.calvero.client.ui.share.ShareUtils
import com.calvero.common.ui.ToastUtils
import com.calvero.common.utils.ApkUtils
import com.calvero.common.utils.NtLog

/**
 * Share to Facebook/Twitter/YouTube
 *
 */
class WebsiteShareProvider : ShareChannelHandler {
    companion object {
        private const val TAG = "[WebsiteShareProvider]"
    }
    /**
     * 是否支持分享平台
     */
    override fun isAvailable(activity:Activity,channel: String): Boolean {
        // An empty channel name is reported unavailable before any package lookup.
        if(TextUtils.isEmpty(channel)){
            return false
        }
        // Names are compared exactly here, without knownName, so any name other than these two
        // counts as available with no package check.
        return when (channel) {
            "Facebook" -> ApkUtils.hasLaunchableActivity(activity,"com.facebook.katana")
            "WhatsApp" -> ApkUtils.hasLaunchableActivity(activity,"com.whatsapp")
            else -> true
        }
    }

    override fun getChannelNames(): List<String> {
        return listOf("Facebook","Twitter","YouTube")
    }

    override fun findChannel(channel: String): ShareChannel {
        val shareChannel = ShareChannel()
        shareChannel.name = channel
        // An unrecognised name leaves iconName unset, while the name keeps the caller's original
        // spelling.
        when(knownName(channel)){
            "Facebook"-> shareChannel.iconName = "nt_login_fb"
            "YouTube"-> shareChannel.iconName = "nt_logo_youtube"
            "Twitter"-> shareChannel.iconName = "nt_login_twitter"
        }
        return shareChannel
    }

    override fun shareTo(activity:Activity,channel: String, info: ShareInfo?, callBack: ShareCallBack?) {
        NtLog.info(TAG,"shareToChannel: $channel")
        if(info == null){
            NtLog.error(TAG,"activity or shareInfo is null")
            callBack?.onShareFail(1600,"Invalid parameters")
            return
        }
        // A name outside the three channels matches no branch, so no share starts and the callback
        // is not invoked.
        when(knownName(channel)){
            "Facebook"->{//share video
                if(checkAppInstalled(activity,channel,"com.facebook.katana",callBack)){
                    FunChannelIml.fbVideoShare(activity,info, callBack)
                }
            }
            "YouTube"->{
                if(checkAppInstalled(activity,channel,"com.google.android.youtube",callBack)){
                    ShareUtils.shareToApp(activity,info, "com.google.android.youtube",callBack)
                }
            }
            "Twitter"->{
                if(checkAppInstalled(activity,channel,"com.twitter.android",callBack)){
                    ShareUtils.shareToApp(activity, info, "com.twitter.android", callBack)
                }
            }
        }

    }

    /** The channel's name as getChannelNames spells it, whatever the case of the given name. */
    private fun knownName(channel: String): String {
        // Falls back to the input unchanged, e.g. "twitter" gives "Twitter" but "Vimeo" stays
        // "Vimeo".
        return getChannelNames().firstOrNull { it.equals(channel, ignoreCase = true) } ?: channel
    }

    private fun checkAppInstalled(activity:Activity,channel: String, packageName: String, callBack: ShareCallBack?):Boolean {
        if (!ApkUtils.hasLaunchableActivity(activity, packageName)) {
            val fbUninstallTip =
                RUtil.getString(activity, "string_facebook_uninstall_toast")
            // The channel name is passed as the format argument of the resource string.
            val formattedTip = String.format(fbUninstallTip, channel)
            ToastUtils.showNormalToast(activity, formattedTip)
            callBack?.onShareFail(1602, "App not install!")
            return false
        }
        return true
    }

}
