// Stand-in for the TapTap kit's TapIdentifierUtil (tap-kit, not served): the ids the SDK reports. The
// install UUID is made once and kept in SharedPreferences; the open id is the signed-in user's; the gid
// comes from the gid module's service. Advertising ids (GAID/OAID) need vendor services that are not
// present here, so their queries answer null.
package com.taptap.sdk.kit.internal.identifier

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.executor.TapNetExecutor
import com.taptap.sdk.kit.internal.service.TapTapServices
import java.util.UUID

object TapIdentifierUtil {
    private const val SP_NAME = "com.taptap.sdk.kit.identifier"
    private const val KEY_INSTALL_UUID = "install_uuid"

    class AdvertisingIdInfo(val androidAdvertiserIdValue: String?, val isLimitAdTrackingEnabled: Boolean)

    @JvmStatic
    var OAIDCertString: String? = null

    @Volatile
    private var openId: String? = null
    @Volatile
    private var oaid: String? = null

    @JvmStatic
    @Synchronized
    fun getInstallUUID(): String {
        val sp = TapTapKit.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        return sp.getString(KEY_INSTALL_UUID, null) ?: UUID.randomUUID().toString().also {
            sp.edit().putString(KEY_INSTALL_UUID, it).apply()
        }
    }

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getAndroidID(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /** A device id stable across reinstalls where possible: the Android id, else the install UUID. */
    @JvmStatic
    fun getDeviceId(context: Context): String = getAndroidID(context).ifEmpty { getInstallUUID() }

    @JvmStatic
    fun getUniqueDeviceId(context: Context): String =
        UUID.nameUUIDFromBytes((getDeviceId(context) + context.packageName).toByteArray()).toString()

    @JvmStatic
    fun setOpenId(openId: String?) {
        this.openId = openId
    }

    @JvmStatic
    fun getOpenId(): String? = openId

    @JvmStatic
    fun getOAID(): String? = oaid

    @JvmStatic
    fun queryGID(): String? =
        runCatching { TapTapServices.find(TapTapServices.SERVICE_GID)?.execute(TapTapKit.getContext(), "getGid", emptyMap()) as? String }.getOrNull()

    @JvmStatic
    fun queryOAID(callback: (String?) -> Unit) {
        TapNetExecutor.getExecutor().execute { callback(oaid) }
    }

    @JvmStatic
    fun queryGAID(callback: (AdvertisingIdInfo?) -> Unit) {
        TapNetExecutor.getExecutor().execute { callback(null) }
    }
}
