package com.calvero.client.nettool.util

/**
 * 进度管理器日志标识
 */
const val TAG = "[ProgressManager]"
