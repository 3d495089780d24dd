/*
 * Reads device and display attributes, converts between dp, sp and px, and produces persistent
 * device and advertising identifiers. Both identifiers are cached through ShareCache in one store,
 * so the first read does the work and later reads return the stored string. getDeviceId tries its
 * sources in turn and compares each result with unknownText, which therefore serves as the shared
 * not-available marker. The session id is held only in memory and stays empty until resetSessionId
 * or setSessionId runs.
 */
package com.calvero.common.utils

import android.app.Activity
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.calvero.common.cache.ShareCache
import java.lang.reflect.Method
import java.util.TimeZone
import java.util.UUID

/**
 * 设备信息工具类，用于读取Android设备的基本属性
 */
object DeviceUtils2 {
    private const val TAG = "[Common.DeviceUtils]"

    /**
     * getDeviceId treats any source value equal to this text as missing, so changing it through
     * setUnknownText changes what counts as unavailable; ids already cached are not affected.
     */
    private var unknownText = "unknown"

    /**
     * These are rejected as identifiers: getMacAddress refuses both constants, and getAndroidId
     * refuses ZERO_ANDROID_ID.
     */
    private const val ZERO_MAC = "02:00:00:00:00:00"
    private const val ZERO_ANDROID_ID = "0000000000000000"

    /**
     * Store name passed to ShareCache for both cached identifiers.
     */
    private const val CONFIG_FILE_NAME = "ntConfigFile"

    private const val KEY_AD_ID = "adid"
    private const val KEY_DEVICE_ID = "deviceId"
    private val platform = "android"
    /**
     * Lost when the process ends.
     */
    private var sessionId = ""

    /**
     * 设置未知文本
     * 当设备ID或MAC地址为空时使用此文本
     *
     * @param text 未知文本
     */
    fun setUnknownText(text: String) {
        unknownText = text
    }

    /**
     * 获取未知文本
     */
    fun getUnknownText(): String {
        return unknownText
    }


    /**
     * 获取屏幕宽度（兼容）
     */
    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    /**
     * 获取屏幕高度（兼容）
     */
    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    /**
     * 通过Activity获取屏幕宽度
     */
    fun getRealScreenWidth(context: Context): Int {
        // The context must be an Activity or the cast throws. The metrics come from the window's
        // default display rather than from the resources used by getScreenWidth.
        val dm = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay?.getMetrics(dm)
        val wPx = dm.widthPixels
        NtLog.info("[Common.DeviceUtils]screen width=${wPx}")
        return wPx
    }

    /**
     * 通过Activity获取屏幕高度
     */
    fun getRealScreenHeight(context: Context): Int {
        // The same Activity precondition as getRealScreenWidth applies.
        val dm = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(dm)
        val height = dm.heightPixels
        NtLog.info("[Common.DeviceUtils]screen height=${height}")
        return height
    }

    /**
     * 获取屏幕密度
     */
    fun getScreenDensity(activity: Activity): Float {
        val dm = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(dm)
        return dm.density
    }

