/*
 * Chooses a display language tag from the comma-separated PlatInfo.supportLang list and the
 * device's first locale. It turns that tag into a Locale through LOCALE_MAP and writes the Locale
 * into a Context's resource configuration. getLanguage does the choosing and getLocale the
 * mapping, while changeAppLanguage, updateApplicationLocale and the context wrappers apply the
 * result, recomputing the tag on each call. All of them share the silent flag, which mutes the
 * guarded debug and info logging once the first locale update has been logged.
 */
package com.calvero.common.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import androidx.annotation.RequiresApi
import androidx.core.os.ConfigurationCompat
import com.calvero.client.api.utils.PlatInfo
import java.util.Locale

object LanguageUtil {

    private const val TAG = "[LanguageUtil]"

    /**
     * These strings are compared with the trimmed PlatInfo.supportLang entries and used as
     * LOCALE_MAP keys, so a configured entry must match them exactly, e.g. "en-US", not "en_US".
     */
    const val ZH_CN: String = "zh-CN" //中–简
    const val ZH_HK: String = "zh-HK" //中–中繁HK
    const val ZH_TW: String = "zh-TW" //中–中繁TW
    const val EN_US: String = "en-US" //英
    const val KO_KR: String = "ko-KR" //韩
    const val ID_ID: String = "id-ID" //印尼

    const val JA_JP: String = "ja-JP" //日
    const val VI_VN: String = "vi-VN" //越南
    const val TH_TH: String = "th-TH" //泰
    const val RU_RU: String = "ru-RU" //俄
    const val DE_DE: String = "de-DE" //德
    const val IT_IT: String = "it-IT" //意

    // 语言常量
    private const val SCRIPT_HANT = "Hant"
    /**
     * Matched as substrings of Locale.toString(), which writes a script as a suffix such as
     * "zh_TW_#Hant".
     */
    private const val SCRIPT_HANS = "Hans"
    private const val LANG_EN = "en"
    private const val LANG_KO = "ko"
    private const val REGION_ID = "ID"
    private const val LANG_ID = "id"
    private const val LANG_JA = "ja"
    private const val LANG_VI = "vi"
    private const val LANG_TH = "th"
    private const val LANG_RU = "ru"
    private const val LANG_DE = "de"
    private const val LANG_IT = "it"


    /**
     * resolveLanguage picks entries by index (2 is zh-TW, 0 zh-CN, 1 en-US and so on), so
     * reordering or inserting here changes its results.
     */
    private val SUPPORTED_LANGUAGES = arrayOf(
        ZH_CN, EN_US, ZH_TW, ZH_HK, KO_KR, ID_ID,
        JA_JP, VI_VN, TH_TH, RU_RU, DE_DE, IT_IT
    )

    /**
     * Once updateLocale logs an update this becomes true, and nothing here resets it, so later
     * guarded log lines are skipped.
     */
    private var silent = false

