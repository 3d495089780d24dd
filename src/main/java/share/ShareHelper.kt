/*
 * Sends share content to a chosen installed app, and lists which apps can take a plain-text share.
 * shareToApps drives the main flow: it walks the given package names in order and asks
 * findShareResolveInfo, which first checks the package is installed and then searches ACTION_SEND
 * activities under ever broader MIME types. The first match gets an explicit intent with text from
 * buildShareText, plus a video file exposed through getFileUri when one exists. The outcome goes
 * to the ShareCallBack. queryShareTargets, downloadBitmap and saveBitmap are standalone helpers,
 * and the object holds no state beyond constants.
 */
package share

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log

import androidx.core.content.FileProvider

import com.calvero.client.api.callback.ShareCallBack
import com.calvero.client.api.entity.ShareInfo
import com.calvero.common.utils.IoUtils
import com.calvero.common.utils.NtsLogger

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL

object ShareHelper {

    const val TAG = "ShareUtils"

    /**
     * Compared against activityInfo.packageName; queryShareTargets treats the Facebook, Messenger,
     * Google+, Twitter and WhatsApp entries as priority targets.
     */
    const val FACEBOOK_PACKAGE = "com.facebook.katana"
    const val MESSENGER_PACKAGE = "com.facebook.orca"
    const val GOOGLE_PLUS_PACKAGE = "com.google.android.apps.plus"
    const val WHATSAPP_PACKAGE = "com.whatsapp"
    const val TWITTER_PACKAGE = "com.twitter.android"
    const val YOUTUBE_PACKAGE = "com.google.android.youtube"
    const val WECHAT_PACKAGE = "com.tencent.mm"
    const val DOUYIN_PACKAGE = "com.ss.android.ugc.aweme"

    const val DOUYIN_LITE_PACKAGE = "com.ss.android.ugc.aweme.lite"
    const val LIVE_PACKAGE = "com.ss.android.ugc.live"


    /**
     * Joins title, content and link, adding a separator only when text already precedes. Title
     * "A", empty content and link "u" give "A u"; all three empty gives "".
     */
    fun buildShareText(mShareInfo: ShareInfo): String {
        val shareText = StringBuilder()

        if (!TextUtils.isEmpty(mShareInfo.shareTitle)) {
            shareText.append(mShareInfo.shareTitle)
        }
        if (!TextUtils.isEmpty(mShareInfo.shareContent)) {
            if (shareText.isNotEmpty()) {
                shareText.append(" - ")
            }
            shareText.append(mShareInfo.shareContent)
        }
        if (!TextUtils.isEmpty(mShareInfo.shareLinkUrl)) {
            if (shareText.isNotEmpty()) {
                shareText.append(" ")
            }
            shareText.append(mShareInfo.shareLinkUrl)
        }
        return shareText.toString()
    }


    /**
     * Blocks the calling thread on network I/O. It returns null for a null or empty URL, on
     * IOException, or when the bytes cannot be decoded as an image.
     */
    fun downloadBitmap(imgUrl: String?): Bitmap? {
        if (imgUrl.isNullOrEmpty()) return null
        var bm: Bitmap? = null
        var `is`: InputStream? = null
        try {
            val url = URL(imgUrl)
            val conn = url.openConnection()
            // 15000 ms for connecting and for reading.
            conn.connectTimeout = 15 * 1000
            conn.readTimeout = 15 * 1000
            conn.doInput = true
            conn.useCaches = false
            `is` = conn.getInputStream()
            // decodeStream yields null rather than throwing when the data is not a decodable
            // image.
            bm = BitmapFactory.decodeStream(`is`)


        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // Runs on success and on failure, so the stream is closed whether or not decoding
            // happened.
            IoUtils.closeQuietly(`is`)
        }
        return bm
    }



