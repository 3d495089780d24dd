/*
 * Defines a sharing contract: string constants name the target channels and the kinds of content,
 * and the methods take an Activity plus share data and report through an optional callback.
 */
package com.calvero.client.api

import android.app.Activity

import com.calvero.client.api.callback.ShareCallBack
import com.calvero.client.api.entity.ShareInfo

interface IShare {
    companion object {
        const val SHARE_CHANNEL_ALL = "All"

        const val SHARE_CHANNEL_FB = "Facebook"

        const val SHARE_CHANNEL_TWITTER = "Twitter"

        const val SHARE_CHANNEL_SINA = "Sina"

        const val SHARE_CHANNEL_WA = "WhatsApp"

        const val SHARE_CHANNEL_WECHAT = "WeChat"

        const val SHARE_CHANNEL_WECHAT_MOMENTS = "WeChatMoments"

        const val SHARE_CHANNEL_QQ = "QQ"

        const val SHARE_CHANNEL_QQ_ZONE = "QQZone"

        const val SHARE_CHANNEL_YOUTUBE = "YouTube"

        const val SHARE_CHANNEL_DOUYIN_PUB = "DouYin"


        /**
         * These keys name the kind of content being shared, kept apart from the channel names
         * above.
         */
        const val SHARE_TEXT = "shareText"

        const val SHARE_IMAGE = "shareImage"

        const val SHARE_LINK = "shareLink"
    }


    fun shareViaChannel(activity: Activity, shareInfo: ShareInfo?, callback: ShareCallBack?)

    fun openPlatSdkShare(activity: Activity, shareInfo: ShareInfo?, callback: ShareCallBack?)

    /**
     * Unlike the two methods above, this one needs a non-null ShareInfo.
     */
    fun shareVideoToApps(activity: Activity, shareInfo: ShareInfo, callback: ShareCallBack?)

    fun saveVideoToGallery(activity: Activity, filePath: String)
}
