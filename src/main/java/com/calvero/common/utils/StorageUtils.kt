package com.calvero.common.utils

import android.content.Context
import android.os.Environment
import java.io.File

/**
 * Directories of the app for logs, reports and patches: the app's external files directory when
 * external storage is mounted, otherwise its internal files directory.
 */
object StorageUtils {

    @JvmStatic
    fun isExternalStorageAvailable(): Boolean =
        Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    /**
     * The base directory, or its sub-directory [subPath] (created when missing). Null when the
     * directory cannot be created.
     */
    @JvmStatic
    fun getDirectory(context: Context, subPath: String?): File? {
        val base = (if (isExternalStorageAvailable()) context.getExternalFilesDir(null) else null)
            ?: context.filesDir
        val dir = if (subPath.isNullOrEmpty()) base else File(base, subPath)
        if (!dir.exists() && !dir.mkdirs()) {
            NtsLogger.errorWithTag("[StorageUtils]", "can't create dir ${dir.absolutePath}")
            return null
        }
        return dir
    }
}
