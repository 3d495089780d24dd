package com.calvero.client.inner

import com.calvero.client.ui.uploadlog.UploadManager

/**
 * Each call creates a fresh UploadManager; callers never share one instance.
 */
private object ChannelManagerUploadManagerProvider : () -> UploadManager {
    override fun invoke(): UploadManager = UploadManager()
}
