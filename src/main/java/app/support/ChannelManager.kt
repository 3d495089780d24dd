/*
 * Parses the channel and plan-id settings read from PlatInfo into lists, and finds loaded
 * SdkChannel and DataMonitor objects in SdkLoader's maps. ChannelName and PlanId share one layout:
 * a default group, then ';', then a ','-separated list. For example, "official;google,facebook"
 * gives the default "official" and the names google and facebook. Nothing is cached, so every call
 * reads and splits the current value again.
 */
package app.support

import app.platform.PlatUtil

import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.inner.DataMonitor
import com.calvero.client.inner.SdkChannel

import sdk.loader.SdkLoader

internal object ChannelManager {
    private const val ITEM_SEPARATOR = ","
    private const val GROUP_SEPARATOR = ";"

    fun isFunChannel(channelId: String) = this.getFunChannels().contains(channelId)

    /**
     * Returns a loaded channel only when its id is also listed in PlatInfo.funChannels. A loaded
     * but unlisted id gives null.
     */
    fun getSdkChannel(funchannelId: String): SdkChannel? = if (isFunChannel(funchannelId)) SdkLoader.funChannels[funchannelId] else null

    fun getDataMonitor(funchannelId: String?): DataMonitor? = SdkLoader.dataMonitorMap[funchannelId]

    fun getFunChannels(): List<String> {
        val channels = PlatInfo.funChannels
        // An empty setting gives an empty list. Empty items from doubled or trailing commas are
        // dropped, so "guest,,inherit" gives guest and inherit.
        return if (channels.isNotEmpty()) channels.split(ITEM_SEPARATOR).filter(String::isNotEmpty)
        else emptyList()
    }

    fun getSdkChannels(): List<SdkChannel> {
        return SdkLoader.funChannels.values.toList()
    }

    /**
     * The default channel is put first only if the name list lacks it. With
     * "official;google,facebook" the result is official, google, facebook.
     */
    fun getChannelsWithDefault(): List<String> = this.getChannelNames().toMutableList().also { list ->
        if (!list.contains(getDefaultChannel())) {
            list.add(0, getDefaultChannel())
        }
    }

    fun getDefaultChannel(): String {
        val channelValue = this.getChannelNameValue()
        val groups = channelValue.split(GROUP_SEPARATOR).dropLastWhile(String::isEmpty)
        return if (groups.count() >= 2) groups[0] else channelValue
    }

    fun getChannelNames(): List<String> {
        val channelValue = getChannelNameValue()
        val groups = channelValue.split(GROUP_SEPARATOR).filter(String::isNotEmpty)
        // With fewer than two non-empty groups, the whole raw value is the only name, so an empty
        // setting yields a list holding one empty string.
        return if (groups.count() >= 2) groups[1].split(ITEM_SEPARATOR).filter(String::isNotEmpty)
        else listOf(channelValue)
    }

    fun getChannelNameValue(): String {
        return PlatInfo.getValue("ChannelName")
    }

    fun getChannelList(): List<String> {
        return PlatUtil.getDataChannels().takeIf { it.isNotEmpty() }?.split(",")?.filter(String::isNotEmpty) ?: emptyList()
    }

    @JvmStatic
    fun getAdsChannel() = PlatInfo.getValue("AdsChannel")

    fun containsChannel(channelName: String?): Boolean {
        return this.getChannelNames().contains(channelName)
    }

    fun isDefaultChannel(channelName: String): Boolean {
        return channelName == getDefaultChannel()
    }

    fun getPriorityChannels(): List<String> {
        return listOf("facebook", "never", "googlegame", "google", "taptap")
    }

    fun getPlanIdForChannel(channelName: String?): String {
        // Plan ids pair with channel names by position. A name missing from getChannelNames gives
        // index -1, and the list access throws.
        return this.getPlanIds()[this.getChannelNames().indexOf(channelName)]
    }

    fun getPlanIds(): List<String> {
        val planIdValue = getPlanIdValue()

        val groups = planIdValue.split(GROUP_SEPARATOR).filter(String::isNotEmpty)
        return if (groups.count() >= 2) groups[1].split(ITEM_SEPARATOR).filter(String::isNotEmpty) else listOf<String>(planIdValue)
    }

    fun getPlanIdsWithDefault(): List<String> {
        return this.getPlanIds().toMutableList().also { list ->
            val defaultPlanId = this.getDefaultPlanId()
            if (!list.contains(defaultPlanId)) {
                list.add(0, defaultPlanId)
            }
        }
    }

    fun getDefaultPlanId(): String {
        val planIdValue = getPlanIdValue()
        // Takes the first non-empty group, which is the whole value when it has no ';'. It falls
        // back to the raw value only when every group is empty.
        return planIdValue.split(GROUP_SEPARATOR).filter(String::isNotEmpty).getOrNull(0) ?: planIdValue
    }

    fun getPlanIdValue() = PlatInfo.getValue("PlanId")

    fun getGlobalName() = "global"

    @JvmStatic
    fun init(){

    }

    // 仅接入游客(guest)和继承(inherit)两个渠道
    fun isGuestInheritMode(): Boolean {
        val channels = this.getFunChannels()
        // Needs exactly two entries, so a third channel or a duplicate such as "guest,guest" makes
        // this false.
        return channels.size == 2 && channels.contains("guest") && channels.contains("inherit")
    }

    // 仅接入单一渠道
    fun isSingleFunChannel(): Boolean {
        val channels = this.getFunChannels()
        return channels.size == 1
    }
}
