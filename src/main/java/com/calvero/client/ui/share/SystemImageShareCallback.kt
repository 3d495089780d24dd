/*
 * Finishes a single-app share once a picture download ends. A bitmap is saved to the media store
 * and its Uri is attached through shareToApp. A missing image either fails with 1600 for
 * "shareImage" or falls back to a text-only share.
 */
package com.calvero.client.ui.share

import android.app.Activity
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import com.calvero.client.api.callback.ShareCallBack
import com.calvero.client.api.entity.ShareInfo

class SystemImageShareCallback(
    private val activity: Activity,
    private val helper: ShareIntentHelper,
    private val resolveInfo: ResolveInfo,
    private val title: String?,
    private val content: String?,
    private val linkUrl: String?,
    private val shareInfo: ShareInfo,
    private val back: ShareCallBack?
) : BitmapCallback {
    override fun onBitmap(bitmap: Bitmap?) {
        if (bitmap != null) {
            val bmUri = MediaStore.Images.Media.insertImage(activity.contentResolver, bitmap, null, null)
                ?: return onBitmap(null)
            val imageUri = Uri.parse(bmUri)
            helper.shareToApp(activity, resolveInfo, title, content, linkUrl, imageUri)
        } else {
            if ("shareImage" == shareInfo.shareType) { //需要分享图片的情况下，一定要分享成功，否则需要回调失败
                back?.onShareFail(1600, "Share type is not match!")
                return
            }
            helper.shareToApp(activity, resolveInfo, title, content, linkUrl, null)
        }
    }
}
