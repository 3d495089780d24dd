/*
 * Holds one purchase order: product, price, role and server details, plus the order numbers that
 * come back after payment. parseJson fills an instance from a JSONObject, copying each field from
 * the key of the same name through JSONUtils typed getters. toString prints every field for
 * logging. productId, roleId, roleName and gameTradeNo have private setters, so outside code can
 * change them only through the matching setX function, which takes a non-null String. totalAmount
 * is the original total in yuan and payAmount is the final amount charged, for example after a
 * discount.
 */
package com.calvero.client.api.entity

import com.calvero.client.api.utils.JSONUtils
import org.json.JSONObject

/**
 * 支付数据
 */
class PayInfo {
    /**
     * 账号id(登录接口返回的NTLoginInfo中的uid)
     */
    var uid: String? = null

    /**
     * 唯一商品ID(cp需要根据道具code一一映射获取对应的ID)
     */
    var productId: String? = ""
        /**
         * Outside callers can set productId only through setProductId, whose non-null parameter
         * keeps them from assigning null. The field starts as an empty string.
         */
        private set

    fun setProductId(productId: String) {
        this.productId = productId
    }

    /**
     * 商品名称
     */
    var productName: String? = null

    /**
     * 商品类型
     */
    var productType: String? = null

    /**
     * 商品描述
     */
    var productDesc: String? = null

    /**
     * 商品单位
     */
    var productUnit: String? = null

    /**
     * 商品原始单价
     */
    var productUnitPrice: Double = 0.0

    /**
     * 商品数量
     */
    var productQuantity: Int = 0

    /**
     * 商品原始总价（金额单位，元）
     */
    var totalAmount: Double = 0.0

    /**
     * 商品最终支付总价（例如：折扣价之类的）
     */
    var payAmount: Double = 0.0

    /**
     * 货币名称（非必传）
     */
    var currencyName: String? = null

    /**
     * 角色ID，必须要传
     */
    var roleId: String? = ""
        /**
         * roleId, documented as required, follows the same pattern: it starts as an empty string
         * and outside code can replace it only with a non-null value.
         */
        private set

    fun setRoleId(roleId: String) {
        this.roleId = roleId
    }

    /**
     * 角色ID对应的key（如果有此参数，请CP传递过来）
     */
    var roleKey: String? = null

    /**
     * 角色名称，必须要传
     */
    var roleName: String? = ""
        /**
         * roleName uses the same private-setter and non-null setRoleName pairing as roleId.
         */
        private set

    fun setRoleName(roleName: String) {
        this.roleName = roleName
    }

    /**
     * 等级，必须要传
     */
    var roleLevel: String? = null

    /**
     * 角色vip.(没有，可不填）
     */
    var roleVipLevel: String? = null

    /**
     * 当前服ID.（没有可不填）
     */
    var serverId: String? = null

    /**
     * 当前服名字 (没有可不填）
     */
    var serverName: String? = null

    /**
     * 游戏分区ID，没有可不填
     */
    var zoneId: String? = null

    /**
     * 公会信息,没有可不填
     */
    var partyName: String? = null

    /**
     * 虚拟总货币,没有可不填
     */
    var virtualCurrencyBalance: String? = null

    /**
     * 此自定义参数为特殊需求的CP单独定制的，根据CP实际情况而定，可为空。格式为json字符串cpNoticeUrl回调地址，cpRoleId老游戏传入老角色ID，新游戏传入和roleId一致,oid可以传入自定义cp订单id。
     */
    var customInfo: String? = null

    /**
     * 游戏订单号
     */
    var gameTradeNo: String? = null
        /**
         * Unlike the other three restricted fields, gameTradeNo starts as null, so an order that
         * never calls setGameTradeNo prints gameTradeNo='null'.
         */
        private set

    fun setGameTradeNo(gameTradeNo: String) {
        this.gameTradeNo = gameTradeNo
    }

    /**
     * 游戏服务端支付结果回调地址
     */
    var gameCallbackUrl: String? = null

    /**
     * 透传参数，会在支付结果回调中原样返回
     */
    var additionalParams: String? = null

    /**
     * 平台订单号（支付成功之后由服务端返回）
     */
    var platTradeNo: String? = null

    /**
     * 渠道订单号（支付成功之后由服务端返回）
     */
    var channelTradeNo: String? = null

    /**
     * 渠道Product Id（支付成功之后由服务端返回）
     */
    var channelProductId: String? = null