    /**
     * Get file uri
     */
    fun getFileUri(activity: Activity, file: File?): Uri? {
        // The authority is the app package plus ".fileprovider" and must match a FileProvider
        // declared by the app. getUriForFile throws for files outside its configured paths, and
        // that case becomes null here.
        return try {
            val authority = activity.getPackageName() + ".fileprovider"

            if (file != null) {
                FileProvider.getUriForFile(activity, authority, file)
            } else null
        } catch (e: Exception) {
            NtsLogger.errorWithTag(TAG, "Failed to get FileProvider URI: ${e.message}")
            null
        }
    }


    //获取分享的目标
    //先找出优先的几种（Facebook、Messenger、Google+、Twitter、WhatsApp）
    //返回两个列表，一个是优先的，一个是剩余的
    fun queryShareTargets(activity: Context): List<List<ResolveInfo>>? {
        // On success it returns exactly two lists, priority entries first and the remaining
        // entries second; any exception yields null.
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            val resInfo = activity.packageManager.queryIntentActivities(shareIntent, 0)
            val priorityList = ArrayList<List<ResolveInfo>>()

            val list = ArrayList<ResolveInfo>()
            val prioritiesMap = HashMap<String,ResolveInfo>()

            val iterator = resInfo.iterator()
            while (iterator.hasNext()) {
                val resolveInfo = iterator.next()
                val pkgName = resolveInfo.activityInfo.packageName
                if (FACEBOOK_PACKAGE == pkgName
                    || MESSENGER_PACKAGE == pkgName
                    || GOOGLE_PLUS_PACKAGE == pkgName
                    || TWITTER_PACKAGE == pkgName
                    || WHATSAPP_PACKAGE == pkgName) {
                    // Removing through the iterator takes priority entries out of resInfo, so the
                    // second list returned holds only non-priority apps.
                    iterator.remove()
                    // Keyed by package, so if one priority app exposes several send activities
                    // only the last one seen is kept.
                    prioritiesMap[pkgName] = resolveInfo
                }
            }

            //封装优先级列表
            if (!prioritiesMap.isEmpty()){
                // The order of the priority list follows HashMap key iteration, not the order of
                // the package constants.
                for (pkgName in prioritiesMap.keys) {
                    //注意可能为空
                    prioritiesMap[pkgName]?.let { list.add(it) }
                }
            }

            //最终的列表,这里给优先级列表和剩余的列表
            priorityList.add(list)
            // resInfo now contains only the activities left after the priority ones were removed.
            priorityList.add(resInfo)
            return priorityList
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    /**
     * 一次只給一個找到就返回
     * Get  ShareResolveInfo
     */
    fun findShareResolveInfo(context: Context, targetPackageName: String?): ResolveInfo? {
        // Returns at most one activity, the first one found for the package, or null when none is
        // found.
        if (targetPackageName.isNullOrEmpty()) {
            Log.e(TAG, "The package name can not be null")
            return null
        }

        try {
            // 首先检查应用是否已安装
            try {
                val packageManager = context.packageManager
                // Throws NameNotFoundException when the package is absent, which ends the lookup
                // early. On Android 11 and later the result also depends on the caller's package
                // visibility.
                packageManager.getPackageInfo(targetPackageName, 0)
                NtsLogger.infoWithTag(TAG, "App is installed: $targetPackageName")
            } catch (e: PackageManager.NameNotFoundException) {
                NtsLogger.warnWithTag(TAG, "App not installed: $targetPackageName")
                return null
            }

            // Tried from narrowest to broadest, so a text/plain handler is preferred over a
            // generic one.
            val mimeTypes = arrayOf(
                "text/plain",
                "text/*",  //最后一个最能适配大多数情况
                "*/*"
            )

            for (mimeType in mimeTypes) {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = mimeType

                // 兼容Android 11+
                val queryFlags =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) PackageManager.MATCH_ALL else PackageManager.MATCH_DEFAULT_ONLY

                // MATCH_DEFAULT_ONLY limits results to activities in the default category;
                // MATCH_ALL on Android 11+ drops that filter.
                val resolveInfos = context.packageManager.queryIntentActivities(shareIntent, queryFlags)

                for (info in resolveInfos) {
                    // Returns the first activity of the target package in query order, even if the
                    // package has several.
                    if (targetPackageName == info.activityInfo.packageName) {
                        NtsLogger.infoWithTag(TAG, "Found target app: $targetPackageName with MIME type: $mimeType")
                        return info
                    }
                }
            }

            Log.w(TAG, "App installed but no share activity found: $targetPackageName")
            return null
        } catch (e: Exception) {
            Log.e(TAG, "Error getting share app info", e)
            e.printStackTrace()
        }

        return null
    }




