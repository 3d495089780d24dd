/*
 * Fetches a version-history JSON from the server, picks which text-patch file this client needs,
 * downloads it into the private hotfix directory and passes the strings for the current language
 * to TextRepairManager. Control runs from downloadHotPatchPath through parseVersionMap and
 * getDownloadFileName to handlePatchName, which either downloads a new file or falls back to the
 * file already on disk. The hotfix directory is the shared state: after a successful download
 * every other file in it is deleted, so the local patch is normally the only file there. A file is
 * fetched again when its name or MD5 differs from the server entry, or, lacking an MD5, its size.
 */
package com.calvero.client.core.service

import android.content.Context
import android.text.TextUtils
import app.platform.ApiUrlConfig
import app.platform.PlatUtil
import com.calvero.client.api.utils.PlatInfo
import com.calvero.common.cache.FileUtil
import com.calvero.common.network.ApiResult
import com.calvero.common.network.NetworkClient
import com.calvero.common.utils.JsonUtils
import com.calvero.common.utils.LanguageUtil
import com.calvero.common.utils.Md5Utils
import com.calvero.common.utils.NtLog
import com.calvero.common.utils.StorageUtils
import com.calvero.client.core.entity.PatchInfo
import ui.textrepair.TextRepairManager
import org.json.JSONObject
import java.io.File

internal class HotfixService {

    fun downloadHotPatchPath(context: Context) {
        // When PlatInfo.isCn is set, no patch is fetched or applied, not even the one already on
        // disk.
        if (PlatInfo.isCn) {
            NtLog.info(HOTFIX_TAG, "downloadHotPatchPath is cn")
            return
        }
        NtLog.info(HOTFIX_TAG, "start downloadHotPatchPath")
        // The history URL is built from the base URL, the environment, the version path and a
        // fixed file name; patch files use hotfixPath instead.
        val url = ApiUrlConfig.baseUrl() + PlatUtil.environment + ApiUrlConfig.versionPath() + "/version_history.json"
        // No destination file is passed, so the result arrives as a String holding the JSON body.
        NetworkClient.downloadFile<String>(context, url, null, { apiResult ->
            when (apiResult) {
                is ApiResult.Success -> {
                    NtLog.info(HOTFIX_TAG, "downloadHotPatchPath onDownloadSuccess.")
                    val patchVersionMap = parseVersionMap(apiResult.data)
                    val patchName = getDownloadFileName(context, patchVersionMap)
                    handlePatchName(context, patchName)
                }
                is ApiResult.Failure -> {
                    NtLog.error(HOTFIX_TAG, "downloadHotPatchPath onDownloadFailed")
                    // An empty name makes handlePatchName apply the stored patch, so a failed
                    // history fetch still restores the last downloaded texts.
                    handlePatchName(context, "")
                }
            }
        }, false)
    }

    /**
     * An empty name means either that no entry applies or that the local file is already current;
     * both cases reapply the local file, so the repair map is refilled whenever
     * downloadHotPatchPath runs.
     */
    private fun handlePatchName(context: Context, patchName: String) {
        if (patchName.isNotEmpty()) {
            downloadHotPatchFile(context, patchName)
        } else {
            val localFile = getLocalPatchFile(context)
            localFile?.let { readPatchFile(context, it) }
        }
    }

    private fun downloadHotPatchFile(context: Context, patchName: String) {
        NtLog.info(HOTFIX_TAG, "start download patch,file :", patchName)
        val patchDir = StorageUtils.getDirectory(context, HOTFIX_DIR)
        // The file is saved under its server name, which getVersionFileName later compares with
        // the local file name.
        val destFile = File(patchDir, patchName)
        val url = ApiUrlConfig.baseUrl() + PlatUtil.environment + ApiUrlConfig.hotfixPath() + patchName
        NetworkClient.downloadFile<File>(context, url, destFile, { apiResult ->
            when (apiResult) {
                is ApiResult.Success -> {
                    NtLog.info(HOTFIX_TAG, "downloadHotPatchFile onDownloadSuccess..")
                    // Old files are removed before reading, so that getLocalPatchFile, which takes
                    // the first listed file, finds this one next time.
                    deleteOldPatches(context, destFile)
                    readPatchFile(context, destFile)
                }
                is ApiResult.Failure -> {
                    NtLog.error(HOTFIX_TAG, "downloadHotPatchFile onDownloadFailed.")
                    val localFile = getLocalPatchFile(context)
                    // On a failed download the previously stored patch is still applied, if one
                    // exists.
                    if (localFile != null && localFile.exists()) {
                        readPatchFile(context, localFile)
                    }
                }
            }
        })
    }

