/*
 * Maps channel names to share handlers and routes share requests to them. On first use the object
 * loads optional handler classes by reflection into a shared list, and registerProvider can add
 * more later. buildShareItems and share both resolve a channel through findProvider. That method
 * scans the list in order and matches names case-insensitively, so the first handler that claims a
 * name owns it.
 */
package com.calvero.client.ui.share

import android.app.Activity
import android.text.TextUtils
import com.calvero.client.api.callback.ShareCallBack
import com.calvero.client.api.entity.ShareInfo
import com.calvero.common.utils.NtLog
import java.util.concurrent.CopyOnWriteArrayList

object ShareProviderManager {
    // 使用 CopyOnWriteArrayList 确保线程安全，避免在遍历时修改列表时抛出 ConcurrentModificationException
    private val providers: MutableList<ShareChannelHandler> = CopyOnWriteArrayList()

    private const val LOG_TAG = "[ShareProviderManager]"

    /**
     * Runs once when the object is first accessed, so reflective loading finishes before any
     * public method does its work.
     */
    init {
        initProviders()
    }

    private fun findProvider(channel: String): ShareChannelHandler? {
        // An empty channel returns null without the warning logged below.
        if (TextUtils.isEmpty(channel)) {
            return null
        }
        // Returns the first handler in list order with a matching name; later handlers that claim
        // the same name are never reached.
        for (provider in providers) {
            val channelNames = provider.getChannelNames()
            for (name in channelNames) {
                if (name.equals(channel, ignoreCase = true)) {
                    return provider
                }
            }
        }
        NtLog.warn(LOG_TAG, "No provider found for channel: $channel")
        return null
    }

    private fun initProviders() {
        NtLog.info(LOG_TAG, "initProviders start...")
        // 使用 Kotlin 等效方式加载类，与 Java 的 Class.forName().newInstance() 相同，使用反射动态加载，如果独立模块没有打包进来，类不存在，不会导致编译错误
        loadProvider("share.website.WebsiteShareProvider")
        loadProvider("com.calvero.client.hero.share.HeroShareProvider")
        NtLog.info(LOG_TAG, "initProviders end, loaded ${providers.size} providers")
    }

    /**
     * 动态加载 Provider 类
     * @param className 完整的类名
     */
    private fun loadProvider(className: String) {
        try {
            val providerClass = Class.forName(className)
            // Needs a public no-argument constructor; a class that is not a ShareChannelHandler
            // fails the cast and falls into the generic catch, so it is logged and skipped.
            val provider = providerClass.getDeclaredConstructor().newInstance() as ShareChannelHandler
            providers.add(provider)
            NtLog.info(LOG_TAG, "Successfully loaded provider: $className")
        } catch (e: ClassNotFoundException) {
            NtLog.debug(LOG_TAG, "Provider not found: $className (this is normal if the channel is not included)")
        } catch (e: Exception) {
            NtLog.error(LOG_TAG, "Failed to load provider: $className", e.toString())
        }
    }

    /**
     * 构建 ShareChannel 列表
     * @param requestChannels 逗号分隔的渠道名字符串
     * @return 根据渠道名构建的 ShareChannel 列表
     */
    fun buildShareItems(requestChannels: String): List<ShareChannel> {
        val shareChannelList: MutableList<ShareChannel> = ArrayList()
        if (TextUtils.isEmpty(requestChannels)) {
            return shareChannelList
        }
        // Example: " a, ,B," splits into " a", " ", "B", "" and the trailing empty is dropped;
        // trimming then yields "a", "" and "B", and the empty one is skipped below.
        val array = requestChannels.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (channel in array) {
            val s = channel.trim { it <= ' ' }
            if (TextUtils.isEmpty(s)) {
                continue
            }
            val provider = findProvider(s)
            // Channels with no handler, or whose handler returns no ShareChannel, are left out; a
            // repeated name produces repeated entries.
            val shareChannel = provider?.findChannel(s)
            if (shareChannel != null) {
                shareChannelList.add(shareChannel)
            }
        }
        return shareChannelList
    }

    /**
     * 手动注册一个 Provider
     * @param provider 要注册的分享渠道处理器
     */
    fun registerProvider(provider: ShareChannelHandler?) {
        // Null is ignored, and a handler already present by equals is not added twice.
        if (provider != null && !providers.contains(provider)) {
            providers.add(provider)
            NtLog.debug(LOG_TAG, "Manually registered provider: ${provider::class.java.simpleName}")
        }
    }

    fun share(activity: Activity, channel: String, info: ShareInfo?, back: ShareCallBack?) {
        val provider = findProvider(channel)
        if (provider != null) {
            NtLog.info(LOG_TAG, "Sharing to channel: $channel via provider: ${provider::class.java.simpleName}")
            provider.shareTo(activity, channel, info, back)
        } else {
            NtLog.error(LOG_TAG, "No provider available for channel: $channel")
            // The same failure code 1600 is reported for an unknown channel and for an empty one.
            back?.onShareFail(1600, "No provider available for channel: $channel")
        }
    }
}
