/*
 * Maps the environment from getEnv() (2 is dev, 1 is qa, anything else is release) and the region
 * from PlatInfo.isCn to base hosts, and holds relative API path constants plus helpers that build
 * platform-specific paths. Some values are fixed when the object first initializes: ENV_TYPE,
 * csmFaqUrl0, csmFaqUrl1 and the language file path. Other getters call getEnv() or PlatInfo.isCn
 * again on every read. The environment and app id must therefore already be set before ApiPaths is
 * first touched, or the fixed values keep whatever was current at that moment.
 */
package sdk.config

import com.calvero.client.api.CALVERO
import com.calvero.client.api.utils.PlatInfo

object ApiPaths {

    // ==================== 环境类型判断 ====================
    // 环境类型: 0=release, 1=qa, 2=dev（初始化时读取一次）
    private val ENV_TYPE: Int = CALVERO.instance.getEnv()

    // ==================== 中心域名管理 ====================
    /** 中心域名 */
    val centerBaseUrl: String
        get() {
            // ENV_TYPE was captured once at initialization, so a later environment change does not
            // move this host. Any value other than 1 or 2, for example 0 or 5, falls to release.
            return when (ENV_TYPE) {
                2 -> "https://center-dev.alpha-corp.example"    // dev
                1 -> "https://center-qa.alpha-corp.example"   // qa
                else -> "https://center.alpha-corp.example"  // release
            }
        }

    /**
     * Uses the same mapping as centerBaseUrl. The four page URLs below append a path to it; for
     * example, in qa rechargeIndexUrl is the qa host plus "/recharge/index".
     */
    private val centerHost: String
        get() = when (ENV_TYPE) {
            2 -> "https://center-dev.alpha-corp.example"
            1 -> "https://center-qa.alpha-corp.example"
            else -> "https://center.alpha-corp.example"
        }
    /** 充值页地址 */
    val rechargeIndexUrl: String get() = "$centerHost/recharge/index"

    /** 常见问题首页 */
    val faqUrl: String get() = "$centerHost/faq"

    /** 常见问题 - 邮箱提交 */
    val faqEmailSubmitUrl: String get() = "$centerHost/faq/emailSubmit"

    /** 常见问题 - 提交 */
    val faqSubmitUrl: String get() = "$centerHost/faq/submit"

    // ==================== CSM 域名管理 ====================

    private val csmBaseUrl: String
        get() = when (CALVERO.instance.getEnv()) {
            // This getter rereads getEnv() on each access, but csmFaqUrl0 and csmFaqUrl1 are plain
            // vals built once at initialization, so they keep the host from that moment.
            1 -> "https://csm-qa.alpha-corp.example"    // qa
            2 -> "https://csm-dev.alpha-corp.example"   // dev
            else -> "https://csm.alpha-corp.example"  // release
        }

    /** CSM FAQ 页面 0（初始化时确定） */
    val csmFaqUrl0: String = "$csmBaseUrl/faq/0"

    /** CSM FAQ 页面 1（初始化时确定） */
    val csmFaqUrl1: String = "$csmBaseUrl/faq/1"
    // ==================== API 接口路径 ====================
    /** 邮箱注册 */
    const val PATH_EMAIL_REGISTER = "uout/auth/email/register"

    /** 发送验证码 */
    const val PATH_EMAIL_SEND_CODE = "uout/auth/email/sendCode"

    /** 验证验证码 */
    const val PATH_EMAIL_CHECK_CODE = "uout/auth/email/checkCode"

    /** 重置密码 */
    const val PATH_RESET_PASSWORD = "uout/auth/resetPw"

    /** 获取用户信息 */
    const val PATH_INFO_GET = "uout/info/get"

    /** 查询关联类型 */
    const val PATH_INFO_RELATE_TYPE = "uout/info/relateType"

    /** 绑定邮箱 */
    const val PATH_ACCOUNT_RELATE_EMAIL = "uout/account/relate/email"

    /** 升级邮箱 */
    const val PATH_ACCOUNT_UPGRADE_EMAIL = "uout/account/upgrade/email"

    /** 快速登录 */
    const val PATH_QUICK_LOGIN = "uout/auth/quick/login"

    /** 检查 token */
    const val PATH_TOKEN_CHECK = "uout/common/token/check"

    /** 继承码登录 */
    const val PATH_INHERIT_LOGIN = "uout/auth/inherit/login"

    /** 扫码登录 */
    const val PATH_SCAN_CODE_LOGIN = "uout/auth/scan/code/login"

    /** 解绑平台 */
    const val PATH_PLATFORM_DELETE = "uout/account/platform/delete"

    /** 查询VIP状态 */
    const val PATH_FAQ_VIP_STATE = "uout/info/get/faq/user/vip/state"

