/*
 * Keeps PayInfo objects per order id as one JSON string stored in ShareCache under PREF_NAME and
 * KEY_CACHE_MAP. Each save, remove or cleanup loads the whole map, changes a copy and writes the
 * whole map back; these methods are @Synchronized so such read-modify-write steps on this object
 * do not interleave. Every entry carries its createTime, and cleanExpiredCache drops the entries
 * whose isExpired returns true. A null context falls back to the application context; if none is
 * found the call only logs. Exceptions are caught and logged, never thrown to the caller.
 */
package com.calvero.client.core.service

import android.content.Context
import com.calvero.client.api.entity.PayInfo
import com.calvero.client.core.entity.PayInfoCache
import com.calvero.common.cache.ShareCache
import com.calvero.common.utils.ApkUtils
import com.calvero.common.utils.NtsLogger
import com.calvero.common.utils.ReportJsonHelper
import org.json.JSONObject

object PayInfoCacheManager {

    const val TAG = "[PayInfoCacheManager]"
    /**
     * Store name and key; the entire map lives in this single string value.
     */
    const val PREF_NAME = "pay_info_cache"
    const val KEY_CACHE_MAP = "pay_info_cache_map"

    // JSON键名常量
    const val ORDER_ID_KEY = "orderId"
    /**
     * Field names inside each entry; mapToJson writes them and jsonToMap reads them back.
     */
    const val PAY_INFO_KEY = "payInfo"
    const val CREATE_TIME_KEY = "createTime"

    /**
     * 保存 PayInfo 到缓存
     * @param orderId 订单ID
     * @param payInfo PayInfo对象
     */
    @Synchronized
    fun savePayInfo(orderId: String, payInfo: PayInfo, context: Context? = null) {
        // Null only when neither the given context nor ApkUtils.getApplication() yields one.
        val appContext = resolveContext(context)
        if (appContext == null) {
            NtsLogger.errorWithTag(TAG, "savePayInfo: context is null")
            return
        }

        try {
            // 加载缓存
            val cacheMap = loadCacheMap(appContext).toMutableMap()

            // 添加新的payInfo
            val cacheData = PayInfoCache(
                orderId = orderId,
                payInfo = payInfo,
                createTime = System.currentTimeMillis()
            )
            // A repeated order id overwrites the old entry and restarts its createTime.
            cacheMap[orderId] = cacheData

            // 保存到缓存
            saveCacheMap(appContext, cacheMap)

            NtsLogger.infoWithTag(TAG, "Saved payInfo for orderId: $orderId")
        } catch (e: Exception) {
            NtsLogger.errorWithTag(TAG, "savePayInfo error: ${e.message}")
        }
    }

    /**
     * 根据订单ID获取 PayInfo
     * @param orderId 订单ID
     * @return PayInfo对象，如果未找到则返回null
     */
    @Synchronized
    fun getPayInfo(orderId: String, context: Context? = null): PayInfo? {
        val appContext = resolveContext(context)
        if (appContext == null) {
            NtsLogger.errorWithTag(TAG, "getPayInfo: context is null")
            return null
        }

        try {
            // 加载缓存
            val cacheMap = loadCacheMap(appContext)

            // 获取对应的payInfo
            val cacheData = cacheMap[orderId]
            if (cacheData != null) {
                NtsLogger.infoWithTag(TAG, "Found payInfo for orderId: $orderId")
                // No expiry check here: an expired entry is still returned until cleanExpiredCache
                // removes it.
                return cacheData.payInfo
            }
        } catch (e: Exception) {
            NtsLogger.errorWithTag(TAG, "getPayInfo error: ${e.message}")
        }
        // A missing order id and a load error both end here with null.
        return null
    }

    /**
     * 清理过期缓存
     */
    @Synchronized
    fun cleanExpiredCache(context: Context? = null) {
        val appContext = resolveContext(context)
        if (appContext == null) {
            NtsLogger.errorWithTag(TAG, "cleanExpiredCache: context is null")
            return
        }

        try {
            // 加载缓存
            val cacheMap = loadCacheMap(appContext).toMutableMap()

            // 找出过期的键
            val expiredKeys = cacheMap.filterValues { it.isExpired() }.keys

            // Skipping the save leaves storage untouched when nothing expired.
            if (expiredKeys.isEmpty()) {
                return
            }

            // 移除过期数据
            expiredKeys.forEach { key ->
                cacheMap.remove(key)
                NtsLogger.infoWithTag(TAG, "Cleaned expired cache: $key")
            }

            // 保存更新后的缓存
            saveCacheMap(appContext, cacheMap)
        } catch (e: Exception) {
            NtsLogger.errorWithTag(TAG, "cleanExpiredCache error: ${e.message}")
        }
    }


