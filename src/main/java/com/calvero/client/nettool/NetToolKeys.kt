/*
 * Holds string keys and domain names for network tool features and monitor records as mutable
 * properties of a single shared object.
 */
package com.calvero.client.nettool

object NetToolKeys {
    var ping = "ping"
    var traceroute = "traceroute"
    var cdn = "cdn"
    var uploadReport = "uploadReport"
    var sdkAuto = "sdkAuto"
    var cpAuto = "cpAuto"
    var cpManual = "cpManual"
    var sdkManual = "sdkManual"
    var sdkSafeApi = "sdkSafeApi"

    var baidu = "baidu"
    var baiduDomain = "baidu.com"
    var facebook = "facebook"
    var facebookDomain = "facebook.com"

    var netMonitor = "ntNetMonitor"
    var netMonitorTimes = "ntNetMonitorTimes"
    var netMonitorLastTime = "ntNetMonitorLastTime"
}