    /**
     * 设置TextView字体大小
     */
    fun setTextSizeSp(view: TextView, valueSp: Int) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, valueSp.toFloat())
    }

    /**
     * dp转px
     */
    @JvmStatic
    fun dp2px(context: Context, valueDp: Float): Int {
        // applyDimension multiplies by density, and adding 0.5 before truncating rounds to the
        // nearest pixel. For example, 10dp at density 2.75 gives 27.5 + 0.5 = 28.0, so the result
        // is 28.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            valueDp,
            context.resources.displayMetrics
        )
            .plus(0.5f).toInt()
    }

    /**
     * px转dp
     */
    fun px2dp(context: Context, valuePx: Float): Int {
        // Rounds to the nearest value the same way: 100px at density 2.75 gives 36.36 + 0.5, which
        // truncates to 36.
        return (valuePx / context.resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * sp转px
     */
    fun dp2sp(context: Context, valueDp: Float): Int {
        // The value is scaled as sp by scaledDensity and truncated without rounding, so 10 at
        // scaledDensity 2.75 gives 27.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            valueDp,
            context.resources.displayMetrics
        ).toInt()
    }

    /**
     * px转sp
     */
    fun px2sp(context: Context, valuePx: Int): Int {
        // The float division is truncated, so 30px at scaledDensity 2.75 gives 10.9, which becomes
        // 10.
        return (valuePx / context.resources.displayMetrics.scaledDensity).toInt()
    }

    /**
     * 获取广告ID，缓存为空时异步初始化
     */
    @JvmStatic
    fun getAdId(context: Context): String {
        // On first use this returns an empty string and starts a background fetch. The caller only
        // sees the id on a later call, once fetchAdId has stored it.
        return ShareCache.getString2(
            context,
            KEY_AD_ID,
            "",
            CONFIG_FILE_NAME
        ).also {
            // Every call that finds the cache empty schedules another fetch, so repeated calls
            // before the first fetch finishes can queue several.
            if (it.isEmpty()) {
                initAdId(context)
            }
        }
    }


    @JvmStatic
    fun initAdId(context: Context) {
        try {
            ThreadPoolUtil.getThreadPoolExecutor()
            ThreadPoolUtil.execute {
                fetchAdId(context)
            }
        } catch (ex: Exception) {
            // If scheduling fails, the error is only logged and the cache stays empty, so the next
            // getAdId call tries again.
            NtLog.error(TAG, "getAdIdInit,", ex.toString())
        }
    }


    /**
     * Runs on the pool thread. It finds getAdvertisingIdInfo by name among the declared methods,
     * invokes it through reflection, then calls getId on the returned object. A missing method or
     * a null result ends the fetch quietly, and exceptions are logged.
     */
    private fun fetchAdId(context: Context) {
        try {
            var method: Method? = null
            val methods = AdvertisingIdClient::class.java.declaredMethods
            for (m in methods) {
                if (m.name == "getAdvertisingIdInfo") {
                    method = m
                    break
                }
            }
            if (method == null) return
            // The receiver is null because getAdvertisingIdInfo is static; a null result leaves
            // the cache unset.
            val adInfo = method.invoke(null, context.applicationContext) ?: return
            val getId: Method = adInfo.javaClass.getDeclaredMethod("getId")
            val idObj = getId.invoke(adInfo)
            val adId: String? = idObj?.toString()
            adId?.let {
                NtLog.info(TAG, "adid:", it)
                // Only a non-null id is stored; after that, getAdId returns it without scheduling
                // more fetches.
                ShareCache.putString2(context, KEY_AD_ID, it, CONFIG_FILE_NAME)
            }
        } catch (ex: Exception) {
            NtLog.error(TAG, "getAdIdInit,", ex.toString())
        }
    }

    /**
     * 获取Wifi MAC地址
     */
    fun getMacAddress(context: Context?): String {
        // A null context, missing connection info, an empty address or either placeholder constant
        // all yield unknownText.
        if (context == null) return unknownText
        val wifiManager = context.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info = wifiManager.connectionInfo
        if (info != null) {
            val macAddress = info.macAddress
            if (!TextUtils.isEmpty(macAddress) &&
                ZERO_MAC != macAddress && ZERO_ANDROID_ID != macAddress
            ) {
                return macAddress
            }
        }
        return unknownText
    }

    /**
     * 获取安卓ID
     */
    private fun getAndroidId(context: Context): String {
        val contentResolver = context.applicationContext.contentResolver
        var id = Settings.System.getString(contentResolver, Settings.Secure.ANDROID_ID)
        // An empty result or the ZERO_ANDROID_ID placeholder maps to unknownText, which
        // getDeviceId reads as unavailable.
        if (TextUtils.isEmpty(id) || ZERO_ANDROID_ID == id) {
            id = unknownText
        }
        return id
    }

    /**
     * Appends the last decimal digit of each of eight Build field lengths to a fixed prefix. That
     * string's hashCode becomes the UUID's high bits and Build.SERIAL's hashCode the low bits.
     * Each Int hash is sign-extended to Long, so a negative hash fills the upper 32 bits of its
     * half with ones. Devices with the same field lengths and serial get the same value.
     */
    private fun getBuildBasedId(): String {
        try {
            val m = Build.BOARD.length % 10
            val m1 = Build.BRAND.length % 10
            val m2 = Build.DEVICE.length % 10
            val m3 = Build.HARDWARE.length % 10
            val m4 = Build.ID.length % 10
            val m5 = Build.MODEL.length % 10
            val m6 = Build.PRODUCT.length % 10
            val m7 = Build.SERIAL.length % 10
            val m8 = "2774865"
            val serial = m8 + m + m1 + m2 + m3 + m4 + m5 + m6 + m7
            val cid = UUID(serial.hashCode().toLong(), Build.SERIAL.hashCode().toLong())
            return cid.toString()
        } catch (ex: Exception) {
            // Any exception falls through to unknownText, which sends getDeviceId on to a random
            // UUID.
            ex.printStackTrace()
        }
        return unknownText
    }

    /**
     * 获取设备ID（优先缓存，其次ANDROID_ID，再次MAC，再次构建ID，最后随机UUID）
     */
    @JvmStatic
    fun getDeviceId(context: Context): String {
        // A cached id always wins, even if unknownText has changed since it was stored.
        var deviceId = ShareCache.getString2(
            context,
            KEY_DEVICE_ID, "",
            CONFIG_FILE_NAME
        )
        if (deviceId.isNotEmpty()) {
            return deviceId
        }

        // Each later step runs only while deviceId still equals unknownText. This gives the order
        // ANDROID_ID, then Wi-Fi MAC, then the build-based UUID, then a random UUID.
        deviceId = unknownText

        val androidId = getAndroidId(context)
        if (unknownText != androidId) {
            deviceId = androidId
        }

        if (unknownText == deviceId) {
            val mac = getMacAddress(context)
            if (unknownText != mac) {
                deviceId = mac
            }
        }

        if (unknownText == deviceId) {
            val dev = getBuildBasedId()
            if (unknownText != dev) {
                deviceId = dev
            }
        }

        if (unknownText == deviceId) {
            // This random value stays stable only because it is cached below.
            val randomUUID = UUID.randomUUID()
            deviceId = randomUUID.toString()
        }

        // Persisting here makes every later call return the same id, whichever source produced it.
        ShareCache.putString2(context, KEY_DEVICE_ID, deviceId, CONFIG_FILE_NAME)
        return deviceId
    }


    /**
     * 获取平台标识："android"
     */
    @JvmStatic
    fun getPlatform(): String {
        return platform
    }

    /**
     * 获取设备型号
     */
    @JvmStatic
    fun getDeviceModel(): String {
        // The model and OS release are joined with a comma into one string.
        return Build.MODEL + "," + Build.VERSION.RELEASE
    }

    /**
     * 获取时区名称
     */
    @JvmStatic
    fun getTimeZoneName(): String {
        // Uses the non-daylight short name, so the value does not switch during daylight time.
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT)
    }

    /**
     * 隐藏系统UI
     */
    @JvmStatic
    fun hideSystemUi(activity: Activity) {
        try {
            val decorView = activity.window.decorView
            // IMMERSIVE_STICKY keeps the bars hidden again after a swipe briefly shows them.
            val uiOptions = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            decorView.systemUiVisibility = uiOptions
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 重置sessionId为一个新的UUID
     */
    fun resetSessionId() {
        // Overwrites any value set through setSessionId.
        sessionId = UUID.randomUUID().toString()
    }


    /** 设置SessionId */
    fun setSessionId(sessionId: String) {
        this.sessionId = sessionId
    }


    /** 获取SessionId */
    fun getSessionId(): String {
        return sessionId
    }


    /**
     * Delegates to dp2px, so the rounding is identical.
     */
    @JvmStatic
    fun dpToPx(context: Context, valueDp: Float): Int = dp2px(context, valueDp)

    /**
     * Puts the activity's display metrics back on the device's own density, so the SDK's screens
     * keep their dp sizes when the host changed the density of its resources.
     */
    @JvmStatic
    fun applyDensity(activity: Activity) {
        // Writes into the activity resources' own DisplayMetrics object in place. Only the three
        // density fields change; the pixel sizes are left as they were.
        val system = android.content.res.Resources.getSystem().displayMetrics
        val metrics = activity.resources.displayMetrics
        metrics.density = system.density
        metrics.densityDpi = system.densityDpi
        metrics.scaledDensity = system.scaledDensity
    }
}
