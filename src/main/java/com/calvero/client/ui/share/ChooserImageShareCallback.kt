/*
 * Receives a downloaded bitmap, saves it to the media store to get a content Uri, and opens the
 * multi-app chooser with it. For share type "shareImage", a missing bitmap or Uri ends in a 1600
 * failure instead.
 */
package com.calvero.client.ui.share

import android.content.Context
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import com.calvero.client.api.callback.ShareCallBack

class ChooserImageShareCallback(
    private val context: Context,
    private val helper: ShareIntentHelper,
    private val resolveInfos: List<ResolveInfo>,
    private val shareType: String?,
    private val title: String?,
    private val content: String?,
    private val linkUrl: String?,
    private val back: ShareCallBack?
) : BitmapCallback {
    override fun onBitmap(bitmap: Bitmap?) {
        if (bitmap != null) {
            // insertImage returns null when the write fails, and a null result becomes a null Uri
            // here.
            val bmUri = MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, null, null)
            val imageUri = if (bmUri != null) Uri.parse(bmUri) else null
            if (imageUri == null && "shareImage" == shareType) {
                back?.onShareFail(1600, "Share type is failed!")
                return
            }
            // For any other share type, a null imageUri still goes on, which gives a text-only
            // chooser.
            helper.shareWithChooser(context, resolveInfos, shareType, title, content, linkUrl, imageUri, back)
        } else {
            if ("shareImage" == shareType) { //需要分享图片的情况下，一定要分享成功，否则需要回调失败
                back?.onShareFail(1600, "Share type is failed!")
                return
            }
            // A missing bitmap falls back to a text-only chooser unless an image was required.
            helper.shareWithChooser(context, resolveInfos, shareType, title, content, linkUrl, null, back)
        }
    }
}