    /**
     * Returns a Context carrying the chosen Locale: a new one from createConfigurationContext on
     * API 25 and up, or the same one updated in place below that; with no Locale or a failed
     * helper the original comes back.
     */
    private fun wrapContext(context: Context): Context {
        if (!silent) {
            NtLog.debug(TAG,"attachBaseContext")
        }
        val locale: Locale? = getLocale(context)
        //android 7.1以上版本用此法
        var newContext : Context = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            createConfigContext(context, locale) ?: return context
        } else {
            updateConfigContext(context, locale) ?: return context
        }
        return newContext
    }

    /**
     * A tag with no key here makes getLocale return null, and then no apply method changes
     * anything.
     */
    private val LOCALE_MAP = mapOf(
        ZH_TW to Locale.TRADITIONAL_CHINESE,
        ZH_CN to Locale.SIMPLIFIED_CHINESE,
        EN_US to Locale.ENGLISH,
        KO_KR to Locale.KOREA,
        ID_ID to Locale("in", "ID"),
        JA_JP to Locale.JAPAN,
        VI_VN to Locale("vi", ""),
        TH_TH to Locale("th", ""),
        RU_RU to Locale("ru", ""),
        DE_DE to Locale.GERMAN,
        IT_IT to Locale.ITALIAN,
    )

    @JvmStatic
    fun changeAppLanguage(context: Context?) {
        if (context == null) return
        try {
            // The tag is worked out from the application context's configuration, but the Locale
            // is applied to the context passed in; exceptions are logged, not thrown.
            val applicationContext = context.applicationContext
            val locale: Locale? = getLocale(applicationContext)
            locale?.let {
                if (!silent) {
                    NtLog.debug(TAG,"changeAppLanguage showLanguage = ${it.language}")
                }
                updateLocale(context, locale) //更新Context的语言
            }
        } catch (exception: Exception) {
            NtLog.error(TAG, "changeAppLanguage e: ${exception.message}")
        }
    }

    /**
     * Modifies the context's current Configuration object, keeping only this Locale in its list,
     * then derives a new Context from it; a null Locale or an exception gives null.
     */
    @RequiresApi(Build.VERSION_CODES.N_MR1)
    private fun createConfigContext(context: Context, locale: Locale?): Context? {
        if (locale == null) return null
        try {
            val configuration: Configuration = context.resources.configuration
            configuration.setLocale(locale)
            configuration.setLocales(LocaleList(locale))
            if (!silent) {
                NtLog.debug(TAG,"createConfigurationContext current Language locale = $locale")
            }
            return context.createConfigurationContext(configuration)
        } catch (e: Exception) {
            NtLog.error(TAG, "createConfigurationContext e: ${e.message}")
            return null
        }
    }


    /**
     * Checks substrings of the Locale.toString() text in the order written, and the first match
     * wins. Examples: "zh_TW_#Hant" gives zh-TW, "in_ID" matches the region and gives id-ID,
     * "zh_CN" matches nothing so the fallback builds "zh-CN", and "fr" with no country builds
     * "fr-".
     */
    private fun resolveLanguage(lang: String, locale: Locale): String {
        return when {
            lang.contains(SCRIPT_HANT) -> SUPPORTED_LANGUAGES[2]
            lang.contains(SCRIPT_HANS) -> SUPPORTED_LANGUAGES[0]
            lang.contains(LANG_EN) -> SUPPORTED_LANGUAGES[1]
            lang.contains(LANG_KO) -> SUPPORTED_LANGUAGES[4]
            lang.contains(REGION_ID) || lang.contains(LANG_ID) -> SUPPORTED_LANGUAGES[5]
            lang.contains(LANG_JA) -> SUPPORTED_LANGUAGES[6]
            lang.contains(LANG_VI) -> SUPPORTED_LANGUAGES[7]
            lang.contains(LANG_TH) -> SUPPORTED_LANGUAGES[8]
            lang.contains(LANG_RU) -> SUPPORTED_LANGUAGES[9]
            lang.contains(LANG_DE) -> SUPPORTED_LANGUAGES[10]
            lang.contains(LANG_IT) -> SUPPORTED_LANGUAGES[11]
            else -> "${locale.language.lowercase(Locale.getDefault())}-${locale.country.uppercase(Locale.getDefault())}"
        }
    }

    private fun defaultLanguage(): String {
        return if (PlatInfo.isCn) ZH_CN else EN_US
    }

    @JvmStatic
    fun getLanguage(activity: Context): String {
        // Entries are split on commas and trimmed, so "zh-CN, en-US" gives [zh-CN, en-US]; a blank
        // string gives null.
        val supportLanguage: List<String>? = PlatInfo.supportLang.takeIf { it.isNotEmpty() }
            ?.split(",")
            ?.map { it.trim() }

        try {
            // A missing or empty config gives zh-CN when PlatInfo.isCn is true, otherwise en-US.
            // Any exception below takes the same fallback.
            if (supportLanguage.isNullOrEmpty()) {
                NtLog.error(TAG,"SupportLanguage is null, you must set support language in config.properties")
                return defaultLanguage()
            }

            if (!silent) {
                NtLog.debug(TAG, "SupportLanguage = ${PlatInfo.supportLang}")
            }

            // A single entry is returned as the untrimmed config string, without looking at the
            // device locale.
            if (supportLanguage.size == 1) {
                return PlatInfo.supportLang
            }

            // Only the first device locale counts; the locale list exists from API 24, and earlier
            // versions read the single locale field.
            val locale = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ->
                    activity.resources.configuration.locales[0]
                else -> activity.resources.configuration.locale
            }

            val lang = locale.toString()
            if (!silent) {
                NtLog.info(TAG, "device lang=$lang")
            }
            var showLanguageTag = resolveLanguage(lang, locale)
            // An unconfigured result falls back to the first entry: with "en-US,ko-KR" on a ja_JP
            // device, ja-JP is not listed, so en-US is returned.
            if (!supportLanguage.contains(showLanguageTag)) {
                showLanguageTag = supportLanguage[0]
            }
            if (!silent) {
                NtLog.debug(TAG,"final lang = $showLanguageTag")
            }
            return showLanguageTag
        } catch (e: Exception) {
            NtLog.error(TAG, "getLanguage e: ${e.message}")
            return defaultLanguage()
        }
    }

    /**
     * Reads the context's current configuration each time, so once a Locale has been applied to
     * it, later calls treat that Locale as the device language.
     */
    private fun getLocale(context: Context): Locale? {
        val language = getLanguage(context)
        return LOCALE_MAP[language]
    }

    private fun containsLanguage(lang: String, array: Array<String>): Boolean {
        return array.any { it == lang }
    }

    /**
     * Compares against the first locale of the system-wide configuration, not the app's. Locale
     * equality covers language, country, script and variant, so system en_US against
     * Locale.ENGLISH counts as changed; a null Locale reports no change.
     */
    private fun isLocaleChanged(locale: Locale?): Boolean {
        if (locale == null) return false

        val currentLocale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration())[0]
        if (!silent) {
            NtLog.debug(TAG,"getCurrentLocale locale = ${currentLocale?.language}")
        }
        return currentLocale != locale
    }

    /**
     * Modifies the context's own Configuration and pushes it back with updateConfiguration; a null
     * Locale skips the update.
     */
    @JvmStatic
    fun updateApplicationLocale(context: Context) {
        try {
            val configuration = context.resources.configuration
            val locale = getLocale(context)
            locale?.let {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    configuration.setLocales(LocaleList(it))
                } else {
                    configuration.locale = it
                }
                context.getResources().updateConfiguration(configuration, context.getResources().displayMetrics)
            }
        } catch (e: Exception) {
            NtLog.error(TAG, "updateApplicationLocale:$e")
        }
    }

    /**
     * Used by wrapContext before API 25: updates this context's resources in place and returns
     * that same context, or null for a null Locale or an exception.
     */
    private fun updateConfigContext(context: Context, locale: Locale?): Context? {
        if (locale == null) return null

        try {
            val configuration = context.resources.configuration
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.setLocales(LocaleList(locale))
            } else {
                configuration.locale = locale
            }
            context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
        } catch (e: Exception) {
            NtLog.error(TAG, "updateConfigurationContext e: ${e.message}")
            return null
        }
        return context
    }

    /**
     * Does nothing when the system locale already equals the target; otherwise sets the Locale on
     * the existing Configuration and pushes it back.
     */
    private fun updateLocale(context: Context, locale: Locale?) {
        if (!isLocaleChanged(locale)) return
        locale?.let {
            if (!silent) {
                NtLog.debug(TAG,"updateLocale locale = ${it.language}")
                silent = true
            }
            val configuration = context.resources.configuration
            configuration.setLocale(it)
            val displayMetrics = context.resources.displayMetrics
            context.resources.updateConfiguration(configuration, displayMetrics)
        }
    }
}
