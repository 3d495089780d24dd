/*
 * Shares text and an optional local video to a chosen installed app through an ACTION_SEND intent,
 * and also downloads, saves and groups data used for sharing. shareToApp wraps one package in an
 * array for shareToFirstInstalled. That method asks findShareTarget about each package in turn and
 * builds the message with buildShareText. When a local video exists, it attaches a FileProvider
 * URI from getFileUri, then reports the outcome through the ShareCallBack. No state is kept
 * between calls; each method queries the PackageManager or the file system afresh.
 */
package com.calvero.client.ui.share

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
import com.calvero.common.utils.NtLog
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.util.Arrays

object ShareUtils {

    private const val TAG = "ShareUtils"

    // 分享 package name
    const val FACEBOOK_PKG = "com.facebook.katana"
    /**
     * The private package names are used only to pick out the special group in queryShareApps.
     */
    private const val MESSENGER_PKG = "com.facebook.orca"
    private const val GOOGLE_PLUS_PKG = "com.google.android.apps.plus"
    const val WHATSAPP_PKG = "com.whatsapp"

    const val TWITTER_PKG = "com.twitter.android"      // Twitter
    const val YOUTUBE_PKG = "com.google.android.youtube"  // YouTube
    const val WECHAT_PKG = "com.tencent.mm"            // 微信
    const val DOUYIN_PKG = "com.ss.android.ugc.aweme"  // 抖音
    const val DOUYIN_LITE_PKG = "com.ss.android.ugc.aweme.lite"  // 抖音极速版
    const val LIVE_PKG = "com.ss.android.ugc.live"     // 火山小视频（Live）

    /**
     * 构建分享文本
     * 组合标题、内容、链接为完整的分享文本
     */
    private fun buildShareText(shareInfo: ShareInfo): String {
        // Present parts are joined with " - " after the title and a space before the link; e.g.
        // title "A", content "B", link "u" gives "A - B u", content and link alone give "B u", and
        // all empty gives "".
        val text = StringBuilder()

        // 添加标题（如果有的话）
        if (!TextUtils.isEmpty(shareInfo.shareTitle)) {
            text.append(shareInfo.shareTitle)
        }

        // 添加内容描述
        val content = if (!TextUtils.isEmpty(shareInfo.shareContent)) {
            shareInfo.shareContent
        } else {
            null
        }

        if (!TextUtils.isEmpty(content)) {
            if (text.isNotEmpty()) {
                text.append(" - ")
            }
            text.append(content)
        }

        // 添加链接
        if (!TextUtils.isEmpty(shareInfo.shareLinkUrl)) {
            if (text.isNotEmpty()) {
                text.append(" ")
            }
            text.append(shareInfo.shareLinkUrl)
        }

        return text.toString()
    }

