/*
 * Builds ACTION_SEND intents that carry a title, text with an optional link appended after '#',
 * and an optional image Uri. They go either to one exact app or into a chooser limited to several
 * resolved apps. Remote picture URLs are fetched through downloadImage, and a BitmapCallback class
 * then resumes the share with the result. Local paths, or a screenshot of the activity, are turned
 * into a Uri on the calling thread. Failures go to ShareCallBack.onShareFail, with code 1600
 * except for the screenshot case.
 */
package com.calvero.client.ui.share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Parcelable
import android.provider.MediaStore
import android.text.TextUtils
import com.calvero.client.api.callback.ShareCallBack
import com.calvero.client.api.entity.ShareInfo
import com.calvero.common.utils.ApkUtils
import com.calvero.common.utils.IoUtils
import com.calvero.common.utils.NtLog
import com.calvero.common.utils.ThreadPoolUtil
import java.io.FileInputStream

class ShareIntentHelper {

    /**
     * Filled from the activity on the first doShareBySystem call and kept after that.
     */
    private var context: Context? = null

    /**
     * Builds one intent per resolved app, each pinned to its package, so the chooser lists only
     * those apps. resolveInfos must not be empty, because removeAt(0) below throws on an empty
     * list.
     */
    fun shareWithChooser(context: Context, resolveInfos: List<ResolveInfo>, shareType: String?,
                         title: String?, content: String?, linkUrl: String?, shareVideoUri: Uri?, back: ShareCallBack?) {
        val shareIntents: MutableList<Intent> = ArrayList()
        val chooerIntent = Intent(Intent.ACTION_SEND)
        chooerIntent.type = "text/plain"
        chooerIntent.putExtra(Intent.EXTRA_SUBJECT, title)
        for (info in resolveInfos) {
            val packageName = info.activityInfo.packageName
            val targetIntent = Intent(Intent.ACTION_SEND)
            targetIntent.type = "text/plain"

            //Put a string in the intent, each apk can determine whether the plain text is written as a title
            var shareContent = if (TextUtils.isEmpty(content)) "" else content
            if (!TextUtils.isEmpty(linkUrl)) {
                shareContent = "$shareContent#$linkUrl"
            }
            targetIntent.putExtra(Intent.EXTRA_TEXT, shareContent)
            if (shareVideoUri != null) {
                targetIntent.type = "image/*"
                targetIntent.putExtra(Intent.EXTRA_STREAM, shareVideoUri)
            }

            //According to the package name, set as the sharing Intent application, not as the chooser
            targetIntent.setPackage(packageName)

            //Add to the collection
            shareIntents.add(targetIntent)
        }
        //Create a chooser with the title set
        val chooser = Intent.createChooser(shareIntents.removeAt(0), title)
        //The parameter Intent.EXTRA_INITIAL_INTENTS follows the chooser with an array of Parcelable
        chooser?.putExtra(Intent.EXTRA_INITIAL_INTENTS, shareIntents.toTypedArray<Parcelable>())
        //Open the selection dialog and share it to other apps
        context.startActivity(chooser)
    }

    /**
     * A non-empty path is parsed as a Uri as it is. With no path, only share type "shareImage"
     * leads to a screenshot saved to the media store, and in that case the context must be an
     * Activity or the cast throws. Any other type with no path returns null, which means a
     * text-only share.
     */
    private fun getShareImageUri(context: Context, shareType: String?, sharePicturePath: String?, back: ShareCallBack?): Uri? {
        var uri: Uri? = null
        if (!TextUtils.isEmpty(sharePicturePath)) {
            uri = Uri.parse(sharePicturePath)
        } else if ("shareImage" == shareType) {//share images by default
            val activity = context as Activity
            val bitmap: Bitmap? = ApkUtils.screenshot(activity)
            if (bitmap == null) {
                // This path alone reports ERROR_NO_BITMAP (-4) rather than 1600, and the null
                // return tells the caller that no image was obtained.
                back?.onShareFail(ERROR_NO_BITMAP, "bitmap is null!")
                return null
            }
            val bmUri =
                MediaStore.Images.Media.insertImage(activity.contentResolver, bitmap, null, null)
            // A failed media-store insert also yields null here, but without a failure callback.
            uri = if (bmUri != null) Uri.parse(bmUri) else null
        }
        return uri
    }

    fun shareToApp(activity: Activity, resolveInfo: ResolveInfo, title: String?, content: String?, linkUrl: String?, shareVideoUri: Uri?) {
        NtLog.info("[ShareManager] intentToApp:$content")
        val targetIntent = Intent(Intent.ACTION_SEND)
        val activityInfo = resolveInfo.activityInfo
        targetIntent.setPackage(activityInfo.packageName)
        targetIntent.setClassName(activityInfo.packageName, activityInfo.name) //Package name + activity name
        targetIntent.type = "text/*"
        targetIntent.putExtra(Intent.EXTRA_SUBJECT, title)

        //Put a string in the intent, each apk can determine whether the plain text is written as a title
        var shareContent = if (TextUtils.isEmpty(content)) "" else content
        if (!TextUtils.isEmpty(linkUrl)) {
            shareContent = "$shareContent#$linkUrl"
        }

        //Set a string in the intent
        targetIntent.putExtra(Intent.EXTRA_TEXT, shareContent)

        //Setting the shared image
        if (shareVideoUri != null) {
            targetIntent.type = "image/*"
            targetIntent.putExtra(Intent.EXTRA_STREAM, shareVideoUri)
        }

        //Jump to the application
        activity.startActivity(targetIntent)
    }

