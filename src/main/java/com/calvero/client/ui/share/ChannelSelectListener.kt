/*
 * Handles a tap on a channel in the share sheet. It logs the choice, hands the share to the
 * provider manager, tells the caller's callback which channel was picked, and then closes the
 * dialog.
 */
package com.calvero.client.ui.share

import android.app.Activity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.calvero.client.api.callback.ShareCallBack
import com.calvero.client.api.entity.ShareInfo
import com.calvero.common.utils.NtLog

/**
 * 频道选择监听器
 * @see com.calvero.client.ui.share.VideoShareManager.showChooseView
 */
class ChannelSelectListener(
    private val activity: Activity,
    private val shareInfo: ShareInfo,
    private val callBack: ShareCallBack?,
    private val dialog: BottomSheetDialog
) : ShareAdapter.OnItemClickListener {
    override fun onChannelSelected(shareChannelName: String) {
        NtLog.info("[ShareManager]", "User selected share channel: $shareChannelName")
        // The same callBack goes to the provider manager, so the outcome of the share itself is
        // reported from there, separately from the onShareChannel notice below.
        share.ShareProviderManager.shareToChannel(activity, shareChannelName, shareInfo, callBack)
        //执行点击分享回调操作
        callBack?.onShareChannel(shareChannelName)
        //销毁弹窗
        dialog.dismiss()
    }

}
