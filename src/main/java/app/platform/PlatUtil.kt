/*
 * Derives region-dependent values such as the currency code from PlatInfo's app id and config, and
 * holds an environment name set through setEnvironment.
 */
package app.platform

import com.calvero.client.api.config.ParamKey
import com.calvero.client.api.utils.PlatInfo

object PlatUtil {
    private const val TAG = "[PlatUtil]"

    // ===== App IDs =====
    const val APP_ID_JP = "1011"
    private const val APP_ID_VN = "1016"
    private const val APP_ID_KR = "1019"

    // ===== Environment =====
    var environment = "release"
        private set

    @JvmStatic
    fun setEnvironment(isRelease: Boolean) {
        environment = if (isRelease) "release" else "pre_release"
    }

    // ===== Platform API Accessors =====

    fun getAppsFlyerDevKey(): String {
        return PlatInfo.getValue("AppsFlyerDevKey")
    }

    fun getDataChannels(): String {
        return PlatInfo.getValue("DataChannels")
    }

    /**
     * Picks by app id first; for example, app id "1019" gives "KRW", while an unlisted id gives
     * "CNY" when PlatInfo.isCn is true and "USD" otherwise.
     */
    fun getCurrency(): String {
        val region = PlatInfo.appId
        return when (region) {
            APP_ID_JP -> "JPY"
            APP_ID_VN -> "VND"
            APP_ID_KR -> "KRW"
            else -> {
                if (PlatInfo.isCn) "CNY" else "USD"
            }
        }
    }

    fun currencyOrDefault(currencyUnit: String?): String {
        return currencyUnit ?: getCurrency()
    }

    fun getGoogleServerClientId(): String {
        return PlatInfo.getValue("googleServerClientId")
    }

    /**
     * Unlike currencyOrDefault, this keeps the given unit only for the JP and VN app ids; every
     * other id, KR included, returns "USD" even when a unit is passed.
     */
    fun currencyForRegion(currencyUnit: String?): String {
        val region = PlatInfo.appId
        return when {
            region == APP_ID_JP || region == APP_ID_VN -> {
                if (currencyUnit != null) currencyUnit else "USD"
            }

            else -> "USD"
        }
    }

    fun isShowServiceContent(): Boolean {
        // The "true" default applies when no value is stored; toBoolean ignores case and returns
        // false for any other text.
        return PlatInfo.getValue(ParamKey.CONFIG_KEY_SHOW_SERVICE_CONTENT, "true").toBoolean()
    }
}
