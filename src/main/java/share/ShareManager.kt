/*
 * Sends share content to other Android apps through ACTION_SEND intents, either straight to one
 * resolved app (shareBySystem) or through a chooser limited to a list of resolved apps
 * (shareWithResolvedApps). Both entry points get the image from one of three sources. The first is
 * a remote picture URL, downloaded in a ThreadPoolUtil task and handed to a BitmapCallback. The
 * second is a local picture path parsed as a URI, and the third, for the "shareImage" type with no
 * path, is a screenshot of the activity. Downloaded and screenshot bitmaps are first written to
 * MediaStore, so the target app receives a content URI. Failures found here go to
 * ShareCallBack.onShareFail and end the flow, and no success callback is made in this code.
 */
package share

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
import com.calvero.client.ui.share.BitmapCallback
import com.calvero.common.utils.ApkUtils
import com.calvero.common.utils.IoUtils
import com.calvero.common.utils.NtsLogger
import com.calvero.common.utils.ThreadPoolUtil

import java.io.FileInputStream

/**
 * The nested callbacks hold a reference to this instance, so they can call its private
 * insertImage, startIntentToApp and startChooser once a download finishes.
 */
class ShareManager {

    /**
     * Set to the first activity passed to shareBySystem and not replaced by later calls.
     */
    @JvmField
    var context: Context? = null
    fun shareBySystem(
        activity: Activity,
        resolveInfo: ResolveInfo?,
        shareInfo: ShareInfo, shareBack: ShareCallBack?
    ) {
        NtsLogger.info("[ShareManager] doShareBySystem ...")

        // With no target activity nothing can be sent, so the callback gets 1600 and the method
        // returns before any image work.
        if (resolveInfo == null) {
            shareBack?.onShareFail(
                1600,
                "resolveInfo is null!"
            )
            return
        }
        if (context == null) {
            context = activity
        }
        val shareTitle = shareInfo.shareTitle
        val shareContent = shareInfo.shareContent
        val shareLinkUrl = shareInfo.shareLinkUrl
        val shareImageUrl = shareInfo.sharePictureUrl
        NtsLogger.info("[ShareManager] doShareBySystem ...${shareImageUrl}" + "  shareContent:" + shareContent + "  sharePictureUrl:" + shareImageUrl)
        // A remote URL takes the asynchronous path: the intent is started later from
        // SystemShareBitmapCallback, so this method returns before the share is sent.
        if (ShareHelper.isHttpUrl(shareImageUrl)) {
            NtsLogger.info("[ShareManager] try to share image url:${shareImageUrl}")
            this.downloadImage(
                shareImageUrl,
                SystemShareBitmapCallback(activity, this, resolveInfo,
                    shareTitle,
                    shareContent, shareLinkUrl, shareInfo, shareBack))

        } else {
            NtsLogger.error("[ShareManager] doShareBySystem your picture url is not correct. try to share local iamge")
            val picturePath = shareInfo.sharePicturePath
            val imageUri =
                resolveImageUri(activity, shareInfo.shareType, picturePath, shareBack)
            // A null URI starts a text-only share, unless resolveImageUri has already
            // reported onShareFail.
            if (imageUri == null && shareInfo.shareType == "shareImage") {
                return
            }
            startIntentToApp(activity, resolveInfo, shareTitle, shareContent, shareLinkUrl, imageUri)
        }

    }

    /**
     * Returns null in two cases: after a reported failure of the screenshot or the store insert,
     * or silently when the path is empty and the type is not "shareImage". For example, type
     * "shareText" with path "" gives null, and the caller sends text only. A non-empty path is
     * parsed without checking that the file exists.
     */
    private fun resolveImageUri(
        context: Context,
        shareType: String?,
        sharePicturePath: String?,
        shareBack: ShareCallBack?
    ): Uri? {
        var imageUri: Uri? = null
        if (!TextUtils.isEmpty(sharePicturePath)) {
            imageUri = Uri.parse(sharePicturePath)
        } else if (shareType == "shareImage") {
            // This cast throws ClassCastException for a non-Activity context, so only an activity
            // may reach this branch.
            val activity = context as Activity
            val bitmap = ApkUtils.screenshot(activity)
            if (bitmap == null) {
                shareBack?.onShareFail(ERROR_BITMAP_NULL, "bitmap is null!")
                return null
            }
            // Stays null here because insertImage has already called onShareFail.
            imageUri = insertImage(activity, bitmap, shareBack) ?: return null
        }
        return imageUri
    }

    /**
     * Writes the bitmap into the device's image store so the receiving app can read it through a
     * content URI. Null, after onShareFail, when the store refuses it.
     */
    private fun insertImage(context: Context, bitmap: Bitmap, back: ShareCallBack?): Uri? {
        val insertedPath = MediaStore.Images.Media.insertImage(
            context.contentResolver, bitmap, null, null
        )
        if (insertedPath == null) {
            back?.onShareFail(1600, "insert image failed!")
            return null
        }
        return Uri.parse(insertedPath)
    }