    /**
     * 查找第三方应用的分享目标
     * @param packageName 应用包名，如 FACEBOOK_PKG, TWITTER_PKG 等
     * @return 可用的分享目标信息，如果未安装或不存在则返回 null
     */
    private fun findShareTarget(context: Context, packageName: String): ResolveInfo? {
        // Returns null for an empty name, an uninstalled package, no matching send activity or any
        // exception, so callers only need a null check.
        if (TextUtils.isEmpty(packageName)) {
            Log.e(TAG, "The package name can not be null")
            return null
        }

        try {
            // 第一步：检查应用是否已安装
            try {
                val packageManager = context.packageManager
                // The return value is unused; a NameNotFoundException from this call is what marks
                // the package as not installed.
                packageManager.getPackageInfo(packageName, 0)

                NtLog.info(TAG, "App is installed: $packageName")

            } catch (e: PackageManager.NameNotFoundException) {
                NtLog.warn(TAG, "App not installed: $packageName")
                return null
            }

            // 第二步：检查应用是否有分享功能（尝试不同类型的分享）
            val mimeTypes = arrayOf("text/plain", "text/*", "*/*")

            for (type in mimeTypes) {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = type

                // On R and later the query is not limited to default-category activities; below R
                // only default-category matches are returned.
                val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    PackageManager.MATCH_ALL
                } else {
                    PackageManager.MATCH_DEFAULT_ONLY
                }

                val resolveInfos = context.packageManager.queryIntentActivities(intent, flags)

                for (info in resolveInfos) {
                    // The first activity of the package in query order is taken, even if the app
                    // offers several send targets.
                    if (packageName == info.activityInfo.packageName) {
                        NtLog.info(TAG, "Found target app: $packageName with MIME type: $type")
                        return info
                    }
                }
            }

            Log.w(TAG, "App installed but no share activity found: $packageName")
            return null

        } catch (e: Exception) {
            Log.e(TAG, "Error getting share app info", e)
            e.printStackTrace()
            return null
        }
    }

    /**
     * 下载图片Bitmap
     */
    fun downloadBitmap(url: String?): Bitmap? {
        // Returns null for a null or empty URL, on an IOException, or when the data cannot be
        // decoded, because decodeStream yields null in that case.
        if (url.isNullOrEmpty()) {
            return null
        }

        var bitmap: Bitmap? = null
        var inputStream: InputStream? = null

        try {
            val urlConnection = URL(url).openConnection()
            // Both timeouts are 15000 ms, 15 seconds each; the whole download blocks the calling
            // thread.
            urlConnection.connectTimeout = 15000
            urlConnection.readTimeout = 15000
            urlConnection.doInput = true
            urlConnection.useCaches = false

            // 连接
            inputStream = urlConnection.getInputStream()

            // 解析图片
            bitmap = BitmapFactory.decodeStream(inputStream)

        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            // 关闭流
            IoUtils.closeQuietly(inputStream)
        }
        return bitmap
    }

    /**
     * 获取文件的 FileProvider URI，用于跨应用文件共享
     * @param activity Activity context
     * @param file 要共享的文件
     * @return FileProvider URI，失败时返回 null
     */
    fun getFileUri(activity: Activity, file: File?): Uri? {
        try {
            // 构建 FileProvider authority，需要在 AndroidManifest.xml 中配置
            val authority = "${activity.packageName}.fileprovider"

            return file?.let { FileProvider.getUriForFile(activity, authority, it) }
        } catch (e: Exception) {
            NtLog.error(TAG, "Failed to get FileProvider URI: ${e.message}")
            return null
        }
    }

    /**
     * 查询支持分享的应用列表
     * @param activity Activity
     * @return 结果格式为 List<List<ResolveInfo>>，其中返回值第 1 项是 Facebook 等需要单独处理的，第 2 项是其他应用
     */
    fun queryShareApps(activity: Context): List<List<ResolveInfo>>? {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.setType("text/plain")

            val packageManager = activity.getPackageManager()

            // 获取系统中所有能够分享带文本附件的应用
            val resolveInfos: MutableList<ResolveInfo> = packageManager.queryIntentActivities(intent, 0)

            // 第一项是定义的 Facebook 等结果，第二项是其他应用的结果
            val groupResolveInfos: MutableList<List<ResolveInfo>> = ArrayList()

            // 特殊应用列表
            val shareApps: MutableList<ResolveInfo> = ArrayList()
            val map: MutableMap<String, ResolveInfo> = HashMap()

            // 对 Facebook 等进行特殊处理
            val iterator: MutableIterator<ResolveInfo> = resolveInfos.iterator()
            while (iterator.hasNext()) {
                val info = iterator.next()
                val pkg = info.activityInfo.packageName

                // Matches are removed through the iterator, so the two groups never share an
                // entry; a package with several matching activities keeps only its last one in the
                // map.
                if (pkg == FACEBOOK_PKG
                    || pkg == MESSENGER_PKG
                    || pkg == GOOGLE_PLUS_PKG
                    || pkg == TWITTER_PKG
                    || pkg == WHATSAPP_PKG
                ) {
                    iterator.remove()
                    map.put(pkg, info)
                }
            }

            // 收集 Facebook 等应用
            if (!map.isEmpty()) {
                // The special group follows HashMap key order, not the order of the query results.
                for (pkg in map.keys) {
                    val info: ResolveInfo? = map.get(pkg)
                    if (info != null) {
                        shareApps.add(info)
                    }
                }
            }

            // Index 0 holds the special group and index 1 the remaining apps; either list may be
            // empty, and null is returned only when an exception occurs.
            groupResolveInfos.add(shareApps)
            groupResolveInfos.add(resolveInfos)

            return groupResolveInfos
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun isHttpUrl(shareImage: String?): Boolean {
        if (shareImage.isNullOrEmpty()) {
            return false
        }
        // Checks only the prefix; e.g. "httpfoo" returns true.
        return shareImage.startsWith("https") || shareImage.startsWith("http")
    }

    fun saveBitmap(bitmap: Bitmap?, path: String) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return
        }

        // path names a directory, and the image is always written to share.png inside it,
        // replacing any earlier file; mkdir creates only the last level, so a missing parent ends
        // in the caught FileNotFoundException.
        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdir()
        }
        var fileOutputStream: FileOutputStream? = null
        try {
            fileOutputStream = FileOutputStream(path + "/share.png")
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } finally {
            // 关闭流
            IoUtils.closeQuietly(fileOutputStream)
        }
    }

    /**
     * 分享内容到指定应用
     * @param activity 上下文 Activity
     * @param shareInfo 分享内容信息
     * @param appPkg 应用包名
     * @param back 分享回调
     */
    fun shareToApp(activity: Activity, shareInfo: ShareInfo, appPkg: String, back: ShareCallBack?) {
        shareToFirstInstalled(activity, shareInfo, arrayOf<String>(appPkg), back)
    }

    /**
     * 分享内容到第一个已安装的应用
     * @param activity 上下文 Activity
     * @param shareInfo 分享内容信息
     * @param appPkgs 需要检查的应用包名数组
     * @param back 分享回调
     */
    fun shareToFirstInstalled(
        activity: Activity,
        shareInfo: ShareInfo,
        appPkgs: Array<String>,
        back: ShareCallBack?
    ) {
        try {
            // 查找第一个已安装的应用
            var targetInfo: ResolveInfo? = null
            var foundPkg: String? = null

            // Packages are tried in array order and the first one that resolves wins; e.g. if only
            // the second of two packages is installed, foundPkg becomes the second.
            for (pkg in appPkgs) {
                targetInfo = findShareTarget(activity, pkg)
                if (targetInfo != null) {
                    foundPkg = pkg
                    NtLog.info(TAG, "Found installed app: $foundPkg")
                    break
                }
            }

            if (targetInfo == null) {
                val errorMsg = "No app found from packages: ${Arrays.toString(appPkgs)}"
                NtLog.error(TAG, errorMsg)
                // The message lists every package tried, and 1600 is the same failure code used in
                // the outer catch.
                back?.onShareFail(1600, errorMsg)
                return
            }

            val title = buildShareText(shareInfo)

            val intent = Intent(Intent.ACTION_SEND)
            intent.setPackage(foundPkg)
            // The intent carries the exact activity found, so it goes straight to that app without
            // a chooser.
            intent.setClassName(
                targetInfo.activityInfo.packageName,
                targetInfo.activityInfo.name
            )

            // 设置 MIME 类型和内容
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, title)
            // A video URL replaces the extra with the text, a space and the URL, e.g. "A - B u"
            // becomes "A - B u v".
            if (!TextUtils.isEmpty(shareInfo.getShareVideoUrl())) {
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    title + " " + shareInfo.getShareVideoUrl()
                )
            }

            // 如果有视频路径，尝试添加文件附件
            if (!TextUtils.isEmpty(shareInfo.getShareVideoPath())) {
                try {
                    val videoFile = File(shareInfo.getShareVideoPath())
                    // The attachment is added only when the file exists and a URI is obtained;
                    // otherwise the intent stays text/plain with EXTRA_TEXT alone.
                    if (videoFile.exists()) {
                        val fileUri = getFileUri(activity, videoFile)
                        if (fileUri != null) {
                            // 设置 MIME 类型为视频
                            intent.type = "video/*"
                            intent.putExtra(Intent.EXTRA_STREAM, fileUri)
                            // Lets the receiving app read the content URI, which it could not open
                            // otherwise.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                    }
                } catch (e: Exception) {
                    NtLog.error(TAG, "Failed to get video URI: ${e.message}")
                }
            }

            activity.startActivity(intent)
            // Success is reported as soon as the activity is launched; what the target app does
            // with the share is not observed.
            back?.onShareSuccess(200)
            return

        } catch (e: Exception) {
            NtLog.error(TAG, "share by sys failed", e.toString())
            // Any exception, such as a failed startActivity, is reported as a failure instead of a
            // success.
            back?.onShareFail(1600, "Share failed: ${e.message}")
        }
    }
}
