package sdk.loader

/**
 * SDK 加载器常量。
 */
object SdkConst {
    // ==================== 目录/文件 ====================

    /** SDK 私有目录 */
    const val SDK_DIR = "calvero"
    /** pwd 目录 */
    const val PWD_DIR = "calvero-pwd"
    /** dex 优化输出目录 */
    const val OPT_DIR = "calvero-opt"
    /** APK 文件后缀 */
    const val APK_SUFFIX = ".apk"
    /** 更新文件前缀 */
    const val UPGRADE_PREFIX = "upgrade_"
    /** 渠道通用实现类 */
    const val CHANNEL_IMPL_CLASS = "com.calvero.client.inner.ChannelImpl"
    /** 渠道实现类（按渠道名） */
    const val CHANNEL_IMPL_PATTERN = "com.calvero.client.{0}.inner.ChannelImpl"
    /** 数据监控器通用类 */
    const val DATA_AGENT_CLASS = "com.calvero.client.data.DataAgent"
    /** 数据监控器类（按渠道名） */
    const val DATA_AGENT_PATTERN = "com.calvero.client.data.{0}.DataAgent"
    /** 功能渠道实现类 */
    const val FUN_CHANNEL_PATTERN = "com.calvero.client.fun.{0}.inner.ChannelImpl"
    /** 聊天服务实现类 */
    const val GME_CHAT_PATTERN = "com.calvero.client.{0}.inner.GmeChatService"
    /** 网络工具管理器类 */
    const val NET_TOOL_MANAGER_CLASS = "com.calvero.client.nettool.NetToolManager"
    /** TPNS 推送服务类 */
    const val TPNS_SERVICE_CLASS = "com.calvero.client.tpns.TpnsService"
    /** 广告服务渠道实现类 */
    const val ADS_CHANNEL_PATTERN = "com.calvero.client.ads.{0}.AdsChannelIml"

    // ==================== 配置目录 ====================

    /** 渠道目录 */
    const val CHANNEL_DIR = "calvero-channel"
    /** 数据监控器目录 */
    const val DATA_DIR = "calvero-data"

    // ==================== 配置 key ====================

    /** 渠道配置文件名 */
    const val CONFIG_FILE = "calvero_config.properties"
    /** 类型 key（数据监控器） */
    const val DATA_TYPE = "data"
    /** 类型 key（渠道实现） */
    const val CHANNEL_TYPE = "channel"
    /** 类型 key（功能渠道） */
    const val FUN_CHANNEL_TYPE = "fun_channel"

    /** data 版本 key */
    const val DATA_VERSION_KEY = "data_version"

    /** admob 渠道名（默认广告渠道） */
    const val ADMOB_TYPE = "admob"

    /** global 渠道名 */
    const val GLOBAL_TYPE = "global"

    /** 跳转链接参数 key */
    const val HREF_URL_KEY = "hrefUrl"

    /** 自定义参数 key */
    const val CUSTOM_PARAMS_KEY = "customParams"

    /** 网页 Activity 类 */
    const val WEB_ACTIVITY_CLASS = "com.calvero.client.ui.web.PlatWebActivity"

    /** 礼包兑换 Activity 类 */
    const val GIFT_CHANGE_ACTIVITY_CLASS = "com.calvero.client.ui.activecode.GiftChangeActivity"
}
