/*
 * Holds the numeric result codes and English message strings used across the platform package as
 * compile-time constants, plus one mutable field for an error code set at runtime. Because it is a
 * Kotlin object, every caller reads and writes the same single instance.
 */
package app.platform

object ErrorCodes {
    // ===== 用户中心错误码 =====
    const val CODE_SUCCESS = 0
    /**
     * Negative like the network codes below, but kept apart from them; as a const val it is
     * inlined into callers at compile time, so changing it means rebuilding them.
     */
    const val CODE_UNKNOWN_ERROR = -1000

    // ===== 网络错误码 =====
    const val CODE_NETWORK_ERROR = -1
    const val CODE_SERVER_ERROR = -2
    const val CODE_IO_ERROR = -3
    const val CODE_NEG200 = -200
    const val CODE_NEG300 = -300
    const val CODE_NEG301 = -301
    const val CODE_NEG302 = -302
    const val CODE_NEG400 = -400
    const val CODE_NEG408 = -408
    const val CODE_NEG500 = -500
    const val CODE_NEG4 = -4

    // ===== Login/Register 错误码 =====
    const val CODE_1001 = 1001
    const val CODE_1002 = 1002
    const val CODE_1003 = 1003
    const val CODE_1004 = 1004
    const val CODE_1005 = 1005
    const val CODE_1006 = 1006
    const val CODE_1007 = 1007
    const val CODE_1008 = 1008
    const val CODE_1009 = 1009
    const val CODE_1011 = 1011
    const val CODE_1022 = 1022
    const val CODE_1029 = 1029
    const val CODE_1033 = 1033
    const val CODE_1101 = 1101

    // ===== Platform 错误码 =====
    const val CODE_10006 = 10006
    const val CODE_10007 = 10007
    const val CODE_10008 = 10008
    const val CODE_10009 = 10009
    const val CODE_10010 = 10010
    const val CODE_10012 = 10012
    const val CODE_10015 = 10015

    // ===== 账号错误码 =====
    const val CODE_2060 = 2060
    const val CODE_2061 = 2061
    const val CODE_2062 = 2062
    const val CODE_2063 = 2063
    const val CODE_2064 = 2064
    const val CODE_2065 = 2065
    const val CODE_2066 = 2066
    const val CODE_2067 = 2067

    // ===== 其他错误码 =====
    const val CODE_2017 = 2017
    const val CODE_2018 = 2018
    const val CODE_4003 = 4003
    const val CODE_4015 = 4015
    const val CODE_5000 = 5000
    const val CODE_6004 = 6004
    const val CODE_6008 = 6008
    const val CODE_7001 = 7001

    // ===== 网络错误提示 =====
    const val MSG_CLIENT_ERROR = "Client Error!"
    const val MSG_SERVER_CONNECTION_ERROR = "Server Connection Error!"
    const val MSG_SERVER_RESPONSE_FAILURE = "Server Connection Response Failure!"
    const val MSG_RESPONSE_IO_ERROR = "Response IO Error!"
    const val MSG_EMPTY_RESPONSE = "The response data is empty!"
    const val MSG_NETWORK_UNAVAILABLE = "Please check your network!"

    // ===== Error State =====
    var lastErrorCode = -10
}
