/*
 * Holds stateless payment helpers: it reads the stored SwitchInfo, resolves channel-keyed config
 * maps with an AppConstants.KEY_ALL fallback, picks a currency from a chain of sources, and turns
 * server JSON into PayResult or PayInfo. Stored objects are read from ObjectStore with
 * AppConstants.SDK_CONFIG_PARAMS_KEY as the second argument, and the last currency fallback is
 * PlatUtil.getCurrencyCode.
 */
package app.params

import android.content.Context
import com.calvero.client.api.entity.PayInfo
import com.calvero.client.api.utils.LogUtil
import com.calvero.client.core.entity.ConfigInfo
import com.calvero.client.core.entity.SwitchInfo
import com.calvero.common.utils.JsonUtils
import com.calvero.common.utils.LogFileUtils
import com.calvero.common.utils.ObjectStore
import model.PayResult
import org.json.JSONObject
import sdk.config.AppConstants
import sdk.config.PlatUtil

/**
 * 支付相关辅助工具类
 * 提供配置读取、数据解析等通用方法
 */
object PayHelper {

    /** 获取开关配置信息 */
    fun getSwitchInfo(context: Context): SwitchInfo {
        // With nothing stored, the result is a default SwitchInfo, so callers never get null. The
        // plain cast throws ClassCastException if a different type is stored under that key.
        val switchInfo = ObjectStore.loadObject(context.applicationContext, AppConstants.SWITCH_INFO_KEY, AppConstants.SDK_CONFIG_PARAMS_KEY) as SwitchInfo?
        return switchInfo ?: SwitchInfo()
    }

    /** 获取 Long 类型配置值 */
    fun getLongConfig(map: Map<String, Long>?, channel: String?, defaultValue: Long): Long {
        // The scalar getters share one lookup order: the channel key, then KEY_ALL, then
        // defaultValue. For example, with the map {"ALL": 30, "google": 10}, channel "google"
        // gives 10, channel "facebook" gives 30, and a map without "ALL" gives defaultValue. A
        // null or empty channel skips the first step.
        if (map == null || map.isEmpty()) return defaultValue
        // containsKey is checked before get, so a channel entry wins over KEY_ALL whenever the key
        // exists.
        if (!channel.isNullOrEmpty() && map.containsKey(channel)) return map[channel] ?: 0L
        if (map.containsKey(AppConstants.KEY_ALL)) return map[AppConstants.KEY_ALL] ?: 0L
        return defaultValue
    }

    /** 获取 String 类型配置值 */
    fun getStringConfig(map: Map<String, String>?, channel: String?, defaultValue: String?): String? {
        if (map == null || map.isEmpty()) return defaultValue
        if (!channel.isNullOrEmpty() && map.containsKey(channel)) return map[channel]
        if (map.containsKey(AppConstants.KEY_ALL)) return map[AppConstants.KEY_ALL]
        return defaultValue
    }

    /** 获取 Boolean 类型配置值 */
    fun getBooleanConfig(map: Map<String, Boolean>?, channel: String?, defaultValue: Boolean): Boolean {
        if (map == null || map.isEmpty()) return defaultValue
        // Unlike the Long getter, which falls back to 0L, a null lookup here falls back to
        // defaultValue.
        if (!channel.isNullOrEmpty() && map.containsKey(channel)) return map[channel] ?: defaultValue
        if (map.containsKey(AppConstants.KEY_ALL)) return map[AppConstants.KEY_ALL] ?: defaultValue
        return defaultValue
    }

    /** 获取 List 类型配置值 */
    fun getListConfig(map: Map<String, List<String>>?, channel: String?, defaultValue: List<String>?): List<String> {
        // A null or empty map returns an empty list here, not defaultValue. Only a null channel
        // skips the channel lookup, so an empty channel string is still looked up as a key.
        // defaultValue is used only when neither the channel nor KEY_ALL has an entry.
        if (map == null || map.isEmpty()) return emptyList()
        if (channel != null) map[channel]?.let { return it }
        return map[AppConstants.KEY_ALL] ?: defaultValue ?: emptyList()
    }

    /**
     * 确定交易货币类型
     * @param context 上下文
     * @param payInfo PayInfo 对象
     * @param configInfo ConfigInfo 对象
     * @return 货币代码
     */
    fun resolveCurrency(context: Context, payInfo: PayInfo?, configInfo: ConfigInfo?): String {
        // Sources are tried in order, and each must be non-empty to win: payInfo.currencyName,
        // then configInfo.tag, then the tag of the stored ConfigInfo, then the code for the app
        // id. For example, an empty currencyName with a null configInfo moves on to the stored
        // ConfigInfo.
        val fromPayInfo = payInfo?.currencyName
        if (!fromPayInfo.isNullOrEmpty()) return fromPayInfo
        
        val fromConfig = configInfo?.tag
        if (!fromConfig.isNullOrEmpty()) return fromConfig
        
        // The safe cast turns a missing or differently typed stored object into null, so the chain
        // moves on to the next source.
        val savedConfig = ObjectStore.loadObject(context, AppConstants.APP_EXT_INFO_KEY, AppConstants.SDK_CONFIG_PARAMS_KEY) as? ConfigInfo
        val fromStore = savedConfig?.tag
        if (!fromStore.isNullOrEmpty()) return fromStore
        
        return PlatUtil.getCurrencyCode()
    }

    /** 解析服务器返回的下单结果 */
    fun parseOrderResult(data: JSONObject): PayResult {
        val result = PayResult()
        try {
            // code is set to 0 before parsing, so it is replaced by 2010 only if a JsonUtils call
            // throws. Fields assigned before the throw stay on the returned result.
            result.code = 0
            result.platTradeNo = JsonUtils.getString(data, "tradeNo")
            result.channelTradeNo = JsonUtils.getString(data, "channelTradeNo")
            result.extInfo = JsonUtils.getString(data, "extInfo")
            result.remark = JsonUtils.getString(data, "remark")
            // The log file is flushed only on the success path.
            LogFileUtils.flushLog()
        } catch (e: Exception) {
            LogUtil.e("parse sdk server ret failed, data = $data", e)
            result.code = 2010
        }
        return result
    }

    /** 从服务器返回数据中解析 PayInfo */
    fun parsePayInfo(data: JSONObject): PayInfo? {
        val payInfo = PayInfo()
        // org.json's opt* getters don't throw on missing keys: they yield "" for strings, 0 for
        // optInt and NaN for optDouble. Any exception that does occur, such as from a PayInfo
        // setter, returns null instead of a partly filled object.
        return try {
            payInfo.platTradeNo = data.optString("id")
            payInfo.uid = data.optString("uid")
            payInfo.setProductId(data.optString("goodsId"))
            payInfo.productName = data.optString("goodsName")
            payInfo.productQuantity = data.optInt("goodsCount")
            payInfo.payAmount = data.optDouble("totalMoney")
            payInfo.currencyName = data.optString("currency")
            payInfo.setRoleId(data.optString("roleId"))
            payInfo.setRoleName(data.optString("roleName"))
            payInfo.serverId = data.optString("serverId")
            payInfo.serverName = data.optString("serverName")
            // The JSON keys differ from the field names here: "areaId" fills zoneId and "id" fills
            // platTradeNo.
            payInfo.zoneId = data.optString("areaId")
            payInfo
        } catch (e: Exception) {
            LogUtil.e("parsePayInfoFromServer failed, data = $data", e)
            null
        }
    }
}
