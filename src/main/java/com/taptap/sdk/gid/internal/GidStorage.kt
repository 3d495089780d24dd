/*
 * Keeps the gid in three places: a file on shared external storage, the app's private
 * SharedPreferences, and a service reached by intent. Reads return null when the context is null,
 * access is lacking or the file cannot be read. Saves skip empty ids and null contexts and swallow
 * errors, so a caller never learns whether a save worked.
 */
package com.taptap.sdk.gid.internal

import android.Manifest
import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.Bundle
import android.os.Parcel
import android.os.ResultReceiver
import android.text.TextUtils
import com.taptap.sdk.gid.internal.util.TapOpenlogHelper
import com.taptap.sdk.gid.service.TapGidIntentService
import com.taptap.sdk.kit.internal.TapLogger
import java.io.File
import java.io.IOException

internal object GidStorage {

    /**
     * ## 存储 gid 文件的路径
     */
    private val SAVE_GID_FILE_PATH = Environment.getExternalStorageDirectory().toString() + "/taptap_gid"

    /**
     * ## 存储 gid 文件的名称
     */
    private val SAVE_GID_FILE_NAME = "taptapgid.tmp"

    private val TAP_GID_SHARE_PREFERENCE = "tap_gid_share_preference"

    private val TAP_DEVICE_ID_SAVED_PARAM = "taptap_device_id_saved_param"

    /**
     * Writing the receiver to a Parcel and reading it back gives a plain ResultReceiver holding
     * only the binder link, so the other process need not load the anonymous subclass, while
     * replies still reach the original onReceiveResult.
     */
    private fun receiverForSending(actualReceiver: ResultReceiver): ResultReceiver {
        // 经 Parcel 重建为普通 ResultReceiver 后再放入 Intent
        val parcel = Parcel.obtain()
        actualReceiver.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)

        val receiverForSending = ResultReceiver.CREATOR.createFromParcel(parcel)
        parcel.recycle()

        return receiverForSending
    }

    fun getSDCardGid(context: Context?): String? {
        if (context == null) {
            return null
        }
        // The READ permission name only matters below API 30; from API 30 FileUtil checks
        // all-files access instead.
        if (FileUtil.hasReadWritePermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            try {
                // The whole file is taken as the gid, decoded as UTF-8; an unreadable or absent
                // file lands in the empty catch and falls through to null.
                return String(FileUtil.returnFileByte("$SAVE_GID_FILE_PATH/$SAVE_GID_FILE_NAME"))
            } catch (e: IOException) {
            }
        }
        return null
    }

    fun getSpGid(context: Context?): String? {
        if (context == null) {
            return null
        }
        val sharedPreferences = context.getSharedPreferences(TAP_GID_SHARE_PREFERENCE, Context.MODE_PRIVATE)
        // Null when no gid was ever saved under this key.
        return sharedPreferences.getString(TAP_DEVICE_ID_SAVED_PARAM, null)
    }

    fun saveSDCardGid(context: Context?, deviceId: String?) {
        if (TextUtils.isEmpty(deviceId) || context == null) {
            return
        }
        try {
            if (FileUtil.hasReadWritePermission(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                // The folder is created only when absent; if mkdirs fails, nothing is written, and
                // otherwise createFile overwrites any earlier gid.
                val myFile = File(SAVE_GID_FILE_PATH)
                var isSuccess = true
                if (!myFile.exists()) {
                    isSuccess = myFile.mkdirs()
                }
                if (isSuccess) {
                    // The !! holds because isEmpty already rejected a null id.
                    FileUtil.createFile(
                        deviceId!!.toByteArray(),
                        "$SAVE_GID_FILE_PATH/$SAVE_GID_FILE_NAME"
                    )
                }
            }
        } catch (ignored: Exception) {
        }
    }

    fun saveSpGid(context: Context?, deviceId: String?) {
        if (TextUtils.isEmpty(deviceId) || context == null) {
            return
        }
        try {
            val sharedPreferences = context.getSharedPreferences(TAP_GID_SHARE_PREFERENCE, Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            editor.putString(TAP_DEVICE_ID_SAVED_PARAM, deviceId)
            // commit writes synchronously; its boolean result is ignored.
            editor.commit()
        } catch (ignored: Exception) {
        }
    }

    fun saveTapGidIntentService(context: Context?, deviceId: String?) {
        if (TextUtils.isEmpty(deviceId) || context == null) {
            return
        }
        runCatching {
            // The service's reply comes back through the attached receiver on the main thread.
            val localServiceIntent = TapGidIntentService.getNewSetIdIntent(context, deviceId)
            if (localServiceIntent != null) {
                localServiceIntent.putExtra(
                    "receiver",
                    receiverForSending(object : ResultReceiver(Handler(Looper.getMainLooper())) {
                        // The reply is only logged; it is neither stored nor passed on.
                        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
                            super.onReceiveResult(resultCode, resultData)
                            TapOpenlogHelper.reportTechnicalLog(
                                "save_taptap_gid_callback",
                                mapOf("resultCode" to resultCode.toString(), "resultData" to resultData.getString("unified_gid_result_param"))
                            )
                            TapLogger.logd(TAG, "resultCode = $resultCode, resultData = ${resultData.getString("unified_gid_result_param")}")
                        }
                    })
                )
            }
            // Runs inside runCatching, so any failure to start the service is dropped silently.
            context.startService(localServiceIntent)
        }
    }

    private const val TAG = "TapGidIntentService"
}