    /**
     * String fields are wrapped in single quotes and numeric fields are not. A null string prints
     * as the text null, so uid "u1" with a null roleKey appears as uid='u1' and roleKey='null'.
     * customInfo is printed as it stands, even when it holds a JSON string.
     */
    override fun toString(): String {
        return "PayInfo{" +
                "uid='" + uid + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productType='" + productType + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", productUnit='" + productUnit + '\'' +
                ", productUnitPrice=" + productUnitPrice +
                ", productQuantity=" + productQuantity +
                ", totalAmount=" + totalAmount +
                ", payAmount=" + payAmount +
                ", currencyName='" + currencyName + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleKey='" + roleKey + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", roleVipLevel='" + roleVipLevel + '\'' +
                ", serverId='" + serverId + '\'' +
                ", serverName='" + serverName + '\'' +
                ", zoneId='" + zoneId + '\'' +
                ", partyName='" + partyName + '\'' +
                ", virtualCurrencyBalance='" + virtualCurrencyBalance + '\'' +
                ", customInfo='" + customInfo + '\'' +
                ", gameTradeNo='" + gameTradeNo + '\'' +
                ", gameCallbackUrl='" + gameCallbackUrl + '\'' +
                ", additionalParams='" + additionalParams + '\'' +
                ", platTradeNo='" + platTradeNo + '\'' +
                ", channelTradeNo='" + channelTradeNo + '\'' +
                ", channelProductId='" + channelProductId + '\'' +
                '}'
    }

    companion object {
        /**
         * There is no try/catch here, so any exception raised by the JSONUtils getters reaches the
         * caller. The caller must pass a non-null JSONObject.
         */
        fun parseJson(jsonObject: JSONObject): PayInfo {
            val info = PayInfo()
            info.uid = JSONUtils.getString(jsonObject, "uid")
            // The companion object belongs to the class, so it can assign the private-set
            // properties directly. This bypasses setProductId and its non-null parameter, and the
            // same holds for roleId, roleName and gameTradeNo.
            info.productId = JSONUtils.getString(jsonObject, "productId")
            info.productName = JSONUtils.getString(jsonObject, "productName")
            info.productType = JSONUtils.getString(jsonObject, "productType")
            info.productDesc = JSONUtils.getString(jsonObject, "productDesc")
            info.productUnit = JSONUtils.getString(jsonObject, "productUnit")
            // Numeric fields go through getDouble and getInt. What they hold when a key is absent
            // depends on JSONUtils, not on the defaults declared above.
            info.productUnitPrice = JSONUtils.getDouble(jsonObject, "productUnitPrice")
            info.productQuantity = JSONUtils.getInt(jsonObject, "productQuantity")
            info.totalAmount = JSONUtils.getDouble(jsonObject, "totalAmount")
            info.payAmount = JSONUtils.getDouble(jsonObject, "payAmount")
            info.currencyName = JSONUtils.getString(jsonObject, "currencyName")
            info.roleId = JSONUtils.getString(jsonObject, "roleId")
            info.roleKey = JSONUtils.getString(jsonObject, "roleKey")
            info.roleName = JSONUtils.getString(jsonObject, "roleName")
            info.roleLevel = JSONUtils.getString(jsonObject, "roleLevel")
            info.roleVipLevel = JSONUtils.getString(jsonObject, "roleVipLevel")
            info.serverId = JSONUtils.getString(jsonObject, "serverId")
            info.serverName = JSONUtils.getString(jsonObject, "serverName")
            info.zoneId = JSONUtils.getString(jsonObject, "zoneId")
            info.partyName = JSONUtils.getString(jsonObject, "partyName")
            info.virtualCurrencyBalance = JSONUtils.getString(jsonObject, "virtualCurrencyBalance")
            info.customInfo = JSONUtils.getString(jsonObject, "customInfo")
            info.gameTradeNo = JSONUtils.getString(jsonObject, "gameTradeNo")
            info.gameCallbackUrl = JSONUtils.getString(jsonObject, "gameCallbackUrl")
            info.additionalParams = JSONUtils.getString(jsonObject, "additionalParams")
            // The fields the server returns after payment are read together with the request
            // fields, so one object parsed from a payment result carries the original order and
            // its platform and channel numbers.
            info.platTradeNo = JSONUtils.getString(jsonObject, "platTradeNo")
            info.channelTradeNo = JSONUtils.getString(jsonObject, "channelTradeNo")
            info.channelProductId = JSONUtils.getString(jsonObject, "channelProductId")
            return info
        }
    }
}
