/*
 * Prepares WebView page loads. It builds request parameter maps and a JSON parameter string, picks
 * help-center and survey URLs from a test flag and the config version, parses query strings, and
 * decides whether a URL stays in the app or opens externally. Host checks go through
 * getHostFromUrl and then isWhiteListHost. injectCookie uses both, then clears the three session
 * cookies on each white-listed domain before writing fresh ones from SessionState. The object
 * holds no mutable state of its own; it reads PlatInfo, SessionState, DeviceUtils2 and the
 * CookieManager singleton.
 */
package com.calvero.client.ui.web

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.WebView
import sdk.config.ApiPaths
import app.platform.SessionState
import com.calvero.client.api.CALVERO
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.core.entity.ConfigInfo
import com.calvero.common.utils.DateTimeUtils
import com.calvero.common.utils.DeviceUtils2
import com.calvero.common.utils.NtLog
import com.calvero.common.utils.UrlUtils
import org.json.JSONObject

object WebUtils {

    private const val TAG = "[WebUtils]"

    // URL related constants
    private const val QUERY_SEPARATOR = "?"
    private const val KEY_VALUE_SEPARATOR = "="
    private const val PARAM_SEPARATOR = "&"
    /**
     * A split key/value or URL piece must have at least two parts before its second part is read.
     */
    private const val PAIR_SIZE = 2

    // Survey / Privacy related constants
    private const val SURVEY_HOST = "survey.vendor.example"
    private const val SURVEY_DEV_HOST = "survey-dev.vendor.example"
    private const val PRIVACY_PATH = "vendor.example/privacy"

    // Cookie related constants
    private const val EXPIRED_DATE = "Mon, 17 Oct 1970 10:47:11 UTC;"
    /**
     * Base domains; isWhiteListHost accepts each entry and any subdomain of it, and clearCookies
     * expires cookies on each entry.
     */
    private val WHITE_LIST_HOSTS = arrayOf("vendor.example")
    /**
     * Cookie lifetime: 180 × 60 × 1000 = 10,800,000 ms, three hours after injection.
     */
    private const val COOKIE_EXPIRY_MS = 180 * 60 * 1000

    /**
     * Expires uid, cpUid and ntToken on every white-listed domain by rewriting them empty with a
     * past expiry, flushing after each domain.
     */
    private fun clearCookies(manager: CookieManager) {
        for (host in WHITE_LIST_HOSTS) {
            manager.setCookie(host, "uid=; Domain=$host; expires=$EXPIRED_DATE")
            manager.setCookie(host, "cpUid=; Domain=$host; expires=$EXPIRED_DATE")
            manager.setCookie(host, "ntToken=; Domain=$host; expires=$EXPIRED_DATE")
            manager.flush()
        }
    }

