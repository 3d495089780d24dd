/*
 * Collects static helpers that take a Context: reading the app's own name, version and signing
 * digests from PackageManager, starting activities with an optional string, boolean or
 * Serializable extra, opening a URL or page in another app with a fallback, capturing a
 * screenshot, and reading orientation. Every activity helper builds an explicit Intent with
 * FLAG_ACTIVITY_NEW_TASK. The startActivity, start and startTargetActivity overloads all end in
 * startActivityWithStringExtra. The only shared state is the cached Application, which is filled
 * by reflection the first time it is asked for.
 */
package com.calvero.common.utils

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.text.TextUtils
import com.calvero.client.api.utils.PlatInfo
import java.io.Serializable

/**
 * app模块工具类
 */
object ApkUtils {
    private const val TAG = "ApkUtils"
    /**
     * Cache for getApplication. It stays null while the reflective lookup fails, so each later
     * call retries that lookup.
     */
    private var application: Application? = null

    const val MD5 = "MD5"
    const val SHA1 = "SHA1"
    const val SHA256 = "SHA256"

    /**
     * app name
     */
    @JvmStatic
    fun getAppName(context: Context): String {
        val packageManager = context.packageManager
        try {
            val applicationInfo = packageManager.getApplicationInfo(context.packageName, 0)
            return applicationInfo.loadLabel(packageManager).toString()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // Reached only when the lookup throws NameNotFoundException, so callers get an empty name
        // instead of an exception.
        return ""
    }

    /**
     * 获取当前Application实例
     * 使用反射方式
     */
    @JvmStatic
    fun getApplication(): Application? {
        // The check and the assignment are two separate steps, so two threads arriving together
        // may each run the reflective lookup once.
        if (null == application) {
            application = loadCurrentApplication()
        }
        return application
    }

    /**
     * 获取当前Application实例
     * 使用反射方式
     */
    private fun loadCurrentApplication(): Application? {
        try {
            // The static currentActivityThread is invoked with a null receiver. The Application is
            // then read from the returned instance through currentApplication.
            val activityThreadClass = Class.forName("android.app.ActivityThread")
            val activityThreadMethod = activityThreadClass.getDeclaredMethod("currentActivityThread")
            val currentActivityThread = activityThreadMethod.invoke(null as Any?)
            // If currentApplication returns null, this cast throws. That exception, like any
            // reflection failure, is caught below and becomes a null result.
            val application = activityThreadClass.getDeclaredMethod("currentApplication").invoke(currentActivityThread) as Application
            return application
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun getPackName(context: Context): String {
        return context.packageName
    }

    /**
     * NameNotFoundException is passed on to getVersionCode and getVersionName, and each of them
     * turns it into a default value.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    private fun getPackageInfo2(context: Context): PackageInfo {
        val packageManager: PackageManager = context.applicationContext.packageManager
        return packageManager.getPackageInfo(getPackName(context), 0)
    }

    /**
     * Does nothing. The Application is resolved later by getApplication, not here.
     */
    @JvmStatic
    fun init() {
    }

    /**
     * 跳转至Activity
     */
    @JvmStatic
    fun startTargetActivity(context: Context, targetActivity: Class<*>) {
        // Key and extra are both null, so startActivityWithStringExtra adds no extra.
        startActivityWithStringExtra(context, targetActivity, null, null)
    }

    @JvmStatic
    fun startActivity(context: Context, targetActivity: Class<*>) {
        startTargetActivity(context, targetActivity)
    }

    @JvmStatic
    fun startActivity(context: Context, targetActivity: Class<*>, key: String?, extra: String?) {
        startActivityWithStringExtra(context, targetActivity, key, extra)
    }

    @JvmStatic
    fun start(context: Context, targetActivity: Class<*>) {
        startTargetActivity(context, targetActivity)
    }

    @JvmStatic
    fun goToFbFanPage(context: Context?, url: String?) {
        if (context == null) {
            NtsLogger.error(TAG, "goToFbFanPage context can NOT be null!")
            return
        }

        if (TextUtils.isEmpty(url)) {
            NtsLogger.error(TAG, "goToFbFanPage The URL is Empty!")
            return
        }

        try {
            // This call only tests whether the package is installed. It throws
            // NameNotFoundException when the package is absent, which sends control to the browser
            // fallback. A failed startActivity on the next line also lands in that fallback.
            context.packageManager.getPackageInfo("com.facebook.katana", 0)
            // 当有fb app时,使用固定uri样式 fb://page/<page_id>
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/${PlatInfo.getValue("FbFanPageId")}")))
        } catch (e: Exception) {
            // 没有fb app时，使用表单url打开浏览器。
            try {
                // This branch opens the given url rather than the page built from the PlatInfo
                // value. If no app handles it, the exception is logged and swallowed.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (ex: Exception) {
                NtsLogger.error(TAG, "goToFbFanPage Error ex : ", ex.toString())
                ex.printStackTrace()
            }
        }
    }

    /**
     * 通过url跳转至浏览器进行下载连接操作
     */
    fun openUrlInBrowser(context: Context?, url: String?) {

        // A null or empty url stops here. After this check, a null context makes the method do
        // nothing, and nothing is logged.
        if (TextUtils.isEmpty(url)) {
            NtsLogger.error(TAG, "intentNeverByUrl The URL is Empty!")
            return
        }
        val safeExecutor = SafeExecutor

        // 检查是否安装了 Naver Cafe 应用，未安装时再次尝试直接打开url
        if (context != null) {
            try {
                // The same ACTION_VIEW intent for url is started whether or not this package is
                // installed. The check only changes the number of attempts. If the package is
                // installed, a failed start is retried once. If it is absent, the intent is
                // started a single time.
                context.packageManager.getPackageInfo("com.nhn.android.navercafe", 0)
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (ex: Exception) {
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (ex: Exception) {
                    NtsLogger.error("[CALVERO]", "Error ex " + "" + " : ", ex.toString())
                    ex.printStackTrace()
                }

            }
        }
    }

    /**
     * 打开目标Activity，可附带一个字符串参数
     */
    fun startActivityWithStringExtra(context: Context, targetActivity: Class<*>, key: String?,
                                     extra: String?) {
        // The flag set below lets this start from a non-Activity context such as the Application.
        // The platform requires it in that case.
        val intent = Intent(context, targetActivity)
        //不建议使用，涉及到 Activity 启动模式和任务栈的管理，建议在 activity 中采用 activity 的启动模式
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // The extra is added only when both key and extra are non-empty. A key paired with an
        // empty value sends no extra at all.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(extra)) {
            intent.putExtra(key, extra)
        }
        context.startActivity(intent)
    }

    /**
     * 拉起targetActivity
     */
    @JvmStatic
    fun startActivityWithBoolExtra(
        context: Context,
        clazz: Class<*>?,
        key: String?,
        extra: Boolean
    ) {
        // A null class is logged, not thrown.
        if (null != clazz) {
            val intent = Intent(context, clazz)
            //不建议使用，涉及到 Activity 启动模式和任务栈的管理，建议在 activity 中采用 activity 的启动模式
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            // Only the key is checked, so false is put as a value just like true.
            if (!TextUtils.isEmpty(key)) {
                intent.putExtra(key, extra)
            }

            context.startActivity(intent)
        } else {
            NtsLogger.error(TAG, "The Activity is NULL!")
        }
    }

    /**
     * 拉起targetActivity
     */
    @JvmStatic
    fun startActivityWithExtra(
        context: Context?,
        clazz: Class<*>?,
        key: String?,
        extra: Serializable?
    ) {
        // If either argument is null, the same message is logged and nothing is started.
        if (null != context && null != clazz) {
            val intent = Intent(context, clazz)
            //不建议使用，涉及到 Activity 启动模式和任务栈的管理，建议在 activity 中采用 activity 的启动模式
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            // Only the extra is checked for null. The key is passed on as given.
            if (extra != null) {
                intent.putExtra(key, extra)
            }

            context.startActivity(intent)
        } else {
            NtsLogger.error(TAG, "The Activity is NULL!")
        }
    }

    // 判断指定包名是否有响应 ACTION_MAIN 的 Activity
    @JvmStatic
    fun hasLaunchableActivity(context: Context, pkgName: String): Boolean {
        try {
            // The intent has no category, so any activity declaring ACTION_MAIN counts, not only
            // launcher entries. Under package visibility rules, packages this app cannot see are
            // missing from the list, so they give false.
            val intent = Intent(Intent.ACTION_MAIN)
            val pm: PackageManager = context.packageManager
            val resolveInfos: List<ResolveInfo> = pm.queryIntentActivities(intent, 0)
            return resolveInfos.any { it.activityInfo.packageName == pkgName }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * 截图当前页面
     */
    @JvmStatic
    fun screenshot(activity: Activity?): Bitmap? {
        // Returns null when the activity is missing or finishing.
        return if (activity != null && !activity.isFinishing) {
            val decorView = activity.window.decorView
            val view = decorView.rootView

            // The bitmap takes the root view's current size. A view not yet laid out has zero
            // width or height, and createBitmap rejects that with an exception.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            view.draw(canvas)

            return bitmap
        } else {
            null
        }
    }

    /**
     * 获取包签名对应的签名字符串值
     * @param appPackName 包名
     * @param type 签名类型 MD5、SHA1、SHA256
     **/
    fun getSignatureHash(context: Context, appPackName: String, type: String): String? {
        // Stays empty when the package is not found or has no signatures. In every path shown, the
        // result is a string and never null.
        var signature = ""
        val pm: PackageManager = context.packageManager
        try {
            val packageInfo = pm.getPackageInfo(appPackName, PackageManager.GET_SIGNATURES)
            val signatures = packageInfo.signatures
            if (signatures != null) {
                for (sig in signatures) {
                    // Each pass overwrites signature, so with several signers the result is the
                    // digest of the last one. The type value, such as the MD5, SHA1 or SHA256
                    // constants, is passed to Md5Utils.digestString.
                    signature = Md5Utils.digestString(sig.toCharsString(), type)
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return signature
    }

    fun getVersionCode(context: Context) = try {
        // The legacy int versionCode is widened to Long. A missing package gives 0.
        getPackageInfo2(context).versionCode.toLong()
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        0L
    }

    fun getVersionName(context: Context) = try {
        // A null versionName gives an empty string, and so does a missing package.
        getPackageInfo2(context).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        ""
    }

    fun isLandscape(context: Context): Boolean {
        // Checks equality with one constant. An undefined orientation therefore makes both
        // isLandscape and isPortrait return false.
        return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    fun isPortrait(context: Context): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }
}