    /**
     * 加载缓存Map
     */
    fun loadCacheMap(context: Context): Map<String, PayInfoCache> {
        val jsonString = ShareCache.getString2(context, KEY_CACHE_MAP, "", PREF_NAME)
        // Empty covers a never-saved map and an empty string written after a mapToJson failure.
        if (jsonString.isEmpty()) return emptyMap()

        return jsonToMap(jsonString)
    }

    /**
     * 保存缓存Map
     */
    fun saveCacheMap(context: Context, cacheMap: Map<String, PayInfoCache>) {
        val jsonString = mapToJson(cacheMap)
        ShareCache.putString2(context, KEY_CACHE_MAP, jsonString, PREF_NAME)
    }

    /**
     * Map转JSON字符串
     */
    fun mapToJson(cacheMap: Map<String, PayInfoCache>): String {
        // Produces an object keyed by order id, e.g.
        // {"A1":{"orderId":"A1","payInfo":{...},"createTime":1700}}.
        return try {
            val jsonObject = JSONObject()

            cacheMap.forEach { (orderId, cache) ->
                val cacheItem = JSONObject().apply {
                    put(ORDER_ID_KEY, cache.orderId)
                    // jsonToMap reads this field back with optJSONObject and PayInfo.parseJson.
                    put(PAY_INFO_KEY, ReportJsonHelper.toJson(cache.payInfo))
                    put(CREATE_TIME_KEY, cache.createTime)
                }
                jsonObject.put(orderId, cacheItem)
            }

            jsonObject.toString()
        } catch (e: Exception) {
            NtsLogger.errorWithTag(TAG, "mapToJson error: ${e.message}")
            ""
        }
    }

    /**
     * JSON字符串转Map
     */
    fun jsonToMap(jsonString: String): Map<String, PayInfoCache> {
        val result = mutableMapOf<String, PayInfoCache>()

        try {
            val jsonObject = JSONObject(jsonString)

            jsonObject.keys().forEach { orderId ->
                val cacheItem = jsonObject.optJSONObject(orderId) ?: return@forEach

                // 反序列化PayInfo
                val payInfoJson = cacheItem.optJSONObject(PAY_INFO_KEY)
                val createTime = cacheItem.optLong(CREATE_TIME_KEY, 0)

                // Entries without a payInfo object or with createTime 0 or less are dropped; the
                // map key comes from the outer key, not the inner orderId field.
                if (payInfoJson != null && createTime > 0) {
                    val payInfo = PayInfo.parseJson(payInfoJson)
                    result[orderId] = PayInfoCache(orderId, payInfo, createTime)
                }
            }
        } catch (e: Exception) {
            // Entries parsed before the error stay in the returned map.
            NtsLogger.errorWithTag(TAG, "parseJsonToMap error: ${e.message}")
        }
        return result
    }

    /**
     * 删除指定orderId的payInfo
     * @param orderId 订单ID
     */
    @Synchronized
    fun removePayInfo(orderId: String, context: Context? = null) {
        val appContext = resolveContext(context)
        if (appContext == null) {
            NtsLogger.errorWithTag(TAG, "removePayInfo: context is null")
            return
        }

        // An empty id is rejected before storage is read; an unknown non-empty id still rewrites
        // the map unchanged.
        if (orderId.isEmpty()) {
            NtsLogger.errorWithTag(TAG, "removePayInfo: orderId is empty!")
            return
        }

        try {
            // 加载缓存
            val cacheMap = loadCacheMap(appContext).toMutableMap()

            // 删除指定的payInfo
            cacheMap.remove(orderId)

            // 保存更新后的缓存
            saveCacheMap(appContext, cacheMap)

            NtsLogger.infoWithTag(TAG, "Removed payInfo for orderId: $orderId")
        } catch (e: Exception) {
            NtsLogger.errorWithTag(TAG, "removePayInfo error: ${e.message}")
        }
    }

    fun resolveContext(context: Context?): Context? {
        // Uses the given context's applicationContext first, then the application from ApkUtils.
        return context?.applicationContext ?: ApkUtils.getApplication()?.applicationContext
    }
}
