/*
 * Builds the SDK's runtime components by reflection. init loads the asset configuration, then
 * instantiates login channels, function channels, data monitors and the chat, push and ads
 * services. It does this by formatting class names from ChannelManager values and SdkConst
 * patterns. Channels and data monitors may come from a DexClassLoader over a jar in the app's
 * private SDK directory, named by a stored preference; everything else uses this object's own
 * class loader. Results live in singleton collections and fields that the public getters expose as
 * read-only views, and init runs the steps in a fixed order with the config first.
 */
package sdk.loader

import android.content.Context
import android.text.TextUtils
import com.calvero.client.api.IAds
import com.calvero.client.api.IChat
import com.calvero.client.api.utils.PlatInfo
import com.calvero.client.api.utils.StringUtil
import com.calvero.client.inner.DataMonitor
import com.calvero.client.inner.ITPNS
import com.calvero.client.inner.SdkChannel
import com.calvero.common.cache.FileUtil
import com.calvero.common.utils.LogFileUtils
import com.calvero.common.utils.NtLog
import dalvik.system.DexClassLoader
import java.io.File
import java.text.MessageFormat
import app.support.ConfigProperties
import app.support.StorageHelper
import app.support.ChannelManager

/**
 * SDK 加载器。
 *
 * 读取平台配置，然后通过反射加载渠道、功能渠道、数据监控器以及 IAds / IChat / ITPNS 的实现。
 */
object SdkLoader {

    /**
     * Login channels in load order, at most one per channel name (see containsChannel); never
     * cleared, so a repeated init call adds only names not yet present.
     */
    private val channels = mutableListOf<SdkChannel>()
    private var chatService: IChat? = null
    private var tpnsService: ITPNS? = null
    private var adsService: IAds? = null
    /**
     * Each monitor is appended here and also keyed by its channel entry in dataMonitorsMap;
     * neither is cleared, so a second init appends the same monitors to the list again while the
     * map entries are replaced.
     */
    private val dataMonitorList = mutableListOf<DataMonitor>()
    private val dataMonitorsMap = mutableMapOf<String, DataMonitor>()
    /** 最近一次加载的实现 JAR 文件名 */
    private var currentChannelName: String? = null

    /** 当前登录渠道列表 */
    val channelList: List<SdkChannel> get() = channels

    /** 聊天服务 */
    val chat: IChat? get() = chatService

    /** 推送服务 */
    val tpns: ITPNS? get() = tpnsService

    /** 广告服务 */
    val ads: IAds? get() = adsService

    /** 数据监控器列表 */
    val dataMonitors: List<DataMonitor> get() = dataMonitorList

    /** 数据监控器映射 */
    val dataMonitorMap: Map<String, DataMonitor> get() = dataMonitorsMap

    /**
     * Keyed by function channel name; a later instance for the same name replaces the earlier one.
     */
    private val funChannelMap = mutableMapOf<String, SdkChannel>()

    /** 功能渠道列表 */
    val funChannels: Map<String, SdkChannel> get() = funChannelMap

    /**
     * SDK 入口：初始化所有组件。
     *
     * 初始化顺序：
     * 1. 清理上次留下的 dex 优化目录
     * 2. 读取平台配置
     * 3. 初始化渠道
     * 4. 初始化功能渠道
     * 5. 初始化数据监控器
     * 6. 初始化服务（IChat/ITPNS/IAds）
     */
    fun init(context: Context) {
        NtLog.info(LogFileUtils.getLineInfo("sf") + "LD|", true)

        // ① 清理上次的 dex 优化目录
        if (StorageHelper.isOptedOut(context)) {
            val srcDir = context.getDir(SdkConst.OPT_DIR, Context.MODE_PRIVATE)
            FileUtil.deleteRecursively(srcDir)
            StorageHelper.setOptFlag(context, false)
        }

        // ② 读配置
        initConfig(context)

        // ③ 初始化渠道
        initChannels(context)

        // ④ 初始化功能渠道
        initFunChannels()

        // ⑤ 初始化数据监控器
        initDataMonitors(context)

        // ⑥ 初始化服务
        initServices()
    }

    // ==================== 私有初始化方法 ====================

    /**
     * 读取平台配置，并按 AppId 是否为空记录加载结果。
     */
    private fun initConfig(context: Context) {
        NtLog.info("lcfg|b|", false)
        ConfigProperties.loadConfigFromAssets(context)

        // Success is judged only by whether PlatInfo.appId is empty after loading; the outcome is
        // only logged, and init continues either way.
        if (TextUtils.isEmpty(PlatInfo.appId)) {
            NtLog.info("lcfg|fail|", true)
        } else {
            NtLog.info("lcfg|succ|", true)
        }
    }