    /**
     * Single-app share. An http picture URL is downloaded and SystemImageShareCallback finishes
     * the share later; anything else goes through getShareImageUri and shareToApp straight away. A
     * null resolveInfo fails with 1600 before anything else runs.
     */
    private fun doShareBySystem(activity: Activity, resolveInfo: ResolveInfo?, shareInfo: ShareInfo, back: ShareCallBack?) {
        NtLog.info("[ShareManager] doShareBySystem ...")
        if (resolveInfo == null) {
            back?.onShareFail(1600, "resolveInfo is null!")
            return
        }
        if (context == null) {
            context = activity
        }
        val title = shareInfo.shareTitle
        val content = shareInfo.shareContent
        val linkUrl = shareInfo.shareLinkUrl
        val sharePictureUrl = shareInfo.sharePictureUrl
        NtLog.info(
            "[ShareManager] doShareBySystem ..." + sharePictureUrl
                    + "  shareContent:" + content
                    + "  sharePictureUrl:" + sharePictureUrl
        )
        if (ShareUtils.isHttpUrl(sharePictureUrl)) {
            NtLog.info("[ShareManager] try to share image url:$sharePictureUrl")
            downloadImage(
                sharePictureUrl,
                SystemImageShareCallback(activity, this, resolveInfo, title, content, linkUrl, shareInfo, back)
            )
        } else {
            NtLog.error("[ShareManager] doShareBySystem your picture url is not correct. try to share local iamge")
            val sharePicturePath = shareInfo.sharePicturePath
            val shareImageUri = getShareImageUri(activity, shareInfo.shareType, sharePicturePath, back)
            shareToApp(activity, resolveInfo, title, content, linkUrl, shareImageUri)
        }
    }

    /**
     * Returns silently when neither the URL nor the path is set. An http URL is downloaded and
     * handled by FbImageShareCallback; otherwise the local path is read by shareLocalImage.
     */
    private fun doFbImageShare(context: Context, shareInfo: ShareInfo, back: ShareCallBack?) {
        val sharePictureUrl = shareInfo.sharePictureUrl
        val sharePicturePath = shareInfo.sharePicturePath
        NtLog.info("[ShareManager] doFbImageShare:$sharePictureUrl  sharePicturePath:$sharePicturePath")
        //分享图片类型
        if (TextUtils.isEmpty(sharePictureUrl) && TextUtils.isEmpty(sharePicturePath)) {
            return
        }
        if (ShareUtils.isHttpUrl(sharePictureUrl)) {
            NtLog.info("[ShareManager] download image...")
            downloadImage(sharePictureUrl, FbImageShareCallback(back))
        } else {
            shareLocalImage(shareInfo, back)
        }
    }

    /**
     * Read or decode errors are printed and reported to back. The stream is closed in both outcomes.
     */
    private fun shareLocalImage(shareInfo: ShareInfo, back: ShareCallBack?) {
        NtLog.info("[ShareManager] shareLocalImage...")
        val sharePicturePath = shareInfo.sharePicturePath
        // An empty path is reported before any file is opened.
        if (TextUtils.isEmpty(sharePicturePath)) {
            back?.onShareFail(1600, "sharePicturePath is null!")
            return
        }
        var fis: FileInputStream? = null
        var photo: Bitmap? = null
        try {
            fis = FileInputStream(sharePicturePath)
            // decodeStream returns null for data it cannot decode, and that case does not go
            // through the catch block.
            photo = BitmapFactory.decodeStream(fis)
        } catch (e: Exception) {
            e.printStackTrace()
            back?.onShareFail(1600, "sharePicturePath read failed!")
        } finally {
            IoUtils.closeQuietly(fis)
        }
    }

    /**
     * Hands the work to ThreadPoolUtil.execute and returns; loadBitmap then downloads the image
     * and passes the bitmap, possibly null, to the callback.
     */
    private fun downloadImage(imageUrl: String?, callback: BitmapCallback?) {
        ThreadPoolUtil.execute { loadBitmap(imageUrl, callback) }
    }

    /**
     * Chooser counterpart of doShareBySystem. A remote URL goes through ChooserImageShareCallback;
     * otherwise the local-path or screenshot Uri, or null, goes straight to shareWithChooser.
     */
    private fun doShareWithImage(context: Context, resolveInfos: List<ResolveInfo>, shareInfo: ShareInfo, back: ShareCallBack?) {
        val sharePictureUrl = shareInfo.sharePictureUrl
        val sharePicturePath = shareInfo.sharePicturePath
        val shareType = shareInfo.shareType
        val title = shareInfo.shareTitle
        val content = shareInfo.shareContent
        val linkUrl = shareInfo.shareLinkUrl
        if (ShareUtils.isHttpUrl(sharePictureUrl)) { //share image by url
            downloadImage(
                sharePictureUrl,
                ChooserImageShareCallback(context, this, resolveInfos, shareType, title, content, linkUrl, back)
            )
        } else { //local image
            val shareImageUri = getShareImageUri(context, shareType, sharePicturePath, back)
            shareWithChooser(context, resolveInfos, shareType, title, content, linkUrl, shareImageUri, back)
        }
    }

    companion object {
        private const val TAG = "[ShareManager]"
        /**
         * Used only when the screenshot yields no bitmap; every other failure in these files uses
         * 1600.
         */
        const val ERROR_NO_BITMAP = -4

        /**
         * Lives in the companion, so it keeps no helper state. The URL goes to
         * ShareUtils.downloadBitmap as it is, even when null, and whatever comes back is passed to
         * the callback.
         */
        private fun loadBitmap(
            imageUrl: String?,
            callback: BitmapCallback?
        ) {
            val bitmap = ShareUtils.downloadBitmap(imageUrl)
            callback?.onBitmap(bitmap)
        }
    }
}