    /**
     * Keeps only the first two '='-separated parts: "a=b=c" stores a→b, while "a=" splits to a
     * trailing empty part that is dropped, leaving one part, so nothing is stored. A later pair
     * with the same key overwrites an earlier one.
     */
    private fun addQueryPair(map: MutableMap<String, String>, pair: String) {
        if (pair.contains(KEY_VALUE_SEPARATOR)) {
            val pairs = pair.split(KEY_VALUE_SEPARATOR.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (pairs.size >= PAIR_SIZE) {
                map[pairs[0]] = pairs[1]
            }
        }
    }

    /**
     * Get login type configuration
     *
     * @return Login type string, separated by commas
     */
    private fun getLoginTypes(): String {
        // Order in the result is fixed as guest, platAccount, inherit, comma-joined; with only
        // platAccount and inherit present the result is "platAccount,inherit". No matching channel
        // gives "".
        val funcChannel = PlatInfo.funChannels
        if (funcChannel.isEmpty()) {
            return ""
        }

        val builder = StringBuilder()

        // Add join symbol based on current string status
        if (funcChannel.contains("guest")) {
            builder.append("guest")
        }

        if (funcChannel.contains("platAccount")) {
            if (builder.isEmpty()) {
                builder.append("platAccount")
            } else {
                builder.append(",platAccount")
            }
        }

        if (funcChannel.contains("inherit")) {
            if (builder.isEmpty()) {
                builder.append("inherit")
            } else {
                builder.append(",inherit")
            }
        }

        return builder.toString()
    }


    // ========================================================================
    // Public API
    // ========================================================================
    /**
     * Helper to build Center custom parameters.
     */
    fun buildCenterCustomParams(isCenter: String?, customParams: String?): String {
        return try {
            // Null or empty input starts from an empty JSON object; text that is not a JSON object
            // throws and the method returns "".
            val paramStr = if (customParams.isNullOrEmpty()) "{}" else customParams
            val json = JSONObject(paramStr)

            // These puts overwrite any same-named keys the caller passed. With org.json a null
            // isCenter removes that key instead of storing it.
            json.put("appId", PlatInfo.appId)
            json.put("appChannel", PlatInfo.channelId)
            json.put("displayName", DeviceUtils2.getTimeZoneName())
            json.put("isCenter", isCenter)
            json.put("showHeader", "1")

            val result = json.toString()
            result
        } catch (e: Exception) {
            NtLog.error(TAG, "getCenterCustomParams error!", e.localizedMessage)
            e.printStackTrace()
            ""
        }
    }

    /**
     * Shares the v2 and release URLs with getSurveyUrl; only the non-v2 test URL differs.
     */
    fun getCenterUrl(isTest: Boolean, configInfo: ConfigInfo?): String {
        return chooseUrl(
            isTest,
            configInfo,
            ApiPaths.csmFaqUrl0,
            ApiPaths.csmFaqUrl1,
            ApiPaths.faqEmailSubmitUrl,
            ApiPaths.faqSubmitUrl
        )
    }

    fun getSurveyUrl(isTest: Boolean, configInfo: ConfigInfo?): String {
        return chooseUrl(
            isTest,
            configInfo,
            ApiPaths.csmFaqUrl0,
            ApiPaths.csmFaqUrl1,
            ApiPaths.faqEmailSubmitUrl,
            ApiPaths.faqUrl
        )
    }

    private fun chooseUrl(
        isTest: Boolean,
        configInfo: ConfigInfo?,
        defUrl: String,
        devUrl: String,
        releaseUrl: String,
        testUrl: String
    ): String {
        var url = defUrl
        // A null configInfo is replaced by a fresh ConfigInfo, so the branch follows that
        // default's version. "v2": test gives devUrl, otherwise defUrl. Any other version: test
        // gives testUrl, otherwise releaseUrl.
        return (if ("v2" == (configInfo ?: ConfigInfo()).version) {
            if (isTest) devUrl else url
        } else {
            if (isTest) testUrl else releaseUrl
        })
    }

    fun getHostFromUrl(url: String?): String? {
        // Empty or null input returns "" rather than null; a URL without a host returns whatever
        // Uri.getHost gives, which can be null.
        if (TextUtils.isEmpty(url)) {
            NtLog.error("$TAG" + "synCookies the url is empty.")
            return ""
        }
        val uri = url?.let { Uri.parse(it) }
        return uri?.getHost()
    }


    /**
     * Parse the query parameters of a url.
     * @param url Complete URL string to parse
     * @return Map containing all URL query parameters except the base URL
     */
    fun parseQueryParams(url: String?): MutableMap<String, String> {
        val queryParams: MutableMap<String, String> = HashMap<String, String>()
        // Input without '?' returns an empty map, as does "x?" because the trailing empty piece is
        // dropped by the split.
        if (url.isNullOrEmpty() || !url.contains(QUERY_SEPARATOR)) {
            return queryParams
        }

        val keyParts: Array<String?> = url.split("[?]".toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        val length = keyParts.size
        if (length < PAIR_SIZE) {
            return queryParams
        }

        // Only the first piece after '?' is checked for blank; later pieces are parsed even if
        // empty.
        val valueStr = keyParts[1]?.trim { it <= ' ' }
        if (valueStr == null || valueStr.isEmpty()) {
            return queryParams
        }

        // Every piece after the first '?' is parsed, so "p?a=1&b=2?c=3" yields {a=1, b=2, c=3}.
        // Values are stored as split, without URL decoding.
        for (i in 1..<length) {
            val p = keyParts[i]

            if (p!!.contains(PARAM_SEPARATOR)) {
                val pies: Array<String?> = p.split(PARAM_SEPARATOR.toRegex())
                    .dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                for (pair in pies) {
                    addQueryPair(queryParams, pair!!)
                }
            } else {
                addQueryPair(queryParams, p)
            }
        }

        return queryParams
    }

    /**
     * Add common parameters: app id, channel, login types and the third channel id.
     *
     * @param params parameter map, created when null
     */
    fun addCommonParams(params: MutableMap<String, String>?): Map<String, String> {
        var params = params
        // A null map is replaced by an insertion-ordered one; otherwise the caller's map is filled
        // in place and returned.
        if (params == null) params = LinkedHashMap<String, String>()
        params["appId"] = PlatInfo.appId
        params["appChannel"] = PlatInfo.channelId
        params["isNewUploadLog"] = "1"
        val loginTypes = getLoginTypes()
        params["loginTypes"] = loginTypes
        val thirdChannelId = CALVERO.instance.callMethod("getHeroChannelId", null, null, null)
        // thirdChannelId is added only when the call returns non-null.
        if (thirdChannelId != null) {
            params["thirdChannelId"] = thirdChannelId.toString()
        }
        return params
    }

    fun addDeviceParams(params: MutableMap<String, String>?, context: Context): Map<String, String> {
        var params: MutableMap<String, String>? = params
        // As in addCommonParams, the caller's map is mutated and returned, or a new ordered map is
        // made.
        if (params == null) params = LinkedHashMap<String, String>()
        params!!["deviceId"] = DeviceUtils2.getDeviceId(context)
        params["phonePattern"] = DeviceUtils2.getDeviceModel()
        params["clientPlat"] = DeviceUtils2.getPlatform()
        return params
    }

    /**
     * Inject the session cookies for a white-listed url.
     *
     * @param url which url will be load
     * @param webView the web view that loads the url
     */
    fun injectCookie(url: String?, webView: WebView?) {
        if (url.isNullOrEmpty()) {
            NtLog.error("$TAG" + "injectCookie: the url is empty.")
            return
        }
        val host = getHostFromUrl(url)
        // An empty host or one outside the white list gets no cookies, so session values never
        // reach other domains.
        if (!isWhiteListHost(host)) {
            NtLog.warn(TAG + "injectCookie:Url is not in the white list,do NOT inject cookie.")
            return
        }

        try {
            NtLog.info(TAG + "injectCookie start.")
            val manager = CookieManager.getInstance()
            manager.setAcceptCookie(true)
            manager.setAcceptThirdPartyCookies(webView, true)
            // Old values are expired on the base domains before new ones are written; the new
            // cookies are set on the URL's own host, which may be a subdomain.
            clearCookies(manager)

            for (item in buildCookieList()) {
                // Each cookie becomes "name=value; Domain=host; expires=now + 3 h".
                val cookie = item + "; Domain=" + host + "; expires=" + DateTimeUtils.formatCookieExpires(System.currentTimeMillis() + COOKIE_EXPIRY_MS)
                manager.setCookie(host, cookie)
                // Only the cookie name is logged, never its value
                NtLog.info(TAG, "Info is :", item!!.substringBefore(KEY_VALUE_SEPARATOR) + "; Domain=" + host + "; expires=" + DateTimeUtils.formatCookieExpires(System.currentTimeMillis() + COOKIE_EXPIRY_MS))
            }
            manager.flush()
            NtLog.info(TAG + "injectCookie end.")
        } catch (e: Exception) {
            // Any failure is logged and swallowed; cookies already set before it stay in place.
            NtLog.error("$TAG" + "synCookies:" + e.localizedMessage)
        }
    }

    /**
     * Whether the URL should be opened externally.
     *
     * @param url the url
     * @return true or false
     */
    fun shouldOpenExternal(url: String): Boolean {
        val host = getHostFromUrl(url)

        // The survey host is a subdomain of the white-listed domain and would pass
        // isWhiteListHost, so it and the privacy and dev survey URLs are matched first to open
        // externally.
        if ((SURVEY_HOST == host) || url.contains(PRIVACY_PATH) || url.contains(SURVEY_DEV_HOST)) {
            return true
        }

        // Anything not white-listed, including an empty URL whose host is "", opens externally.
        return !isWhiteListHost(host)
    }

    /**
     * check the host is in white list.
     *
     * @param host param
     * @return true if the host is a white-listed domain or one of its subdomains
     */
    fun isWhiteListHost(host: String?): Boolean {
        if (host.isNullOrEmpty()) {
            NtLog.error("$TAG" + "isWhiteListHost: the host is empty.")
            return false
        }

        for (whiteHost in WHITE_LIST_HOSTS) {
            // The leading dot in the suffix check means "a.vendor.example" matches but
            // "xvendor.example" does not; comparison ignores case.
            if (host.equals(whiteHost, ignoreCase = true) || host.endsWith(".$whiteHost", ignoreCase = true)) {
                return true
            }
        }
        return false
    }

    /**
     * Construct cookie info list.
     *
     * @return cookie strings for cpUid, uid and ntToken
     */
    private fun buildCookieList(): MutableList<String?> {
        val cookieList: MutableList<String?> = ArrayList<String?>()
        cookieList.add("cpUid=" + SessionState.token)
        cookieList.add("uid=" + SessionState.openId)
        // Only the user name is URL-encoded; token and openId are concatenated as they are.
        cookieList.add("ntToken=" + UrlUtils.urlEncode(SessionState.userName))
        return cookieList
    }
}