    /**
     * 反射加载渠道实现。
     *
     * 先按渠道名加载对应实现类，失败时回退到通用实现类，并校验其渠道名是否一致。
     */
    private fun initChannels(context: Context) {
        // Resolved once before the loop, so every channel name is looked up in the same loader.
        val channelLoader = getChannelClassLoader(context)
        NtLog.info("lc|", true)

        // Each name is tried first as its own class. For example, a name "abc" gives
        // com.calvero.client.abc.inner.ChannelImpl.
        for (channelName in ChannelManager.getChannelNames()) {
            NtLog.info("p|", true)
            var channel = newInstanceOf(
                channelLoader,
                MessageFormat.format(SdkConst.CHANNEL_IMPL_PATTERN, channelName),
                SdkChannel::class.java
            )
            // The generic class is tried once for each name whose own class failed, and kept only
            // when it reports that same name; e.g. for names abc and xyz with neither specific
            // class present, a generic instance naming xyz is rejected for abc and accepted for
            // xyz.
            if (channel == null) {
                NtLog.info("p| NO|Func|C", true)
                // 回退：通用实现类，渠道名一致时才采用
                val fallback = newInstanceOf(
                    channelLoader,
                    SdkConst.CHANNEL_IMPL_CLASS,
                    SdkChannel::class.java
                )
                if (fallback != null && StringUtil.equals(fallback.getChannelName(), channelName)) {
                    NtLog.debug("find channel class", SdkConst.CHANNEL_IMPL_CLASS)
                    channel = fallback
                }
            }
            if (channel == null) {
                continue
            }
            // Deduplicates by channel name, so the first instance loaded for a name wins.
            if (!containsChannel(channel)) {
                channels.add(channel)
            }
        }

        // Once a login channel is loaded, PlatInfo.channelName becomes the default channel name.
        if (channels.isNotEmpty()) {
            NtLog.info("succ|")
            // Set only when at least one login channel was loaded; otherwise PlatInfo.channelName
            // keeps its previous value.
            PlatInfo.channelName = ChannelManager.getDefaultChannel()
            NtLog.info("lc|", PlatInfo.channelName)
        } else {
            NtLog.info("fail|")
        }
    }

    private fun containsChannel(channel: SdkChannel): Boolean {
        if (channels.isEmpty()) {
            return false
        }
        // Compares by StringUtil.equals on the names, not by instance identity.
        return channels.any { StringUtil.equals(it.getChannelName(), channel.getChannelName()) }
    }

    /**
     * 获取渠道实现反射所用的类加载器；未配置渠道 JAR 时使用本类的类加载器。
     */
    private fun getChannelClassLoader(context: Context): ClassLoader {
        val defaultLoader = SdkLoader::class.java.classLoader
        // A null from createClassLoader, meaning no stored jar name, falls back to this object's
        // loader.
        val loader = createClassLoader(context, SdkConst.CHANNEL_TYPE)
        return loader ?: defaultLoader
    }

    /**
     * 按类型读取配置中的 JAR 文件名并创建类加载器。
     *
     * 类型为 "channel"、"data" 或 "fun_channel"；未配置或类型不符时返回 null。
     */
    private fun createClassLoader(context: Context, type: String): DexClassLoader? {
        // The three branches differ only in the preference key they read; any stored value other
        // than the empty string is taken as a jar file name and also recorded in
        // currentChannelName.
        when (type) {
            SdkConst.CHANNEL_TYPE -> {
                val channelName = StorageHelper.getPreferenceString(context, type)
                if ("" != channelName) {
                    currentChannelName = channelName
                    return loadImplJar(context, currentChannelName!!)
                }
            }
            SdkConst.DATA_TYPE -> {
                val channelName = StorageHelper.getPreferenceString(context, type)
                if ("" != channelName) {
                    currentChannelName = channelName
                    return loadImplJar(context, currentChannelName!!)
                }
            }
            SdkConst.FUN_CHANNEL_TYPE -> {
                val channelName = StorageHelper.getPreferenceString(context, type)
                if ("" != channelName) {
                    currentChannelName = channelName
                    return loadImplJar(context, currentChannelName!!)
                }
            }
        }
        // Reached when the preference is empty or the type matches no branch.
        return null
    }

    /**
     * 从 SDK 私有目录加载指定的实现 JAR。
     */
    private fun loadImplJar(context: Context, channelName: String): DexClassLoader {
        // SDK 私有目录下的实现 JAR
        val jarFile = File(context.getDir(SdkConst.SDK_DIR, Context.MODE_PRIVATE), channelName)

        // dex 优化输出目录
        val optDir = context.getDir(SdkConst.OPT_DIR, Context.MODE_PRIVATE)

        // The jar path is the stored name resolved inside the private SDK directory; this method
        // does not check that the file exists.
        return createDexLoader(context, jarFile.absolutePath, optDir.absolutePath)
    }