    /** 获取公告信息 */
    const val PATH_NOTICE_INFO = "uout/other/get/noticeInfo"

    /** 获取FAQ未读消息数 */
    const val PATH_FAQ_NEW_MESSAGE_NUMBER = "uout/other/get/faq/newMessageNumber"

    /** 获取用户协议 */
    const val PATH_AGREEMENT = "uout/info/get/agreement"

    /** 创建订单 */
    const val PATH_TRADE_CREATE = "function/trade/create"

    /** 获取补单类型 */
    const val PATH_SUPPLEMENT_ORDER_TYPE = "pout/supplement/order/get/type"

    /** 检查代理 */
    const val PATH_CHECK_PROXY = "pout/info/check/proxy"

    /** 获取渠道商品信息 */
    const val PATH_CHANNEL_GOODS_INFO = "pout/info/getChannelGoodsInfo"

    /** 创建订单 */
    const val PATH_PURCHASE_PAY = "pout/order/purchasePay"

    /** 获取预计充值点数信息 */
    const val PATH_POINT_PRE = "pout/info/getPointPre"

    /** supplement创建订单 */
    const val PATH_SUPPLEMENT_ORDER_CREATE = "pout/supplement/order/create"

    /** supplement获取订单信息 */
    const val PATH_SUPPLEMENT_ORDER_INFO = "pout/supplement/order/get/info"

    /** 上报支付错误事件 */
    const val PATH_REPORT_ERROR_EVENT = "pout/order/report/error/event"

    /** 获取第三方支付开关 */
    const val PATH_PAY_SWITCH_GET = "uout/third/pay/switch/get"

    /** 上传日志 */
    const val PATH_LOG_UPLOAD = "api/log/upload"

    const val PATH_PAY_WHITELIST_CONFIG = "/uout/third/pay/switch/whitelist/config"

    const val PATH_PAY_USER_LOGIN_CODE = "uout/third/pay/user/login/code"

    const val PATH_LOGIN_ENTER = "function/login/enter"

    const val PATH_EMAIL_LOGIN = "uout/auth/email/login"

    /**
     * This is a request parameter name, not a path.
     */
    const val PARAM_IP = "ip"

    // ==================== 设备认证 ====================
    /** 设备认证 */
    const val PATH_DEVICE_AUTH = "uout/auth/device"

    const val PATH_LOG_UPLOAD_NOTIFY_EVENT = "uout/other/get/user/log/upload/to/be/notified/event"

    // ==================== 日志上传管理 ====================
    /** 设置日志上传预期数量 */
    const val PATH_LOG_UPLOAD_EXPECTED_NUMBER = "uout/other/set/user/log/upload/event/expected/number"

    /** 兑换激活码 */
    const val PATH_ACTIVATION_EXCHANGE = "uout/activation/exchange/code"

    /** 上传自定义上报事件 */
    const val PATH_USER_REPORT = "client/user/report"

    /**
     * This is the same string as PATH_TOKEN_CHECK, so both names reach the same endpoint.
     */
    const val PATH_TOKEN_VERIFY = "uout/common/token/check"

    const val PATH_SWITCH_INFO_V2 = "uout/info/get/switchInfo/v2"

    const val PATH_REPORT_ROLE = "uout/info/report/role"

    const val PATH_CBT_USER_CODE = "uout/cbt/getUserCode"

    /** 上传FAQ聊天记录 */
    const val PATH_MESSAGES_LOGGER = "uout/other/upload/faq/messagesLogger"

    /** 上传FAQ客户消息日志 */
    const val PATH_CLIENT_MESSAGE_LOGGER = "uout/other/upload/faq/clientMessagesLogger"

    /** 上传日志 */
    const val PATH_UPLOAD_LOG = "uout/other/upload/log"

    /** 获取APP额外信息 */
    const val PATH_APP_EXT_INFO = "uout/appExt/getAppExtInfo"

    // ==================== 正式环境域名 ====================
    const val STATIC_URL_GLOBAL = "https://static.alpha-corp.example/"

    /**
     * The fixed safe API, data collector and push constants equal the release hosts that the
     * matching getters return for each region. They never change with the environment.
     */
    const val STATIC_URL_CN = "https://static.beta-corp.example/"

    const val SAFE_API_URL_GLOBAL = "https://safeapi.alpha-corp.example/"

    const val SAFE_API_URL_CN = "https://safeapi.beta-corp.example/"

    const val DATA_COLLECTOR_URL_GLOBAL = "https://data-collector-api.alpha-corp.example/"

    const val DATA_COLLECTOR_URL_CN = "https://data-collector-api.beta-corp.example/"

    const val PUSH_URL_GLOBAL = "https://push-api.alpha-corp.example/"

