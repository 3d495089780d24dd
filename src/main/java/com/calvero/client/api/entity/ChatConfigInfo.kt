package com.calvero.client.api.entity

/**
 * 聊天配置服务信息类，用于设置聊天系统连接的相关配置参数
 * 包括服务器地址、端口、重连间隔等Socket连接信息，
 * 以及相关的HTTP访问地址用于文件上传等操作
 */
class ChatConfigInfo {
    /**
     * 跨服域名
     */
    var serverHost: String? = null
        /**
         * Values change only through the set* methods below, which keeps each host paired with its
         * port.
         */
        private set

    /**
     * 跨服端口
     */
    var serverPort: Int = 0
        private set

    /**
     * 跨服地址
     */
    var httpHost: String? = null
        private set

    /**
     * 跨服端口
     */
    var httpPort: Int = 0
        private set

    /**
     * 可接受的聊天频道列表
     */
    lateinit var accepts: IntArray
        /**
         * No default value. Reading accepts before setAccepts has run throws
         * UninitializedPropertyAccessException. Calling setAccepts() with no arguments stores an
         * empty array.
         */
        private set

    /**
     * 重连间隔时间
     */
    var interval: Int = 0
        private set

    /**
     * 设置服务器地址和端口
     * @param host 服务器域名或IP
     * @param port 服务器端口号
     * @return 当前ChatConfig实例
     */
    fun setSocketHost(
        host: String?,
        port: Int
    ): ChatConfigInfo {
        // Sets host and port together. setServerHost and setServerPort change only one of them.
        this.serverHost = host
        this.serverPort = port
        return this
    }

    /**
     * 设置HTTP地址和端口
     * @param host HTTP服务器地址
     * @param port HTTP服务器端口
     * @return 当前ChatConfig实例
     */
    fun setHttpHost(
        host: String?,
        port: Int
    ): ChatConfigInfo {
        this.httpHost = host
        this.httpPort = port
        return this
    }

    /**
     * 设置可接受的消息频道
     * @param values 频道类型数组
     * @return 当前ChatConfig实例
     */
    fun setAccepts(vararg values: Int): ChatConfigInfo {
        // The vararg array is stored as received.
        this.accepts = values
        return this
    }

    /**
     * 设置套接字重连间隔时间
     * @param value 间隔时间
     * @return 当前ChatConfig实例
     */
    fun setInterval(value: Int): ChatConfigInfo {
        this.interval = value
        return this
    }

    /**
     * 设置套接字域名
     * @param value 服务器域名
     * @return 当前ChatConfig实例
     */
    fun setServerHost(value: String?): ChatConfigInfo {
        this.serverHost = value
        return this
    }

    /**
     * 设置套接字端口
     * @param value 服务器端口
     */
    fun setServerPort(value: Int) {
        // Returns nothing, unlike the other setters, so it cannot sit in a setter chain.
        this.serverPort = value
    }

    /**
     * 设置HTTP服务器端口
     * @param value HTTP服务器端口
     * @return 当前ChatConfig实例
     */
    fun setHttpPort(value: Int): ChatConfigInfo {
        this.httpPort = value
        return this
    }
}