    /**
     * Tries the fixed version key first and DEFAULT_KEY second; the first lookup that yields a
     * name or DONE decides. Example: the map holds only "default" with lang "en" and there is no
     * local file, so the version lookup returns "" and the default lookup returns
     * "default-en.json".
     */
    private fun getDownloadFileName(context: Context, patchVersionMap: Map<String, PatchInfo>?): String {
        NtLog.info(HOTFIX_TAG, "start get download file name.")
        if (patchVersionMap.isNullOrEmpty()) {
            NtLog.error(HOTFIX_TAG, "No patch path.")
            return ""
        }
        val localFile = getLocalPatchFile(context)

        val currentVersionFileName = getVersionFileName(patchVersionMap, "4.1.11", localFile)
        // DONE is turned into "" so that callers see only a name or nothing; handlePatchName then
        // applies the local file.
        if (DONE == currentVersionFileName) {
            return ""
        }
        if (!TextUtils.isEmpty(currentVersionFileName)) {
            return currentVersionFileName
        }

        val defaultVersionFileName = getVersionFileName(patchVersionMap, DEFAULT_KEY, localFile)
        if (DONE == defaultVersionFileName) {
            return ""
        }
        return defaultVersionFileName
    }

    // Returns the patch file name to download, DONE when the local file is already current, or "" when none applies.
    private fun getVersionFileName(patchVersionMap: Map<String, PatchInfo>, versionKey: String, localFile: File?): String {
        NtLog.info(HOTFIX_TAG, "getLangVersionFileName:", versionKey)
        // A missing key, a null entry or an empty language all mean that this key offers no patch.
        if (!patchVersionMap.containsKey(versionKey)) {
            return ""
        }
        val patchInfo = patchVersionMap[versionKey]
        if (patchInfo == null) return ""
        val fileLang = patchInfo.lang
        if (fileLang.isNullOrEmpty()) return ""
        // Example: key "default" with lang "en" gives "default-en.json", which is also the name
        // the downloaded file is stored under.
        val fileName = "$versionKey-$fileLang.json"
        if (localFile == null) return fileName
        // A different local name means the server now lists another file, so it is fetched without
        // comparing content.
        if (localFile.name != fileName) {
            NtLog.warn(HOTFIX_TAG, "has local file,but has new file too.")
            return fileName
        }
        val localMd5 = Md5Utils.md5OfFile(localFile)
        val newFileMd5 = patchInfo.md5
        NtLog.debug(HOTFIX_TAG, "fileMd5:", newFileMd5)
        NtLog.info(HOTFIX_TAG, "localMd5:", localMd5.orEmpty())
        // Without both hashes the check falls back to file size; hashes are compared
        // case-insensitively, and unequal ones lead to a fresh download under the same name.
        if (localMd5.isNullOrEmpty() || newFileMd5.isNullOrEmpty()) {
            NtLog.warn(HOTFIX_TAG, "local file md5 or file md5 is empty!")
            return verifyLocalFile(localFile, fileName, patchInfo)
        } else if (localMd5.equals(newFileMd5, ignoreCase = true)) {
            NtLog.warn(HOTFIX_TAG, "md5:has the same file.")
            return DONE
        }
        return fileName
    }