    const val PUSH_URL_CN = "https://push-api.beta-corp.example/"

    /**
     * The region comes from PlatInfo.isCn on each read.
     */
    val pushUrl: String
        get() = getPushUrlForRegion(if (PlatInfo.isCn) "cn" else "global")
    
    /**
     * getEnv() is read on every call. Only the exact string "cn" selects the CN host; any other
     * string selects the global one. For example, env 2 with "CN" returns the dev global host,
     * because the comparison is case-sensitive.
     */
    fun getPushUrlForRegion(region: String): String {
        return when (CALVERO.instance.getEnv()) {
            1 -> {
                if (region == "cn") "https://push-api-qa.beta-corp.example/"
                else "https://push-api-qa.alpha-corp.example/"
            }
            2 -> {
                if (region == "cn") "https://push-api-dev.beta-corp.example/"
                else "https://push-api-dev.alpha-corp.example/"
            }
            else -> {
                if (region == "cn") "https://push-api.beta-corp.example/"
                else "https://push-api.alpha-corp.example/"
            }
        }
    }
    
    // ==================== 数据收集器 API ====================

    /**
     * 获取数据收集器 API 地址
     */
    val dataCollectorUrl: String
        get() {
            // Only env 2 gets its own host, and it is the CN dev host for both regions. Env 1
            // falls through to the release hosts chosen by PlatInfo.isCn.
            if(CALVERO.instance.getEnv() == 2) {
                return "https://data-collector-api-dev.beta-corp.example/"
            }
            return if (PlatInfo.isCn) "https://data-collector-api.beta-corp.example/"
            else "https://data-collector-api.alpha-corp.example/"
        }

    // ==================== 静态资源域名管理 ====================
    /** 静态资源域名 */
    val staticUrl: String
        get() = when (ENV_TYPE) {
            // Unlike the push and safe API getters, this uses the ENV_TYPE captured at
            // initialization and has no region branch.
            1 -> "https://static-qa.alpha-corp.example/"
            2 -> "https://static-dev.alpha-corp.example/"
            else -> "https://static.alpha-corp.example/"
        }

    // ==================== 安全 API ====================

    /**
     * 获取安全 API URL (根据区域)
     */
    fun getSafeApiUrlForRegion(region: String): String {
        // Follows the same scheme as getPushUrlForRegion: getEnv() is read per call, and only an
        // exact "cn" picks the CN host.
        return when (CALVERO.instance.getEnv()) {
            1 -> {
                if (region == "cn") "https://safeapi-qa.beta-corp.example/"
                else "https://safeapi-qa.alpha-corp.example/"
            }
            2 -> {
                if (region == "cn") "https://safeapi-dev.beta-corp.example/"
                else "https://safeapi-dev.alpha-corp.example/"
            }
            else -> {
                if (region == "cn") "https://safeapi.beta-corp.example/"
                else "https://safeapi.alpha-corp.example/"
            }
        }
    }

    /**
     * Both the region and the environment are re-evaluated on every read.
     */
    val safeApiUrl: String
        get() = getSafeApiUrlForRegion(if (PlatInfo.isCn) "cn" else "global")

    /**
     * Built from PlatInfo.appId at initialization and replaceable through setLanguageVersionPath.
     * The file path below is a val, so it keeps the appId seen at first access.
     */
    private var LANGUAGE_VERSION_PATH = "/language_version/android/${PlatInfo.appId}"

    private val LANGUAGE_VERSION_FILE_PATH = "/language_version/android/version_file/${PlatInfo.appId}/"

    // ==================== 动态 URL 构建函数 ====================
    /** 登录关联绑定路径 (动态) */
    fun getLoginRelateBindPath(platformType: Int): String {
        // The platform type is appended as a decimal segment; for example, 7 gives
        // "function/login/relate/bind/7".
        return "function/login/relate/bind/$platformType"
    }


    /** 充值回调 (动态) */
    fun getTradeCallbackPath(platformType: Int): String {
        return "function/trade/callback/$platformType"
    }

    /** supplement回调 (动态) */
    fun getSupplementCallbackPath(platformType: Int): String {
        return "pout/supplement/order/callback/$platformType"
    }

    /** 语言版本信息路径 */
    fun getLanguageVersionPath(): String {
        return LANGUAGE_VERSION_PATH
    }

    /**
     * Replaces the whole path, and getLanguageVersionPath returns the latest value set. The file
     * path is not affected.
     */
    fun setLanguageVersionPath(path: String) {
        LANGUAGE_VERSION_PATH = path
    }

    /** 语言版本文件路径前缀 */
    fun getLanguageVersionFilePath(): String {
        // Unlike the default version path, this prefix ends with a slash.
        return LANGUAGE_VERSION_FILE_PATH
    }

}
