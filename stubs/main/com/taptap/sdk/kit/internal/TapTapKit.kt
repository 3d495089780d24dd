// Stand-in for the TapTap kit's TapTapKit (tap-kit, not served): keeps the application context and the
// base options, and starts every module service listed for ITapAutoService (META-INF/services) once.
package com.taptap.sdk.kit.internal

import android.annotation.SuppressLint
import android.content.Context
import com.taptap.sdk.kit.ITapTapOptions
import com.taptap.sdk.kit.TapTapSdkBaseOptions
import com.taptap.sdk.kit.internal.exception.TapSdkNotInitializedException
import com.taptap.sdk.kit.internal.service.ITapAutoService
import java.util.ServiceLoader

@SuppressLint("StaticFieldLeak")
object TapTapKit {
    private const val TAG = "TapTapKit"

    private var contextOrNull: Context? = null
    private var baseOptionsOrNull: TapTapSdkBaseOptions? = null
    private val initializedModules = mutableSetOf<String>()

    val context: Context
        @JvmName("contextValue") get() = getContext()

    @JvmStatic
    fun getContext(): Context = contextOrNull
        ?: throw TapSdkNotInitializedException("TapTapKit has not been initialized, call TapTapSdk.init first.")

    @JvmStatic
    fun getClientId(): String = baseOptionsOrNull?.clientId ?: ""

    @JvmStatic
    fun getClientToken(): String = baseOptionsOrNull?.clientToken ?: ""

    @JvmStatic
    fun getRegionType(): Int = baseOptionsOrNull?.regionType ?: 0

    @JvmStatic
    @Synchronized
    fun initializeClient(context: Context, baseOptions: TapTapSdkBaseOptions, vararg options: ITapTapOptions) {
        contextOrNull = context.applicationContext ?: context
        baseOptionsOrNull = baseOptions
        for (service in ServiceLoader.load(ITapAutoService::class.java)) {
            val name = service.getModuleName()
            if (!initializedModules.add(name)) continue
            try {
                service.init(getContext(), baseOptions, options.firstOrNull { it.moduleName == name })
            } catch (e: Exception) {
                initializedModules.remove(name)
                TapLogger.loge(TAG, "init of service $name failed", e)
            }
        }
    }
}
