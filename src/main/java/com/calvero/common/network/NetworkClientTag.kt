/*
 * Holds one constant log tag for network client messages.
 */
package com.calvero.common.network

/**
 * HTTP 客户端共享日志标记。
 */
object NetworkClientTag {
    const val TAG = "[NetworkClient]"
}