    /**
     * Builds one ACTION_SEND intent per resolved app, pinned with setPackage, and every intent
     * carries the same text and optional image stream. resolveList must hold at least one entry,
     * because removeAt(0) throws on an empty list.
     */
    private fun startChooser(
        context: Context,
        resolveList: List<ResolveInfo>,
        shareType: String?,
        shareTitle: String?,
        shareContent: String?,
        shareLinkUrl: String?,
        imageUri: Uri?,
        shareBack: ShareCallBack?
    ) {
        val imageLinkSet = ArrayList<Intent>()
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle)
        for (resolveInfo in resolveList) {
            val packageName = resolveInfo.activityInfo.packageName
            val intentItem = Intent(Intent.ACTION_SEND)
            intentItem.type = "text/plain"
            // The text is the content, then "#" and the link when each is present. Content "Hi"
            // with link "L" gives "Hi#L", empty content with link "L" gives "#L", and neither
            // gives "".
            var extraContext = if (!TextUtils.isEmpty(shareContent)) shareContent else ""
            if (!TextUtils.isEmpty(shareLinkUrl)) {
                extraContext += "#$shareLinkUrl"
            }
            intentItem.putExtra(Intent.EXTRA_TEXT, extraContext)
            if (imageUri != null) {
                intentItem.type = "image/*"
                intentItem.putExtra(Intent.EXTRA_STREAM, imageUri)
            }
            intentItem.setPackage(packageName)
            imageLinkSet.add(intentItem)
        }
        // The first intent becomes the chooser's main target and the rest go in as
        // EXTRA_INITIAL_INTENTS. With three apps, one is removed from the list and two are passed
        // as extras, so all three are offered.
        val targetShareIntent = Intent.createChooser(imageLinkSet.removeAt(0), shareTitle)
        targetShareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, imageLinkSet.toTypedArray<Parcelable>())
        context.startActivity(targetShareIntent)
    }

    /**
     * Targets one activity directly by the package and class name from the ResolveInfo, so no
     * chooser is shown.
     */
    private fun startIntentToApp(
        activity: Activity,
        resolveInfo: ResolveInfo,
        title: String?,
        content: String?,
        shareLinkUrl: String?,
        imageUri: Uri?
    ) {
        NtsLogger.info("[ShareManager] intentToApp:${content}")
        val intent = Intent(Intent.ACTION_SEND)
        val activityInfo = resolveInfo.activityInfo
        intent.setPackage(activityInfo.packageName)
        intent.setClassName(activityInfo.packageName, activityInfo.name)
        intent.type = "text/*"
        intent.putExtra(Intent.EXTRA_SUBJECT, title)
        var extraContext = if (!TextUtils.isEmpty(content)) content else ""
        if (!TextUtils.isEmpty(shareLinkUrl)) {
            extraContext += "#$shareLinkUrl"
        }
        intent.putExtra(Intent.EXTRA_TEXT, extraContext)
        if (imageUri != null) {
            intent.type = "image/*"
            intent.putExtra(Intent.EXTRA_STREAM, imageUri)
        }
        activity.startActivity(intent)
    }


    /**
     * Uses the same source selection as shareBySystem but opens a chooser over resolveList instead
     * of one app. For a remote URL, the chooser is opened from ChooserBitmapCallback after the
     * download.
     */
    fun shareWithResolvedApps(
        context: Context,
        resolveList: List<ResolveInfo>,
        shareInfo: ShareInfo,
        shareBack: ShareCallBack?
    ) {

        val shareImageUrl = shareInfo.sharePictureUrl
        val sharePicturePath = shareInfo.sharePicturePath
        val shareType = shareInfo.shareType
        val shareTitle = shareInfo.shareTitle
        val shareContent = shareInfo.shareContent
        val shareLinkUrl = shareInfo.shareLinkUrl

        if (ShareHelper.isHttpUrl(shareImageUrl)) {
            this.downloadImage(
                shareImageUrl,
                ChooserBitmapCallback(
                    context,
                    this,
                    resolveList,
                    shareType,
                    shareTitle,
                    shareContent,
                    shareLinkUrl,
                    shareBack))
        } else {
            val imageUri = resolveImageUri(context, shareType, sharePicturePath, shareBack)
            // Stops only when an image share has no URI, a case in which resolveImageUri has
            // always called onShareFail; other types go on as text.
            if (imageUri == null && shareType == "shareImage") {
                return
            }
            startChooser(
                context,
                resolveList,
                shareType,
                shareTitle,
                shareContent,
                shareLinkUrl,
                imageUri,
                shareBack
            )
        }
    }


    /**
     * The download and decode run inside a ThreadPoolUtil task, and the callback is invoked from
     * that same task, not from the caller's thread.
     */
    fun downloadImage(url: String?, callback: BitmapCallback?) {
        ThreadPoolUtil.execute(Runnable { decodeBitmap(url, callback) })
    }

    /**
     * Opens and decodes the file at sharePicturePath. Only an exception, such as a missing file,
     * reaches onShareFail; a null result from decodeStream, which BitmapFactory returns for
     * undecodable data, does not. The stream is closed in finally on every path.
     */
    fun shareLocalImage(shareInfo: ShareInfo, shareBack: ShareCallBack?) {
        NtsLogger.info("[ShareManager] shareLocalImage...")
        val sharePicturePath = shareInfo.sharePicturePath
        if (TextUtils.isEmpty(sharePicturePath)) {
            shareBack?.onShareFail(1600, "sharePicturePath is null!")
            return
        }
        var fis: FileInputStream? = null
        try {
            fis = FileInputStream(sharePicturePath)
            BitmapFactory.decodeStream(fis)
        } catch (e: Exception) {
            e.printStackTrace()
            shareBack?.onShareFail(1600, "sharePicturePath can not be read!")
        } finally {
            IoUtils.closeQuietly(fis)
        }
    }
    /**
     * Remote URLs are downloaded with FailOnNullBitmap, and any other non-empty value goes to
     * shareLocalImage. A non-http URL with an empty path therefore ends in "sharePicturePath is
     * null!". When both fields are empty, nothing happens and no callback is made.
     */
    fun shareFbImage(context: Context,shareInfo: ShareInfo,shareBack: ShareCallBack?){
        var imagePath = shareInfo.sharePictureUrl
        var sharePicturePath = shareInfo.sharePicturePath
        NtsLogger.info("[ShareManager] doFbImageShare:${imagePath}  sharePicturePath:${sharePicturePath}")
        if(!TextUtils.isEmpty(imagePath) || !TextUtils.isEmpty(sharePicturePath)){
            if(ShareHelper.isHttpUrl(imagePath)){
                NtsLogger.info("[ShareManager] download image...")
                this.downloadImage(imagePath,FailOnNullBitmap(shareBack))
            }else{
                this.shareLocalImage(shareInfo,shareBack)
            }
        }

    }
    /**
     * Finishes shareBySystem after a download: a bitmap is stored and shared with its URI, a null
     * bitmap fails only for "shareImage", and other types fall back to text only.
     */
    private class SystemShareBitmapCallback(
        private val activity: Activity,
        private val share: ShareManager,
        private val info: ResolveInfo,
        private val title: String?,
        private val content: String?,
        private val linkUrl: String?,
        private val shareInfo: ShareInfo,
        private val back: ShareCallBack?
    ) : BitmapCallback {

        override fun onBitmap(bitmap: Bitmap?) {
            if (bitmap != null) {
                // Returns without starting the intent when the store insert failed; insertImage
                // has already reported it.
                val imageUri = share.insertImage(activity, bitmap, back) ?: return
                share.startIntentToApp(activity, info, title, content, linkUrl, imageUri)
            } else if (shareInfo.shareType == "shareImage") {
                back?.onShareFail(1600, "Share type is not match!")
            } else {
                share.startIntentToApp(activity, info, title, content, linkUrl, null)
            }
        }
    }
    /**
     * Has the same three outcomes as SystemShareBitmapCallback, but each success opens the chooser
     * over the saved resolve list.
     */
    private class ChooserBitmapCallback(
        private val context: Context,
        private val share: ShareManager,
        private val list: List<ResolveInfo>,
        private val shareType: String?,
        private val title: String?,
        private val content: String?,
        private val linkUrl: String?,
        private val back: ShareCallBack?
    ) : BitmapCallback {

        override fun onBitmap(bitmap: Bitmap?) {
            if (bitmap != null) {
                val imageUri = share.insertImage(context, bitmap, back) ?: return
                share.startChooser(
                    context,
                    list,
                    shareType,
                    title,
                    content,
                    linkUrl,
                    imageUri,
                    back
                )
            } else if (shareType == "shareImage") {
                back?.onShareFail(1600, "Share type is failed!")
            } else {
                share.startChooser(
                    context,
                    list,
                    shareType,
                    title,
                    content,
                    linkUrl,
                    null,
                    back
                )
            }
        }
    }
    /**
     * Only a null bitmap leads to an action, onShareFail with 1600.
     */
    private class FailOnNullBitmap(private val back: ShareCallBack?) : BitmapCallback {
        override fun onBitmap(bitmap: Bitmap?) {
            if (bitmap == null) {
                back?.onShareFail(1600, "bitmap is null!")
            }
        }
    }
    companion object {
        const val TAG = "[ShareManager]"
        /**
         * Used only for the failed screenshot in resolveImageUri; every other failure in this
         * class uses 1600.
         */
        const val ERROR_BITMAP_NULL = -4


        /**
         * Passes the bitmap on even when it is null, so each BitmapCallback must handle a failed
         * download itself; a null callback drops the result.
         */
        private fun decodeBitmap(url: String?, callback: BitmapCallback?) {
            val bitmap = ShareHelper.downloadBitmap(url)
            callback?.onBitmap(bitmap)
        }


    }
}
