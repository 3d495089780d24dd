/*
 * Stateless helpers for app-private storage. They cover two SharedPreferences files (one for an
 * opt-out flag, one for strings), directories from Context.getDir, HMAC-SHA1 signing to hex text,
 * and file-name checks that tell SDK package files and upgrade files apart by type.
 */
package app.support

import android.content.Context
import android.content.SharedPreferences

import com.calvero.common.utils.ObjectUtils

import java.io.File
import java.nio.charset.Charset

import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

internal object StorageHelper {
    private const val HMAC_ALGORITHM = "HmacSHA1"
    private const val CHARSET_NAME = "UTF-8"

    fun setOptFlag(mContext: Context, optFlag: Boolean) {
        val edit: SharedPreferences.Editor = mContext.getSharedPreferences("AppOptName", Context.MODE_PRIVATE).edit()
        edit.putBoolean("opt", optFlag)
        // commit writes synchronously, so the flag is stored before this returns.
        edit.commit()
    }

    fun isOptedOut(context: Context): Boolean {
        // Reads as false until setOptFlag has stored a value.
        return context.getSharedPreferences("AppOptName", Context.MODE_PRIVATE)
            .getBoolean("opt", false)
    }

    /**
     * 内置存储：context.getDir(directoryName) 目录下的 fileName
     */
    fun getFile(context: Context?, directoryName: String?, fileName: String): File? {
        return if (context != null && directoryName != null)
            // getDir creates the directory if needed, but the file itself is not created.
            File(context.getDir(directoryName, Context.MODE_PRIVATE), fileName)
        else null
    }

    fun hasFiles(context: Context?, directoryName: String?): Boolean {
        val target = this.getDirectory(context, directoryName)
        // listFiles returns null for a missing or unreadable directory, which counts as no files.
        // The elvis binds before the comparison, so this is (size ?: 0) > 0.
        return target?.listFiles()?.size ?: 0 > 0
    }

    private fun getDirectory(context: Context?, directoryName: String?): File? {
        return if (context != null && directoryName != null)
            context.getDir(directoryName, Context.MODE_PRIVATE)
        else null
    }

    @Throws(Exception::class)
    fun hmacSha1(value: ByteArray?, encryptKey: String): ByteArray {
        // The key is the UTF-8 bytes of encryptKey, and the 20-byte SHA-1 MAC is returned raw.
        val keyBytes = encryptKey.toByteArray(Charset.forName(CHARSET_NAME))
        val signingKey = SecretKeySpec(keyBytes, HMAC_ALGORITHM)
        val mac = Mac.getInstance(HMAC_ALGORITHM)
        mac.init(signingKey)
        return mac.doFinal(value)
    }

    @Throws(Exception::class)
    fun signText(encryptText: String, encryptKey: String): String? {
        val targetBytes = encryptText.toByteArray(Charset.forName(CHARSET_NAME))
        return ObjectUtils.bytesToHex(hmacSha1(targetBytes, encryptKey))
    }

    fun putPreferenceString(mContext: Context, key: String?, value: String?) {

        val pref: SharedPreferences = mContext.getSharedPreferences("AppName", Context.MODE_PRIVATE)

        val edit: SharedPreferences.Editor = pref.edit()

        edit.putString(key, value)

        edit.commit()
    }

    fun getPreferenceString(context: Context, key: String?): String? {
        return context.getSharedPreferences("AppName", Context.MODE_PRIVATE)
            .getString(key, "")
    }

    fun isSdkPackageFile(fileName: String?, fileType: String?): Boolean {
        if (fileName == null || fileType == null) {
            return false
        }
        if (fileType == "channel") {
            return fileName.startsWith("calvero-channel") && fileName.endsWith(".apk");
        }
        if (fileType == "data") {
            return fileName.startsWith("calvero-data") && fileName.endsWith(".apk");
        }
        // Any type other than channel or data matches only the config file name. For example,
        // ("calvero-data-x.apk", "data") is true, but the same name with "config" is false.
        return fileName == "calvero_config.properties"
    }

    fun isUpgradePackageFile(fileName: String?, fileType: String?): Boolean {
        if (fileName == null || fileType == null) {
            return false
        }
        if (fileType == "channel") {
            return fileName.startsWith("upgrade_calvero-channel") && fileName.endsWith(".apk");
        }
        if (fileType == "data") {
            return fileName.startsWith("upgrade_calvero-data") && fileName.endsWith(".apk");
        }
        // Unlike isSdkPackageFile, an unknown type matches nothing here.
        return false;
    }


}
