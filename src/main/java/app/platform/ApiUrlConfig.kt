package app.platform

import android.net.Uri
import sdk.config.ApiPaths

/**
 * Base URLs of the SDK's servers, taken from [ApiPaths] by env and region.
 *
 * One setting points every one of them at another server (a stand-in on this machine for runs and
 * tests): the Java system property `calvero.server`, e.g. `http://127.0.0.1:18080/`. It is read on
 * every call, so setting it before the first request is enough. When it is unset or empty the
 * code's own hosts are used.
 */
object ApiUrlConfig {

    const val SERVER_PROPERTY = "calvero.server"

    /** The server set by [SERVER_PROPERTY] without its trailing "/", or null when unset. */
    @JvmStatic
    fun serverOverride(): String? =
        System.getProperty(SERVER_PROPERTY)?.trim()?.trimEnd('/')?.takeIf { it.isNotEmpty() }

    /** [defaultUrl], or the [SERVER_PROPERTY] server in its place; a trailing "/" is kept as given. */
    @JvmStatic
    fun serverOr(defaultUrl: String): String {
        val server = serverOverride() ?: return defaultUrl
        return if (defaultUrl.endsWith("/")) "$server/" else server
    }

    // ---- API bases (end with "/") ----
    @JvmStatic
    fun getSafeApiUrl(): String = serverOr(ApiPaths.safeApiUrl)

    @JvmStatic
    fun getDataApiUrl(): String = serverOr(ApiPaths.dataCollectorUrl)

    @JvmStatic
    fun getPushApiUrl(): String = serverOr(ApiPaths.pushUrl)

    @JvmStatic
    fun getStaticApiUrl(): String = serverOr(ApiPaths.staticUrl)

    /** Host of the safe API, the SDK domain the network check pings. */
    @JvmStatic
    fun getSdkDomain(): String = Uri.parse(getSafeApiUrl()).host.orEmpty()

    // ---- API paths ----
    @JvmStatic
    fun getThirdPartyLoginUrl(platformType: Int): String = ApiPaths.getLoginRelateBindPath(platformType)

    /** Purchase-proof path of a supplement order, e.g. 8 (Google Play). */
    @JvmStatic
    fun getPayType(platformType: Int): String = ApiPaths.getSupplementCallbackPath(platformType)

    // ---- hotfix (text patches on the static host): baseUrl() + env + versionPath() / hotfixPath() ----
    @JvmStatic
    fun baseUrl(): String = getStaticApiUrl()

    @JvmStatic
    fun versionPath(): String = ApiPaths.getLanguageVersionPath()

    @JvmStatic
    fun hotfixPath(): String = ApiPaths.getLanguageVersionFilePath()

    // ---- web pages (center and CSM hosts, no trailing "/") ----
    @JvmStatic
    fun getUserCenterUrl(): String = serverOr(ApiPaths.centerBaseUrl)

    @JvmStatic
    fun getH5PayUrl(): String = getUserCenterUrl() + "/recharge/index"

    /** CSM FAQ page when not logged in. */
    @JvmStatic
    fun getDefaultUrl(): String = serverOverride()?.let { "$it/faq/0" } ?: ApiPaths.csmFaqUrl0

    /** CSM FAQ page when logged in. */
    @JvmStatic
    fun getV2TestUrl(): String = serverOverride()?.let { "$it/faq/1" } ?: ApiPaths.csmFaqUrl1

    /** Center FAQ e-mail form when not logged in. */
    @JvmStatic
    fun getProdUrl(): String = getUserCenterUrl() + "/faq/emailSubmit"

    /** Center FAQ submit page when logged in. */
    @JvmStatic
    fun getCenterTestUrl(): String = getUserCenterUrl() + "/faq/submit"

    /** Center FAQ (survey) page when logged in. */
    @JvmStatic
    fun getSurveyTestUrl(): String = getUserCenterUrl() + "/faq"
}
