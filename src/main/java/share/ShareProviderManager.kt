package share

import android.app.Activity
import android.text.TextUtils

import com.calvero.client.api.callback.ShareCallBack
import com.calvero.client.api.entity.ShareInfo
import com.calvero.client.ui.share.ShareChannel
import com.calvero.client.ui.share.ShareChannelHandler
import com.calvero.common.utils.NtsLogger

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Share Provider Manager
 * Manages the registration and discovery of share providers
 */
object ShareProviderManager {
    const val TAG = "[ShareProviderManager]"

    @JvmField
    val providers: MutableList<ShareChannelHandler> = CopyOnWriteArrayList<ShareChannelHandler>()

    /**
     * Initialize and load all providers
     */
    fun initProviders() {
        NtsLogger.infoWithTag(TAG, "initProviders start...")

        // Load Website Provider
        loadProvider("share.website.WebsiteShareProvider")

        // Load Hero Provider
        loadProvider("com.calvero.client.hero.share.HeroShareProvider")

        NtsLogger.infoWithTag(TAG, "initProviders end, loaded ${providers.size} providers")
    }

    /**
     * Manually register a provider
     *
     * @param provider The ShareChannelHandler instance to register
     */
    fun registerProvider(provider: ShareChannelHandler?) {
        // Duplicates are judged by the provider's equals; a null provider is ignored.
        if (provider != null && !providers.contains(provider)) {
            providers.add(provider)
            NtsLogger.debugWithTag(TAG, "Manually registered provider: ${provider.javaClass.simpleName}")
        }
    }

    /**
     * Find the appropriate provider for a given channel
     */
    fun findProviderByChannel(channel: String?): ShareChannelHandler? {
        if (TextUtils.isEmpty(channel)) {
            return null
        }

        // The first provider listing the channel wins, compared case-insensitively, so "FACEBOOK"
        // and "facebook" match the same provider.
        for (provider in providers) {
            val supportedChannels = provider.getChannelNames()
            for (supportedChannel in supportedChannels) {
                if (supportedChannel.equals(channel, ignoreCase = true)) {
                    return provider
                }
            }
        }

        NtsLogger.warnWithTag(TAG, "No provider found for channel: $channel")
        return null
    }

    /**
     * Parse requestChannels string and return list of ShareChannel objects
     */
    fun parseRequestChannels(requestChannels: String): MutableList<ShareChannel> {
        val channels = ArrayList<ShareChannel>()

        if (TextUtils.isEmpty(requestChannels)) {
            return channels
        }

        // Split by comma
        val channelNames = requestChannels.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (channelName in channelNames) {
            val trimmedName = channelName.trim { it <= ' ' }
            if (!TextUtils.isEmpty(trimmedName)) {
                val provider = findProviderByChannel(trimmedName)
                // A name is dropped when no provider claims it or createChannel returns null.
                val channel = provider?.findChannel(trimmedName)
                if (channel != null) {
                    channels.add(channel)
                }
            }
        }

        return channels
    }

    /**
     * Dynamically load a provider
     */
    private fun loadProvider(className: String) {
        try {
            val clazz = Class.forName(className)
            // The class needs a no-argument constructor and must implement ShareChannelHandler. Any
            // failure is logged, not thrown, so one bad provider does not stop the others.
            val provider = clazz.getDeclaredConstructor().newInstance() as ShareChannelHandler
            providers.add(provider)
            NtsLogger.infoWithTag(TAG, "Successfully loaded provider: $className")
        } catch (e: ClassNotFoundException) {
            // Provider not available - this is OK
            NtsLogger.debugWithTag(TAG, "Provider not found: $className (this is normal if the channel is not included)")
        } catch (e: Exception) {
            NtsLogger.errorAll(TAG, "Failed to load provider: $className", e.toString())
        }
    }

    /**
     * Share to a specific channel using the appropriate provider
     */
    fun shareToChannel(
        activity: Activity, channel: String,
        shareInfo: ShareInfo?, shareBack: ShareCallBack?
    ) {
        val provider = findProviderByChannel(channel)
        if (provider != null) {
            NtsLogger.infoWithTag(TAG, "Sharing to channel: $channel via provider: ${provider.javaClass.simpleName}")
            provider.shareTo(activity, channel, shareInfo, shareBack)
        } else {
            NtsLogger.errorWithTag(TAG, "No provider available for channel: $channel")
            shareBack?.onShareFail(
                1600,
                "No provider available for channel: $channel"
            )
        }
    }
}
