package com.calvero.client.nettool.util

/**
 * Receives the outcome of the public IP lookup made for a network report (IpUtil).
 */
interface ReportListener {
    fun onGetIp(ip: String?)
    fun onGetIpFailure()
}
