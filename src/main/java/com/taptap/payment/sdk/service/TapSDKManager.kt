package com.taptap.payment.sdk.service

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import android.util.Base64
import androidx.core.os.LocaleListCompat
import com.taptap.sdk.TapLoginHelper
import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil
import java.net.URL
import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The payment module's link to the TapTap SDK: the client id and application context given by
 * TapPaymentAutoService, the signed-in TapTap user, the language the payment screens use, and the
 * MAC Authorization header of the payment server's requests.
 */
@SuppressLint("StaticFieldLeak")
object TapSDKManager {

    private var appContext: Context? = null

    var clientId: String? = null
        private set

    fun init(context: Context, clientId: String) {
        appContext = context.applicationContext ?: context
        this.clientId = clientId
    }

    val context: Context?
        @JvmName("contextValue") get() = getContext()

    fun getContext(): Context? = appContext

    val deviceID: String
        @JvmName("deviceIDValue") get() = getDeviceID()

    fun getDeviceID(): String = appContext?.let { TapIdentifierUtil.getDeviceId(it) } ?: ""

    val localeList: LocaleListCompat
        @JvmName("localeListValue") get() = getLocaleList()

    /** The device's locales; the payment screens follow them. */
    fun getLocaleList(): LocaleListCompat = LocaleListCompat.getAdjustedDefault()

    /** BCP 47 tag of the first locale, e.g. "en-US". */
    val languageTagForTapTap: String
        get() = getLocaleList()[0]?.toLanguageTag() ?: "en"

    val loginUser: TapSDKUser?
        @JvmName("loginUserValue") get() = getLoginUser()

    /** The signed-in TapTap account, or null before the player signs in. */
    fun getLoginUser(): TapSDKUser? {
        val context = appContext ?: return null
        val token = TapLoginHelper.getCurrentAccessToken(context) ?: return null
        val profile = TapLoginHelper.getCurrentProfile(context) ?: return null
        return TapSDKUser(
            token.accessToken,
            token.macKey,
            token.macAlgorithm,
            profile.unionId,
            "",
            profile.openId,
            token.kid,
            token.scopes.joinToString(","),
            profile.name,
            profile.avatar,
            profile.email,
            token.tokenType
        )
    }

    /**
     * `MAC id="…",ts="…",nonce="…",mac="…"` for the signed-in user: an HMAC with the user's MAC key
     * over "ts\nnonce\nMETHOD\npath?query\nhost\nport\n\n". Null when nobody is signed in.
     */
    fun getAuthorization(method: String, url: URL): String? {
        val user = getLoginUser() ?: return null
        val ts = (System.currentTimeMillis() / 1000).toString()
        val nonce = ByteArray(8).also { SecureRandom().nextBytes(it) }.joinToString("") { "%02x".format(it) }
        val uri = url.path.ifEmpty { "/" } + (url.query?.let { "?$it" } ?: "")
        val port = if (url.port != -1) url.port else url.defaultPort
        val normalized = "$ts\n$nonce\n${method.uppercase()}\n$uri\n${url.host}\n$port\n\n"
        val algorithm = if (user.algorithm.equals("hmac-sha-256", true)) "HmacSHA256" else "HmacSHA1"
        val mac = Mac.getInstance(algorithm)
        mac.init(SecretKeySpec(user.key.toByteArray(Charsets.UTF_8), algorithm))
        val signature = Base64.encodeToString(mac.doFinal(normalized.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
        return "MAC id=\"${user.kid}\",ts=\"$ts\",nonce=\"$nonce\",mac=\"$signature\""
    }

    /** The context with the payment screens' locales applied. */
    fun wrapperContext(newBase: Context?): Context? {
        newBase ?: return null
        val configuration = Configuration(newBase.resources.configuration)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(getLocaleList().unwrap() as LocaleList)
        } else {
            configuration.setLocale(getLocaleList()[0])
        }
        return newBase.createConfigurationContext(configuration)
    }
}
