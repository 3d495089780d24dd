/*
 * Runs the share flow: share validates the request and parses its channel string, showChooseView
 * shows the channels in a horizontal bottom sheet, and a tap hands the chosen channel to
 * ShareProviderManager. It also saves a video to the gallery, asking for storage permission first
 * on API levels below 29. That permission path spans two calls. checkPermissionAndSave stores the
 * path and raises waitingForPermission, and the host activity must forward its result to
 * onRequestPermissionsResult, which consumes that state once.
 */
package com.calvero.client.ui.share

import android.Manifest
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
import com.calvero.common.utils.NtsLogger
import com.calvero.common.ui.ToastUtils
import share.ShareProviderManager

object ShareManager {

    const val tag = "[ShareManager]"
    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    const val storageRequestCode = 31000
    /**
     * Shared state for one outstanding permission request; a second request before the result
     * arrives overwrites the stored path, so only the latest video is saved.
     */
    var waitingForPermission = false
    var pendingVideoPath: String = ""

    /**
     * Reports success or failure only by toast, depending on whether MediaStoreUtil returned a
     * URI; nothing is returned to the caller.
     */
    fun saveVideo(activity: Activity, videoPath: String) {
        val uri = MediaStoreUtil.saveVideoToGallery(activity, videoPath)
        if (uri != null) {
            ToastUtils.showToast(
                activity,
                RUtil.getString(activity, "string_save_video_success")
            )
        } else {
            ToastUtils.showToast(
                activity,
                RUtil.getString(activity, "string_save_video_failed")
            )
        }
    }

    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray?) {
        // Results with another request code, or results that arrive when no save is pending, are
        // ignored.
        if (requestCode == storageRequestCode && waitingForPermission) {
            // The pending state is copied and cleared before acting, so a repeated callback cannot
            // save the same video twice.
            val path = pendingVideoPath
            waitingForPermission = false
            pendingVideoPath = ""

            // A null result array is treated as an empty one.
            if (PermissionHelper.allGranted(grantResults ?: IntArray(0))) {
                NtsLogger.infoWithTag(tag, "onRequestPermissionsResult granted result.")
                saveVideo(activity, path)
            } else {
                NtsLogger.infoWithTag(
                    tag,
                    "onRequestPermissionsResult NOT granted result.show message dialog."
                )
                // On denial the user is asked again, with a rationale, for the same permissions
                // the system reported.
                PermissionHelper.requestWithRationale(
                    activity,
                    arrayOf(*permissions),
                    RUtil.getString(
                        activity,
                        "nt_string_user_permission_storage_tips_content"
                    ),
                    RUtil.getString(
                        activity,
                        "nt_string_user_permission_storage_tips_setting_content"
                    ),
                    null,
                    ""
                )
            }
        }
    }

    fun checkPermissionAndSave(context: Activity, videoPath: String) {
        // Below API 29 gallery writes need WRITE_EXTERNAL_STORAGE; from 29 on, the save goes
        // straight to MediaStoreUtil without a check.
        if (Build.VERSION.SDK_INT < 29) {
            val hasPermissions = PermissionHelper.hasAllPermissions(context, storagePermissions)
            NtsLogger.infoWithTag(tag, "start hasPermissions $hasPermissions")
            if (hasPermissions) {
                saveVideo(context, videoPath)
            } else {
                pendingVideoPath = videoPath
                waitingForPermission = true
                ActivityCompat.requestPermissions(
                    context,
                    storagePermissions,
                    storageRequestCode
                )
            }
        } else {
            saveVideo(context, videoPath)
        }
    }

    /**
     * Checks run in order: channel, then video path, then parsed channels. The first failure calls
     * onShareFail with code 1600 and stops, so an empty video path fails even when the channel is
     * valid.
     */
    fun share(activity: Activity, shareInfo: ShareInfo, back: ShareCallBack?) {
        val channel = shareInfo.shareChannel
        if (TextUtils.isEmpty(channel)) {
            NtsLogger.errorWithTag(tag, "share channel is empty!")
            back?.onShareFail(
                1600,
                "share channel is empty!"
            )
            return
        }
        if (TextUtils.isEmpty(shareInfo.getShareVideoPath())) {
            NtsLogger.errorWithTag(tag, "video path is empty!")
            back?.onShareFail(
                1600,
                "video path is empty!"
            )
            return
        }
        // A null parse result becomes an empty list, so it fails at the check below.
        val availableChannels = if (channel != null) {
            ShareProviderManager.parseRequestChannels(channel)
        } else {
            null
        } ?: emptyList()

        if (availableChannels.isEmpty()) {
            NtsLogger.errorWithTag(tag, "no available share channels!")
            back?.onShareFail(
                1600,
                "no available share channels!"
            )
            return
        }
        showChooseView(activity, availableChannels, shareInfo, back)
    }

    /**
     * Any exception while building or showing the sheet is only logged, and the callback is not
     * invoked in that case.
     */
    fun showChooseView(
        activity: Activity,
        availableChannels: List<ShareChannel>,
        shareInfo: ShareInfo,
        back: ShareCallBack?
    ) {
        try {
            val dialog = BottomSheetDialog(activity)
            val recyclerView = RecyclerView(activity)
            recyclerView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val layoutManager = LinearLayoutManager(activity)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            recyclerView.layoutManager = layoutManager
            val adapter =
                ShareAdapter(activity, availableChannels)
            recyclerView.adapter = adapter
            adapter.setOnItemClickListener(object :
                ShareAdapter.OnItemClickListener {
                // ShareProviderManager starts the share before onShareChannel reports the choice,
                // and the sheet is dismissed last.
                override fun onChannelSelected(channelName: String) {
                    NtsLogger.infoWithTag(tag, "User selected share channel: " + channelName)
                    ShareProviderManager.shareToChannel(activity, channelName, shareInfo, back)
                    back?.onShareChannel(channelName)
                    dialog.dismiss()
                }
            })
            dialog.setContentView(recyclerView)
            // The sheet's behavior belongs to the Material design_bottom_sheet container that
            // wraps the RecyclerView; if that container is absent, the sheet keeps its default
            // behavior.
            val bottomSheet =
                dialog.delegate
                    .findViewById<View>(R.id.design_bottom_sheet)
            val behavior: BottomSheetBehavior<View>? = if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet)
            } else {
                null
            }
            // Peek height is in pixels, so a list shorter than 2000 px shows in full in the
            // collapsed state instead of only partly peeking.
            behavior?.peekHeight = 2000
            if (behavior != null) {
                behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                    override fun onStateChanged(view: View, newState: Int) {
                        // Swiping the sheet away closes the dialog
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            dialog.dismiss()
                            // Resetting to collapsed after dismissing keeps the behavior from
                            // staying in the hidden state.
                            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                        }
                    }
                    override fun onSlide(view: View, slideOffset: Float) {}
                })
            }
            dialog.show()
        } catch (e: Exception) {
            NtsLogger.errorAll(tag, "showChooseView error:", e.toString())
        }
    }

}
