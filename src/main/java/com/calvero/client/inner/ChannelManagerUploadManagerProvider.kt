package com.calvero.client.inner

import com.calvero.client.ui.uploadlog.UploadLogManager

/**
 * Each call creates a fresh UploadLogManager; callers never share one instance.
 */
private object ChannelManagerUploadManagerProvider : () -> UploadLogManager {
    override fun invoke(): UploadLogManager = UploadLogManager()
}
