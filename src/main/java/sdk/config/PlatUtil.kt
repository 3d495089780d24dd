/*
 * Holds a switchable environment label, maps PlatInfo.appId to currency codes, and reads a few
 * named PlatInfo values. PayHelper.resolveCurrency calls getCurrencyCode as its last fallback.
 */
package sdk.config

import com.calvero.client.api.config.ParamKey
import com.calvero.client.api.utils.PlatInfo

object PlatUtil {

    const val TAG = "[PlatUtil]"

    /**
     * Starts as "release", and only setReleaseEnvironment changes it, to either "release" or
     * "pre_release".
     */
    var environment = "release" // release pre_release
        private set

    /**
     * 设置环境
     * @param isRelease 是否是正式环境
     */
    @JvmStatic
    fun setReleaseEnvironment(isRelease: Boolean) {
        this.environment = if (isRelease) "release" else "pre_release"
    }

    const val APP_ID_JAPAN = "1011"
    const val APP_ID_VIETNAM = "1016"
    const val APP_ID_KOREA = "1019"

    /**
     * currencyName is passed through only for APP_ID_JAPAN or APP_ID_VIETNAM and only when it is
     * not null. Every other case, APP_ID_KOREA included, returns "USD".
     */
    fun normalizeCurrency(currencyName: String?): String {
        val appId = PlatInfo.appId
        return when {
            (appId == APP_ID_JAPAN || appId == APP_ID_VIETNAM) && currencyName != null -> currencyName
            else -> "USD"
        }
    }

    /**
     * Ids outside the three listed fall back by region: "CNY" when PlatInfo.isCn, else "USD".
     */
    fun getCurrencyCode(): String {
        val appId = PlatInfo.appId
        return when (appId) {
            APP_ID_JAPAN -> "JPY"
            APP_ID_VIETNAM -> "VND"
            APP_ID_KOREA -> "KRW"
            else -> if (PlatInfo.isCn) "CNY" else "USD"
        }
    }

    /**
     * 返回传入的货币类型，为空时根据 appid 获取
     */
    fun determineCurrency(currencyName: String?): String = currencyName ?: getCurrencyCode()

    /**
     * 获取 AppsFlyer DevKey
     */
    fun getAppsFlyerDevKey(): String = PlatInfo.getValue("AppsFlyerDevKey" )

    fun getDataChannels(): String = PlatInfo.getValue("DataChannels" )

    fun getGoogleServerClientId(): String = PlatInfo.getValue("googleServerClientId")

    /**
     * toBoolean is true only for "true" ignoring case, so any other stored value gives false,
     * while a missing key uses the default "true".
     */
    fun isServiceContentShown(): Boolean = PlatInfo.getValue(
        ParamKey.CONFIG_KEY_SHOW_SERVICE_CONTENT, "true"
    ).toBoolean()

}
