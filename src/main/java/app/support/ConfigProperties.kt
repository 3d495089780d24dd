/*
 * Keeps one shared Properties table for the SDK config. The table is filled from a copy of
 * calvero_config.properties in app-private storage, from the same file in assets, or by merging
 * JSON key/value pairs. Readers get "" (or a given default) instead of null for missing or empty
 * values. When the private copy is missing, loadConfig only copies the asset there and leaves the
 * table as it was, so that file's values appear after a later loadConfig or loadConfigFromAssets.
 * Load failures are logged, not thrown.
 */
package app.support

import android.content.Context
import android.text.TextUtils

import com.calvero.client.api.utils.PlatInfo
import com.calvero.common.utils.IoUtils
import com.calvero.common.utils.NtLog

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Properties

import org.json.JSONException
import org.json.JSONObject

internal object ConfigProperties {

    private val properties = Properties()
    private const val LOG_TAG = "[PropertiesUtil]"

    /**
     * 读取assets包下的ntsdk_config.properties文件中的BuildNumber值，若未找到则返回空字符串 ""。
     *
     * 该方法通过AssetManager打开指定的配置文件，读取其中的BuildNumber属性值。
     *
     * @param context Android上下文对象，用于获取AssetManager
     * @return 返回读取到的BuildNumber值，若读取失败或未找到则返回空字符串 ""
     */
    fun readBuildNumber(context: Context): String {
        try {
            context.assets.open("calvero_config.properties").use { inputStream ->
                // 加载 properties 文件
                val properties = Properties()
                properties.load(inputStream)
                // 获取 BuildNumber 值
                return properties.getProperty("BuildNumber") ?: ""
            }
        } catch (e: IOException) {
            NtLog.error("failed to load config properties from calvero_config.properties", e)
        }
        return ""
    }
    /**
     * Load properties in calvero_config.properties in assets
     */
    fun loadConfigFromAssets(context: Context) {
        try {
            // Clearing first makes this a full replace. If the asset cannot be opened, the table
            // stays empty.
            properties.clear()
            context.assets.open("calvero_config.properties").bufferedReader().use { reader ->
                properties.load(reader)
            }
        } catch (e: IOException) {
            NtLog.error("failed to load config properties from calvero_config.properties", e)
        }
    }

    /**
     * load properties in calvero_config.properties
     * 加载指定的配置文件（calvero_config.properties），如果文件不存在则从assets中拷贝
     * @param context 上下文对象
     */
    fun loadConfig(context: Context) {
        val configFile: File?
        try {
            configFile = StorageHelper.getFile(context, "calvero", "calvero_config.properties")
            // 检查配置文件是否存在
            if (configFile != null && configFile.exists()) {
                // The table is cleared only once the file is known to exist, so a missing file
                // keeps the earlier values.
                properties.clear()
                IoUtils.openInputStream(configFile).use { input -> properties.load(input) }
            } else {
                copyAssetToFile(context, "calvero_config.properties", configFile)
            }
        } catch (exception: Exception) {
            NtLog.error(LOG_TAG, "failed to load config properties from calvero_config.properties ${exception.localizedMessage}")
        }
        // 检查PlatInfo.appId是否为空，若为空则记录错误日志，否则记录信息日志
        if (TextUtils.isEmpty(PlatInfo.appId)) {
            NtLog.error(LOG_TAG, "can not find sdk AppId")
        } else {
            NtLog.info(LOG_TAG, "sdk AppId is ${PlatInfo.appId} ")
        }
    }

    /**
     * 从assets目录拷贝指定文件到指定目录
     * @param context 上下文
     * @param assetFileName asset文件名
     * @param destinationFile 目标文件
     */
    private fun copyAssetToFile(context: Context, assetFileName: String?, destinationFile: File?): Boolean {
        // The destination is null when getFile was given a null context, and nothing is copied
        // then.
        if (assetFileName.isNullOrEmpty() || destinationFile == null) {
            return false
        }
        try {
            context.assets.open(assetFileName).use { inputStream ->
                BufferedOutputStream(FileOutputStream(destinationFile)).use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            }
            return true
        } catch (e: IOException) {
            NtLog.error("can not find $assetFileName from assets")
            return false
        }
    }

    @Synchronized
    fun setConfigFromJson(json: String?) {
        if (json.isNullOrEmpty()) return
        try {
            // Create a JSONObject from the JSON string
            val jsonObject = JSONObject(json)
            // Iterate over the keys of the JSONObject
            val keys = jsonObject.keys()
            // Keys are merged into the existing table without clearing it, so a JSON key overrides
            // a value loaded from file. Malformed JSON fails in the constructor before anything
            // changes, while a failure part way through leaves the keys already put in place.
            while (keys.hasNext()) {
                val key = keys.next()
                properties.put(key, jsonObject.getString(key))
            }
        } catch (e: JSONException) {
            NtLog.error("setConfigPropertyValue", e)
        }
    }

    /**
     * 通过key获取properties中的一个内容，未找到则返回空字符串 ""。
     */
    @Synchronized
    fun getProperty(propertyKey: String): String {
        if (propertyKey.isEmpty()) {
            NtLog.error(LOG_TAG, "key is empty")
            return ""
        }
        val propertyValue = properties.getProperty(propertyKey)
        // A property stored as an empty string is treated the same as a missing one.
        return if (TextUtils.isEmpty(propertyValue)) {
            ""
        } else propertyValue
    }

    @Synchronized
    fun getPropertyOrDefault(propertyKey: String, defaultValue: String?): String {
        if (propertyKey.isEmpty()) {
            NtLog.error(LOG_TAG, "key is empty")
            // An empty key returns "" and not defaultValue.
            return ""
        }
        val propertyValue = properties.getProperty(propertyKey)
        return if (TextUtils.isEmpty(propertyValue)) {
            // A missing or empty value falls back to defaultValue, and to "" when that is null.
            defaultValue ?: ""
        } else propertyValue
    }
}
