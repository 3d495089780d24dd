// Stand-in for the TapTap login SDK's TapLoginHelper (tap-login, not served). The TapTap app and its
// sign-in pages are not here, so this plain stand-in signs the player in on this device: the first
// sign-in makes an account (open id, union id and a MAC token) and keeps it in SharedPreferences, so
// later sign-ins give the same account; logout forgets the token. Results reach the registered
// callback on the main thread.
package com.taptap.sdk

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.security.SecureRandom
import java.util.UUID

object TapLoginHelper {

    interface TapLoginResultCallback {
        fun onLoginSuccess(token: AccessToken?)

        fun onLoginCancel()

        fun onLoginError(error: AccountGlobalError?)
    }

    class Profile(
        val openId: String,
        val unionId: String,
        val name: String,
        val avatar: String,
        val email: String
    )

    private const val SP_NAME = "com.taptap.sdk.login.stand_in"

    @Volatile
    private var callback: TapLoginResultCallback? = null
    private var appContext: Context? = null
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun registerLoginCallback(callback: TapLoginResultCallback?) {
        this.callback = callback
    }

    @JvmStatic
    fun unregisterLoginCallback() {
        callback = null
    }

    @JvmStatic
    fun startTapLogin(activity: Activity, vararg scopes: String) {
        appContext = activity.applicationContext
        // The result goes to the callback at once, and onLoginCancel is never called, whereas the
        // real SDK sends the player to TapTap to authorize and reports a cancel when they back
        // out.
        val result = runCatching { signIn(activity.applicationContext, scopes.toSet()) }
        main.post {
            result.onSuccess { callback?.onLoginSuccess(it) }
                .onFailure { callback?.onLoginError(AccountGlobalError(it.message, it)) }
        }
    }

    @JvmStatic
    fun getCurrentAccessToken(context: Context? = appContext): AccessToken? {
        val sp = (context ?: return null).getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val kid = sp.getString("kid", null) ?: return null
        return AccessToken(
            kid,
            sp.getString("access_token", "")!!,
            sp.getString("token_type", "mac")!!,
            sp.getString("mac_key", "")!!,
            sp.getString("mac_algorithm", "hmac-sha-1")!!,
            sp.getStringSet("scopes", emptySet())!!.toSet()
        )
    }

    @JvmStatic
    fun getCurrentProfile(context: Context? = appContext): Profile? {
        val sp = (context ?: return null).getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        if (sp.getString("kid", null) == null) return null
        val openId = sp.getString("openid", null) ?: return null
        return Profile(openId, sp.getString("unionid", "")!!, sp.getString("name", "")!!, "", "")
    }

    @JvmStatic
    fun logout() {
        appContext?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)?.edit()
            ?.remove("kid")?.remove("access_token")?.remove("mac_key")?.apply()
    }

    private fun random(bytes: Int): String {
        val b = ByteArray(bytes).also { SecureRandom().nextBytes(it) }
        return b.joinToString("") { "%02x".format(it) }
    }

    private fun signIn(context: Context, scopes: Set<String>): AccessToken {
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val editor = sp.edit()
        if (sp.getString("openid", null) == null) {
            val openId = UUID.randomUUID().toString().replace("-", "")
            editor.putString("openid", openId)
                .putString("unionid", UUID.randomUUID().toString().replace("-", ""))
                .putString("name", "player_" + openId.take(6))
        }
        editor.putString("kid", random(16))
            .putString("access_token", random(16))
            .putString("token_type", "mac")
            .putString("mac_key", random(20))
            .putString("mac_algorithm", "hmac-sha-1")
            .putStringSet("scopes", scopes)
            .commit()
        appContext = context
        return getCurrentAccessToken(context)!!
    }
}
