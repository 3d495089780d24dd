/*
 * Supplies the web layer with URLs, request parameters and session cookies. injectCookies writes
 * cookies only for hosts in the white list. It first expires the three session cookies, then sets
 * fresh cpUid, uid and ntToken values from SessionHolder. shouldInterceptUrl flags survey and
 * privacy pages and any host outside that list. The parameter builders fill maps that
 * PlatWebPlugin turns into JSON, and selectUrl picks one of four ApiUrlConfig URLs from the config
 * version and the caller's flag.
 */
package plat.web

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.webkit.CookieManager
import android.webkit.WebView
import com.calvero.client.api.CALVERO
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.core.entity.ConfigInfo
import com.calvero.common.utils.DateTimeUtils
import com.calvero.common.utils.DeviceUtils2
import com.calvero.common.utils.NtsLogger
import com.calvero.common.utils.UrlUtils
import org.json.JSONObject
import app.platform.ApiUrlConfig
import sdk.config.SessionHolder

object WebUtils {
    const val TAG: String = "[WebUtils]"
    const val QUERY_SEPARATOR = "?"
    const val KEY_VALUE_SEPARATOR = "="
    const val PARAM_SEPARATOR = "&"
    /**
     * This is the minimum piece count: a URL must split into parts before and after '?', and a
     * pair must split into a key and a value.
     */
    const val SPLIT_LIMIT = 2

    const val SURVEY_HOST = "survey.studio.example"
    const val SURVEY_DEV_HOST = "survey-dev.studio.example"
    const val PRIVACY_PATH = "studio.example/privacy"

    /**
     * 需要注入cookie的白名单host
     */
    @JvmField
    val WHITE_LIST_HOSTS =
        arrayOf(
            "studio.example"
        )
    /**
     * This is a fixed expiry in the past, so a cookie set with it is removed; the value already
     * ends with a semicolon.
     */
    const val EXPIRED_COOKIE_DATE = "Mon, 17 Oct 1970 10:47:11 UTC;"
    /**
     * Overwrites uid, cpUid and ntToken with empty, expired values on every listed domain,
     * flushing after each domain.
     */
    fun expireCookies(cookieManager: CookieManager) {
        for (host in WHITE_LIST_HOSTS) {
            cookieManager.setCookie(
                host,
                "uid=; Domain=$host; expires=$EXPIRED_COOKIE_DATE"
            )
            cookieManager.setCookie(
                host,
                "cpUid=; Domain=$host; expires=$EXPIRED_COOKIE_DATE"
            )
            cookieManager.setCookie(
                host,
                "ntToken=; Domain=$host; expires=$EXPIRED_COOKIE_DATE"
            )
            cookieManager.flush()
        }
    }

    fun buildCenterCustomParams(isCenter: String?, cpCustomParamsJson: String?): String {
        var jsonStr = ""
        try {
            // Null or empty input becomes an empty object; other text must parse as a JSON object,
            // or the catch leaves an empty string as the result.
            val tempJson =
                if (cpCustomParamsJson.isNullOrEmpty()) "{}" else cpCustomParamsJson
            val jsonObject = JSONObject(tempJson)
            jsonObject.put("appId", PlatInfo.appId)
            jsonObject.put("appChannel", PlatInfo.channelId)
            jsonObject.put("displayName", DeviceUtils2.getTimeZoneName())
            // A null isCenter removes any existing isCenter key, because JSONObject.put drops the
            // mapping for a null value.
            jsonObject.put("isCenter", isCenter)
            jsonObject.put("showHeader", "1")
            jsonStr = jsonObject.toString()
        } catch (e: Exception) {
            NtsLogger.errorAll(
                TAG,
                "getCenterCustomParams error!",
                e.localizedMessage
            )
            e.printStackTrace()
        }
        return jsonStr
    }

    fun getCenterUrl(isV2: Boolean, configInfo: ConfigInfo?): String {
        val csmFaqUrl0 = ApiUrlConfig.getDefaultUrl()
        val csmFaqUrl1 = ApiUrlConfig.getV2TestUrl()
        val faqEmailSubmitUrl = ApiUrlConfig.getProdUrl()
        val faqSubmitUrl = ApiUrlConfig.getCenterTestUrl()
        // For example, config version "v2" with isV2 false returns getDefaultUrl, and any other
        // version with isV2 true returns getCenterTestUrl.
        return selectUrl(
            isV2,
            configInfo,
            csmFaqUrl0,
            csmFaqUrl1,
            faqEmailSubmitUrl,
            faqSubmitUrl
        )
    }

    fun getSurveyUrl(isV2: Boolean, configInfo: ConfigInfo?): String {
        val csmFaqUrl0 = ApiUrlConfig.getDefaultUrl()
        val csmFaqUrl1 = ApiUrlConfig.getV2TestUrl()
        val faqEmailSubmitUrl = ApiUrlConfig.getProdUrl()
        val faqUrl = ApiUrlConfig.getSurveyTestUrl()
        return selectUrl(
            isV2,
            configInfo,
            csmFaqUrl0,
            csmFaqUrl1,
            faqEmailSubmitUrl,
            faqUrl
        )
    }

