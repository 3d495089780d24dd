package com.calvero.client.nettool.util

/**
 *  ping后的结果
 */
data class PingResult(
        val pingResult: String,
        val packetLoss: Float,
        val isTimeout: Boolean = false
)
