package com.calvero.common.network

import java.io.File

/**
 * 文件上传进度回调。
 */
interface UploadListener {
    /**
     * 上传开始。
     */
    fun onStart(dataSize: Long)
    /**
     * 上传进度更新。
     */
    fun onProgress(percent: Int)
    /**
     * 上传完成。
     */
    fun onComplete(file: File?, fileName: String?, fileLength: Long)
}