    /**
     * 用指定类加载器加载类，类型匹配时创建实例；加载或创建失败时返回 null。
     */
    private fun <T> newInstanceOf(loader: ClassLoader?, className: String, baseType: Class<T>): T? {
        // Returns null in four ways: a null loader (no log), a class not assignable to baseType
        // (no log), ClassNotFoundException (warning), or any other Exception, such as a missing
        // accessible no-arg constructor (error log). Throwables that are not Exceptions propagate.
        return try {
            val clazz = if (loader != null) loader.loadClass(className) else null
            @Suppress("UNCHECKED_CAST")
            val instance = clazz?.takeIf { baseType.isAssignableFrom(it) }?.newInstance() as? T
            instance
        } catch (e: ClassNotFoundException) {
            NtLog.warn("no clz ", className)
            null
        } catch (e: Exception) {
            NtLog.error("can not create instance for class $className", e)
            null
        }
    }

    /**
     * 初始化数据监控器：按数据渠道名反射加载 DataAgent。
     */
    private fun initDataMonitors(context: Context) {
        val dataLoader = createClassLoader(context, SdkConst.DATA_TYPE)
        // Data agents use the jar named by the data preference when one is stored, independently
        // of the loader chosen for channels.
        val loaderToUse = dataLoader ?: SdkLoader::class.java.classLoader

        for (channelFile in ChannelManager.getChannelList()) {
            // Example: an entry xyz becomes com.calvero.client.data.xyz.DataAgent; entries without
            // a matching class are skipped, leaving no list or map entry.
            val monitor = newInstanceOf(
                loaderToUse,
                MessageFormat.format(SdkConst.DATA_AGENT_PATTERN, channelFile),
                DataMonitor::class.java
            )
            if (monitor != null) {
                dataMonitorList.add(monitor)
                dataMonitorsMap[channelFile] = monitor
            }
        }
        NtLog.verbose("*************find data class " + SdkConst.DATA_AGENT_CLASS)
    }

    /**
     * 初始化各个服务：IChat、ITPNS、IAds。
     *
     * 广告渠道为空时使用 admob。
     */
    private fun initServices() {
        val defaultLoader = SdkLoader::class.java.classLoader

        // IChat — GmeChatService
        chatService = newInstanceOf(
            defaultLoader,
            MessageFormat.format(SdkConst.GME_CHAT_PATTERN, ChannelManager.getGlobalName()),
            IChat::class.java
        )

        // ITPNS — TpnsService
        tpnsService = newInstanceOf(
            defaultLoader,
            SdkConst.TPNS_SERVICE_CLASS,
            ITPNS::class.java
        )

        // IAds — 广告渠道的 AdsChannelIml
        val adsClassName = MessageFormat.format(
            SdkConst.ADS_CHANNEL_PATTERN,
            ChannelManager.getAdsChannel().ifEmpty { SdkConst.ADMOB_TYPE }
        )
        adsService = newInstanceOf(
            defaultLoader,
            adsClassName,
            IAds::class.java
        )
    }

    /**
     * 为 DEX/JAR 文件创建 DexClassLoader，并标记下次初始化时清理优化目录。
     */
    private fun createDexLoader(context: Context, dexPath: String, optimizedDir: String): DexClassLoader {
        // The parent is this object's class loader, so with parent-first delegation a class
        // present in both resolves to the parent's copy; the null library path adds no native
        // library directories.
        val loader = DexClassLoader(
            dexPath,
            optimizedDir,
            null,
            SdkLoader::class.java.classLoader
        )
        NtLog.info("load apk from $dexPath")
        // Pairs with the flag check at the start of init, which deletes the optimisation directory
        // whenever the check passes.
        StorageHelper.setOptFlag(context, true)
        return loader
    }

    /**
     * 初始化功能渠道：按功能渠道名反射加载实现；
     * ChannelName 为 onestore 时额外加载 website 功能渠道。
     */
    private fun initFunChannels() {
        val defaultLoader = SdkLoader::class.java.classLoader

        // Function channels are loaded only from this object's class loader; e.g. a name pay gives
        // com.calvero.client.fun.pay.inner.ChannelImpl.
        for (funChannelName in ChannelManager.getFunChannels()) {
            val channel = newInstanceOf(
                defaultLoader,
                MessageFormat.format(SdkConst.FUN_CHANNEL_PATTERN, funChannelName),
                SdkChannel::class.java
            )
            if (channel != null) {
                funChannelMap[funChannelName] = channel
            }
        }

        // Kotlin == on strings is a null-safe equality check, so a missing ChannelName skips this
        // step; a website instance loaded here replaces any website entry from the loop above.
        if (PlatInfo.getValue("ChannelName") == "onestore") {
            val webChannel = newInstanceOf(
                defaultLoader,
                MessageFormat.format(SdkConst.FUN_CHANNEL_PATTERN, "website"),
                SdkChannel::class.java
            )
            if (webChannel != null) {
                funChannelMap["website"] = webChannel
            }
        }
    }
}