    private fun verifyLocalFile(localFile: File, fileName: String, patchInfo: PatchInfo): String {
        val localFileSize = FileUtil.getFileSize(localFile.absolutePath)
        val newFileSize = patchInfo.size
        // Example: a 1200-byte local file with patchInfo.size 1200 gives DONE; with 1180 bytes the
        // file name is returned and the file is downloaded again.
        if (localFileSize != newFileSize) {
            NtLog.error(HOTFIX_TAG, "local file size not equal new file.")
            return fileName
        }
        NtLog.warn(HOTFIX_TAG, "has the same file.")
        return DONE
    }

    private fun deleteOldPatches(context: Context, destinationFile: File) {
        val files = FileUtil.listFiles(context, HOTFIX_DIR)
        if (files.isNullOrEmpty()) return
        for (file in files) {
            // File equality compares paths, so only the file just downloaded is kept.
            if (file != destinationFile) {
                FileUtil.deleteFileOrDirectory(file.absolutePath)
            }
        }
    }

    private fun getLocalPatchFile(context: Context): File? {
        val files = FileUtil.listFiles(context, HOTFIX_DIR)
        // With several files present, whichever the listing returns first is treated as the local
        // patch.
        if (files.isNullOrEmpty()) return null
        val localFile = files[0]
        NtLog.info(HOTFIX_TAG, "local file name:", localFile.name)
        return localFile
    }

    private fun parseVersionMap(json: String): Map<String, PatchInfo>? {
        // An empty body or the literal text null means no map; a parse error also yields null,
        // which getDownloadFileName treats as having no patch.
        if (json.isEmpty() || "null" == json) {
            return null
        }
        val versionMap = HashMap<String, PatchInfo>()
        try {
            val rootJson = JSONObject(json)
            val versionKeys = rootJson.keys()
            while (versionKeys.hasNext()) {
                val sdkVersion = versionKeys.next()
                // Each top-level key is a version key whose value is an object such as {"md5":
                // <hash>, "en": 1200}: the md5 field sets the hash, and any other field is read as
                // a language name whose value is the file size.
                val sdkJson = rootJson.getJSONObject(sdkVersion)
                val paramKeys = sdkJson.keys()
                val patchInfo = PatchInfo()
                while (paramKeys.hasNext()) {
                    val key = paramKeys.next()
                    if ("md5" == key) {
                        patchInfo.md5 = sdkJson.getString("md5")
                        continue
                    }
                    // getLong throws for a value that is not numeric, which aborts the whole parse
                    // and returns null.
                    val size = sdkJson.getLong(key)
                    patchInfo.lang = key
                    patchInfo.size = size
                }
                versionMap[sdkVersion] = patchInfo
            }
            return versionMap
        } catch (e: Exception) {
            e.printStackTrace()
            NtLog.error(HOTFIX_TAG, "parse path error:", e.toString())
        }
        return null
    }

    private fun readPatchFile(context: Context, patchFile: File) {
        NtLog.info(HOTFIX_TAG, "read patch file.")
        val content = FileUtil.readFileText(patchFile)
        // An empty read leaves the current repair map untouched.
        if (content.isNotEmpty()) {
            applyLangPatch(context, content)
        }
    }

    private fun applyLangPatch(context: Context, patchJson: String) {
        try {
            val rootJson = JSONObject(patchJson)
            // Only the object under the language returned by LanguageUtil is used; if it is
            // absent, nothing is updated.
            val langJson = JsonUtils.getJsonObject(rootJson, LanguageUtil.getLanguage(context)) ?: return
            val repairMap = HashMap<String, String>(langJson.length())
            val keys = langJson.keys()
            while (keys.hasNext()) {
                val langKey = keys.next()
                val value = JsonUtils.getString(langJson, langKey)
                // Keys with empty values are left out of the map handed to TextRepairManager.
                if (value.isNotEmpty()) {
                    repairMap[langKey] = value
                }
            }
            TextRepairManager.updateRepairMap(repairMap)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val HOTFIX_TAG = "[HotfixService]"
        private const val HOTFIX_DIR = "hotfix"
        private const val DEFAULT_KEY = "default"
        /**
         * Marker returned by getVersionFileName and verifyLocalFile when the local file already
         * matches; getDownloadFileName turns it into "" before any download step.
         */
        private const val DONE = "done"
    }
}
