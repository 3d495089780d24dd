package com.calvero.common.network

import java.io.InputStream

/**
 * 文件下载流回调。
 */
interface DownloadListener {
    /**
     * 下载开始。
     */
    fun onStart(dataSize: Long)
    /**
     * 下载数据读取完成。
     */
    fun onData(inputStream: InputStream, fileLength: Long)
}
