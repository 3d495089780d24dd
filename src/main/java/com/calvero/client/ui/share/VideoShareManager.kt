/*
 * Entry points for sharing and saving a video. shareVideo checks the ShareInfo, parses its channel
 * string into ShareChannel items, and shows them in a horizontal list inside a bottom-sheet
 * dialog, where ChannelSelectListener handles a tap. saveVideo writes the video to the gallery;
 * below Android 10 it first asks for storage write permission. The permission answer must be
 * passed into onRequestPermissionsResult, which then saves the path remembered in
 * pendingVideoPath. Each save ends with a success or failure toast.
 */
package com.calvero.client.ui.share

import android.app.Activity
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.calvero.client.api.callback.ShareCallBack
import com.calvero.client.api.entity.ShareInfo
import com.calvero.client.api.utils.RUtil
import com.calvero.client.ui.utils.PermissionHelper
import com.calvero.common.ui.ToastUtils
import com.calvero.common.utils.NtLog

/**
 * 分享辅助类
 */
object VideoShareManager {

    private const val TAG = "[ShareManager]"
    /**
     * Must match the code checked in onRequestPermissionsResult; results that carry any other code
     * are ignored.
     */
    private const val REQUEST_CODE_STORAGE = 31000
    private val STORAGE_PERMISSIONS = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE")

    /**
     * Holds the path across the permission request. A later saveVideo call replaces it, so only
     * the most recent path is saved once permission is granted.
     */
    private var pendingVideoPath: String = ""

    private fun showSaveResult(activity: Activity, videoPath: String) {
        // A null Uri from MediaStoreUtil counts as a failed save.
        val savedUri = MediaStoreUtil.saveVideoToGallery(activity, videoPath)
        if (savedUri != null) {
            ToastUtils.showNormalToast(activity, RUtil.getString(activity, "string_save_video_success"))
        } else {
            ToastUtils.showNormalToast(activity, RUtil.getString(activity, "string_save_video_failed"))
        }
    }

    private fun showChooseView(activity: Activity, items: List<ShareChannel>, shareInfo: ShareInfo, callBack: ShareCallBack?) {
        // Any exception while building or showing the dialog is only logged, and the callback is
        // not told.
        try {
            val mDialog = BottomSheetDialog(activity)
            val rv = RecyclerView(activity)
            rv.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val layoutManager = LinearLayoutManager(activity)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            rv.layoutManager = layoutManager
            val shareAdapter = ShareAdapter(activity, items)
            rv.adapter = shareAdapter
            shareAdapter.setOnItemClickListener(ChannelSelectListener(activity, shareInfo, callBack, mDialog))
            mDialog.setContentView(rv)
            // The sheet container is looked up by the Material design_bottom_sheet id after
            // setContentView. If it is missing, the peek height and state listener are skipped,
            // but the dialog is still shown.
            val dialogLayout = mDialog.delegate.findViewById<View>(R.id.design_bottom_sheet)
            val behavior = if (dialogLayout != null) BottomSheetBehavior.from(dialogLayout) else null
            behavior?.peekHeight = 2000
            behavior?.addBottomSheetCallback(BottomSheetStateListener(mDialog, behavior))
            mDialog.show()
        } catch (e: Exception) {
            NtLog.error(TAG, "showChooseView error:", e.toString())
        }
    }

    fun onRequestPermissionsResult(
        activity: Activity, requestCode: Int, permissions: Array<String>,
        grantResults: IntArray?
    ) {
        when (requestCode) {
            REQUEST_CODE_STORAGE -> {
                // grantResults!! throws if the system delivers null.
                if (PermissionHelper.allGranted(grantResults!!)) {
                    NtLog.info(TAG, "onRequestPermissionsResult granted result.")
                    showSaveResult(activity, pendingVideoPath)
                } else {
                    NtLog.info(TAG, "onRequestPermissionsResult NOT granted result.show message dialog.")
                    // On denial, a rationale built from the storage-permission text resources is
                    // shown and nothing is saved.
                    PermissionHelper.requestWithRationale(activity, permissions,
                        RUtil.getString(activity, "nt_string_user_permission_storage_tips_content"),
                        RUtil.getString(activity, "nt_string_user_permission_storage_tips_setting_content"),
                        null, "")
                }
            }
        }
    }

    fun saveVideo(context: Activity, videoPath: String) {
        pendingVideoPath = videoPath
        // SDK 29+ (Android 10+) doesn't require WRITE_EXTERNAL_STORAGE
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            //检查是否已经拥有存储权限
            val hasPermissions = PermissionHelper.hasAllPermissions(context, STORAGE_PERMISSIONS)
            NtLog.info(TAG, "start hasPermissions $hasPermissions")
            if (hasPermissions) {
                showSaveResult(context, videoPath)
            } else {
                //没有->申请存储权限
                ActivityCompat.requestPermissions(context, STORAGE_PERMISSIONS, REQUEST_CODE_STORAGE)
            }
        } else {
            // SDK 29+ 不需要权限，直接保存
            showSaveResult(context, videoPath)
        }
    }

    fun shareVideo(activity: Activity, shareInfo: ShareInfo, callBack: ShareCallBack?) {
        val shareChannel = shareInfo.shareChannel
        // An empty channel string and an empty video path are each rejected with 1600 before any
        // UI appears.
        if (TextUtils.isEmpty(shareChannel)) {
            NtLog.error(TAG, "share channel is empty!")
            callBack?.onShareFail(1600, "share channel is empty!")
            return
        }

        val videoPath = shareInfo.getShareVideoPath()
        if (TextUtils.isEmpty(videoPath)) {
            NtLog.error(TAG, "video path is empty!")
            callBack?.onShareFail(1600, "video path is empty!")
            return
        }

        // A channel string that parses to no channels also fails with 1600, so the dialog only
        // opens with at least one item.
        val items = shareChannel?.let { share.ShareProviderManager.parseRequestChannels(it) } ?: emptyList()
        if (items.isEmpty()) {
            NtLog.error(TAG, "no available share channels!")
            callBack?.onShareFail(1600, "no available share channels!")
            return
        }

        showChooseView(activity, items, shareInfo, callBack)
    }

}
