package com.calvero.client.api

import com.calvero.client.api.callback.BdcServerBeanCallback
import com.calvero.client.api.entity.RoleInfo

import org.json.JSONObject

/**
 * 通用数据上报
 */
interface IDataMonitor {
    /**
     * 设备标识
     */
    fun getDeviceId(): String? {
        // The default is an empty string, not null, so a null check alone does not detect a
        // missing id.
        return ""
    }

    /**
     * Appsflyer属性
     */
    fun getAppsflyerUid(): String? {
        // This is an empty string by default, like the other identifier getters.
        return ""
    }

    /**
     * 获取广告相关的参数
     */
    fun getHeroAdJson(): String? {
        // This is an empty string when a channel gives no ad parameters.
        return ""
    }

    /**
     * 角色升级打点
     *
     * @param roleInfo 角色信息
     * @param extra 透传参数, 不为空时执行属性设置
     */
    fun onRoleLevelUp(roleInfo: RoleInfo?, extra: String?)

    /**
     * 创建新角色打点
     *
     * @param roleInfo 角色信息
     * @param extra 透传参数, 不为空时执行属性设置
     */
    fun onCreateRole(roleInfo: RoleInfo?, extra: String?) {}

    /**
     * 虚拟货币消耗打点
     *
     * @param roleInfo 角色信息
     * @param genre 消耗货币种类
     * @param num 数量
     * @param name 游戏内商品名称
     * @param price 游戏中的商品的价格
     */
    fun onVirtualCurrencyConsume(roleInfo: RoleInfo?, genre: String, num: Int, name: String, price: String)

    /**
     * 进入新手任务打点
     *
     * @param roleInfo 角色信息
     * @param extra 透传参数, 不为空时执行属性设置
     */
    fun onNewUserMission(roleInfo: RoleInfo?, extra: String?)

    /**
     * 进入游戏打点
     *
     * @param roleInfo 角色信息
     * @param extra 透传参数, 不为空时执行属性设置
     */
    fun onEnterGame(roleInfo: RoleInfo?, extra: String?){}

    /**
     * 设置渠道扩展参数
     *
     * @param json 具体参数
     */
    fun onEvent(json: String, param: String?) {}

    /**
     * 事件打点
     *
     * @param roleInfo 角色信息
     * @param eventName 事件名
     * @param properties 属性信息
     */
    fun onEvent(roleInfo: RoleInfo?, eventName: String, properties: JSONObject?)

    /**
     * 根据渠道列表进行事件打点
     * @param channelList 渠道列表
     * @param eventName 事件名
     * @param extra 参数
     */
    fun onEventByNeedChannel(channelList: List<String>, eventName: String, extra: String?)

    /**
     * 获取TE感应id
     */
    fun getTEDistinctId(): String {
        // The type is non-null, so the default must be an empty string.
        return ""
    }

    /**
     * 设置 TE 数据共享
     */
    fun teEnableThirdPartySharing(param: String?) {
    }

    /**
     * 授予同意
     */
    fun grantConsent() {
    }

    /**
     * 设置BDC服务回调
     */
    fun setBdcServerBeanCallback(callBack: BdcServerBeanCallback?) {
    }
}