    fun isHttpUrl(url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        return url.startsWith("https") || url.startsWith("http")
    }




    /**
     * Save the bitmap to file of the specified path
     */
    fun saveBitmap(bitmap: Bitmap?, path: String) {
        // Treats path as a directory and writes share.png inside it, replacing any existing file
        // with that name.
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return
        }
        val file = File(path)
        if (!file.exists()) {
            file.mkdir()
        }
        var fileOutputStream: FileOutputStream? = null
        try {
            fileOutputStream = FileOutputStream(path + "/share.png")
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } finally {
            IoUtils.closeQuietly(fileOutputStream)
        }
    }

    /**
     * A convenience wrapper that shares to a single package.
     */
    fun shareToApp(activity: Activity, shareInfo: ShareInfo, appPkg: String, back: ShareCallBack?) {
        shareToApps(activity, shareInfo, arrayOf<String>(appPkg), back)
    }

    /**
     * 分享到指定的app
     * 按传入的顺序，分享给第一个找到的app
     */
    fun shareToApps(
        activity: Activity,
        shareInfo: ShareInfo,
        appPkgs: Array<String>,
        back: ShareCallBack?
    ) {
        try {
            var targetPackageName: String? = null
            var shareResolveInfo: ResolveInfo? = null

            // The array order sets the preference: the loop stops at the first package with a
            // usable share activity.
            for (pkgName in appPkgs) {
                shareResolveInfo = findShareResolveInfo(activity, pkgName)
                if (shareResolveInfo != null) {
                    targetPackageName = pkgName
                    NtsLogger.infoWithTag(TAG, "Found installed app: $pkgName")
                    break
                }
            }

            if (shareResolveInfo == null) {
                val packages = appPkgs.contentToString()
                NtsLogger.errorWithTag(TAG, "No app found from packages: $packages")
                // The same 1600 code is used for the exception path below.
                back?.onShareFail(1600, "No app found from packages: ${appPkgs.contentToString()}")
                return
            }

            val shareText = buildShareText(shareInfo)

            // 直接分享，只分享给app
            val shareIntent = Intent(Intent.ACTION_SEND)
            // Setting both the package and the component sends the intent straight to that
            // activity, with no chooser shown.
            shareIntent.setPackage(targetPackageName)
            val activityInfo = shareResolveInfo.activityInfo
            shareIntent.setClassName(activityInfo.packageName, activityInfo.name)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)

            if (!TextUtils.isEmpty(shareInfo.getShareVideoUrl())) {
                // This replaces the plain text extra, appending the video URL after a space.
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + " " + shareInfo.getShareVideoUrl())
            }

            if (!TextUtils.isEmpty(shareInfo.getShareVideoPath())) {
                try {
                    val videoFile = File(shareInfo.getShareVideoPath())
                    if (videoFile.exists()) {
                        val videoUri = getFileUri(activity, videoFile)
                        if (videoUri != null) {
                            shareIntent.type = "video/*"
                            shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri)
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                    }
                } catch (e: Exception) {
                    NtsLogger.errorWithTag(TAG, "Failed to get video URI: ${e.message}")
                }
            }

            // Throws if the component cannot be started; the outer catch turns that into
            // onShareFail.
            activity.startActivity(shareIntent)
            // Reports success once the activity is launched, not when the target app completes the
            // post.
            back?.onShareSuccess(200)
        } catch (e: Exception) {
            NtsLogger.errorAll(TAG, "share by sys failed", "${e.toString()}")
            back?.onShareFail(1600, "Share failed: ${e.message}")

        }
    }


}