    fun getHost2(url: String?): String? {
        // Null or empty input yields an empty string; otherwise the parsed host is returned, which
        // is null for text with no authority, such as a relative path.
        if (TextUtils.isEmpty(url)) {
            NtsLogger.error("${TAG}synCookies the url is empty.")
            return ""
        }
        val uri = Uri.parse(url)
        return uri.host
    }

    /**
     * 将url的参数放进map
     */
    fun putQueryParam(paramMap: MutableMap<String, String>, paramKV: String) {
        if (!paramKV.contains(KEY_VALUE_SEPARATOR)) {
            return
        }
        // The split is a regex split on '='. For "k=v=w" only k -> v is stored. For "k=" the empty
        // trailing piece is dropped, so the size check skips it.
        val paramAry = paramKV.split(KEY_VALUE_SEPARATOR.toRegex()).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        if (paramAry.size >= SPLIT_LIMIT) {
            paramMap[paramAry[0]] = paramAry[1]
        }
    }

    /**
     * 解析url来获取参数
     */
    fun parseQueryParams(url: String?): Map<String, String> {
        val paramMap: MutableMap<String, String> = HashMap()
        if (url.isNullOrEmpty() || !url.contains(QUERY_SEPARATOR)) {
            return paramMap
        }
        // Every piece after each '?' is scanned. For example, "p?x=1&y=2" gives {x=1, y=2}, and
        // "p?a=1?b=2" stores both a and b. Values are not decoded, and a repeated key keeps its
        // last value.
        val urlSplit = url.split("[?]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // A blank part right after the first '?' returns an empty map, even when later parts
        // exist.
        if ((urlSplit.size < SPLIT_LIMIT) || urlSplit[1].trim { it <= ' ' }.isEmpty()) {
            return paramMap
        }
        val urlSplitLen = urlSplit.size
        for (split1 in 1 until urlSplitLen) {
            if (urlSplit[split1].contains(PARAM_SEPARATOR)) {
                val paramAry =
                    urlSplit[split1].split(PARAM_SEPARATOR.toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                for (paramKV in paramAry) {
                    putQueryParam(paramMap, paramKV)
                }
            } else {
                putQueryParam(paramMap, urlSplit[split1])
            }
        }
        return paramMap
    }

    /**
     * 登录方式
     * "guest"
     * "platAccount"
     * "inherit"
     *
     */
    fun getLoginTypes(): String {
        // Found types are always ordered guest, platAccount, inherit and joined by commas; for
        // example, channels with inherit and guest give "guest,inherit", and none of the three
        // gives an empty string.
        val loginTypes = PlatInfo.funChannels
        var strLoins = ""
        if (loginTypes.isEmpty()) return strLoins
        if (loginTypes.contains("guest")) {
            strLoins = "guest"
        }
        if (loginTypes.contains("platAccount")) {
            strLoins =
                if (TextUtils.isEmpty(strLoins)) strLoins + "platAccount" else "$strLoins,platAccount"
        }
        if (loginTypes.contains("inherit")) {
            strLoins =
                if (TextUtils.isEmpty(strLoins)) strLoins + "inherit" else "$strLoins,inherit"
        }
        return strLoins
    }

    fun selectUrl(
        isV2: Boolean,
        configInfo: ConfigInfo?,
        csmFaqUrl0: String,
        csmFaqUrl1: String,
        faqEmailSubmitUrl: String,
        faqSubmitUrl: String
    ): String {
        // A null config is replaced by a default-constructed ConfigInfo, so the choice then
        // depends on that object's version.
        val realConfigInfo = configInfo ?: ConfigInfo()
        val versionStr = realConfigInfo.version
        // Only the exact string "v2" selects the first pair; null or any other version uses the
        // second pair.
        return if ("v2" == versionStr) { //是v2
            if (isV2) {
                csmFaqUrl1
            } else {
                csmFaqUrl0
            }
        } else { //不是v2
            if (isV2) {
                faqSubmitUrl
            } else {
                faqEmailSubmitUrl
            }
        }
    }

    fun addLoginParams(resultParams: MutableMap<String, String>?): Map<String, String> {
        // When a map is given, it is filled and returned, so the caller sees the additions;
        // otherwise a LinkedHashMap keeps insertion order for the JSON.
        val urlSafeParams: MutableMap<String, String> =
            resultParams ?: LinkedHashMap()
        urlSafeParams["appId"] = PlatInfo.appId
        urlSafeParams["appChannel"] = PlatInfo.channelId
        // 是否允许上传新版的日志文件
        urlSafeParams["isNewUploadLog"] = "1"
        urlSafeParams["loginTypes"] = getLoginTypes()
        // thirdChannelId is added only when callMethod returns a non-null value, stored as its
        // toString.
        val heroChannelObj = CALVERO.Companion.instance.callMethod("getHeroChannelId", null, null, null)
        if (heroChannelObj != null) {
            val heroChannelId: String = heroChannelObj.toString()
            urlSafeParams["thirdChannelId"] = heroChannelId
        }
        return urlSafeParams
    }

    fun addDeviceParams(resultParams: MutableMap<String, String>?, context: Context): Map<String, String> {
        val urlSafeParams: MutableMap<String, String> =
            resultParams ?: LinkedHashMap()
        urlSafeParams["deviceId"] = DeviceUtils2.getDeviceId(context)
        urlSafeParams["phonePattern"] = DeviceUtils2.getDeviceModel()
        urlSafeParams["clientPlat"] = DeviceUtils2.getPlatform()
        return urlSafeParams
    }

    fun buildCookieList(): List<String> {
        val cookieList: MutableList<String> = ArrayList()
        val accSession = SessionHolder.sessionUserId
        val cpAccSessionInfo = "cpUid=$accSession"
        cookieList.add(cpAccSessionInfo)
        val uic = SessionHolder.sessionDeviceId
        val uicSessionInfo = "uid=$uic"
        cookieList.add(uicSessionInfo)
        var sToken = SessionHolder.sessionToken
        // Only the token is URL encoded; the two ids go into their cookies as they are.
        sToken = UrlUtils.urlEncode(sToken)
        val tokenSessionInfo = "ntToken=$sToken"
        cookieList.add(tokenSessionInfo)
        return cookieList
    }

    /**
     * 注入所有的cookie
     */
    fun injectCookies(loadUrl: String?, webView: WebView?) {
        // A null or empty URL, or a host outside the list, returns without touching the cookie
        // store.
        if (loadUrl.isNullOrEmpty()) {
            NtsLogger.error("${TAG}injectCookie: the url is empty.")
            return
        }
        val host = getHost2(loadUrl)
        //判断需要注入cookie的url
        if (!isWhiteListHost(host)) {
            NtsLogger.warn("${TAG}injectCookie:Url is not in the white list,do NOT inject cookie.")
            return
        }
        try {
            NtsLogger.info("${TAG}injectCookie start.")
            //每次都刷新cookie，保证最新cookie
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            cookieManager.setAcceptThirdPartyCookies(webView, true)
            // Expiring first clears earlier session cookies on every listed domain, so values from
            // a previous session do not linger next to the new ones.
            expireCookies(cookieManager)
            val cookiesArr: List<String> =
                buildCookieList()
            // Each cookie's Domain is the loaded URL's own host, not the listed parent domain, and
            // its expiry is now plus 3 * 60 * 60 * 1000 = 10,800,000 ms.
            for (cookie in cookiesArr) {
                //令cookie有效期为3小时
                cookieManager.setCookie(
                    host,
                    cookie + "; Domain=" + host + "; expires=" + DateTimeUtils.formatCookieExpires(
                        System.currentTimeMillis() + 3 * 60 * 60 * 1000L
                    )
                )
                // 只记录cookie名，不记录其值
                NtsLogger.infoAll(
                    TAG,
                    "Info is :",
                    cookie.substringBefore("=") + "; Domain=" + host + "; expires=" + DateTimeUtils.formatCookieExpires(
                        System.currentTimeMillis() + 3 * 60 * 60 * 1000L
                    )
                )
            }
            cookieManager.flush()
            NtsLogger.info("${TAG}injectCookie end.")
        } catch (e: Exception) {
            NtsLogger.error(TAG + "synCookies:" + e.localizedMessage)
        }
    }

    /**
     * survey及隐私页面的Url，以及不在白名单中的host，返回true
     *
     * @param url
     * @return
     */
    fun shouldInterceptUrl(url: String): Boolean {
        val host = getHost2(url)
        // The survey host is matched exactly, while the privacy path and development survey host
        // are matched anywhere in the URL text.
        if (SURVEY_HOST == host ||
            url.contains(PRIVACY_PATH) ||
            url.contains(SURVEY_DEV_HOST)
        ) {
            return true
        }
        // Any other URL is intercepted when its host is not listed, including a missing or empty
        // host.
        return !isWhiteListHost(host)
    }

    /**
     * 判断host是否在白名单中
     *
     * @param host
     * @return
     */
    fun isWhiteListHost(host: String?): Boolean {
        if (host.isNullOrEmpty()) {
            NtsLogger.error("${TAG}isWhiteListHost: the host is empty.")
            return false
        }
        for (platHost in WHITE_LIST_HOSTS) {
            // A host matches a listed domain itself or any subdomain, ignoring case. The leading
            // dot means a host that only ends with the same letters, without a dot before them,
            // does not match.
            if (host.equals(platHost, ignoreCase = true) ||
                host.endsWith(".$platHost", ignoreCase = true)
            ) {
                return true
            }
        }
        return false
    }
}
