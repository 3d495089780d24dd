/*
 * Holds the current name-to-text repair map and one cached wrapper Resources built over it. The
 * wrapper is rebuilt whenever a different Resources object or a changed configuration is passed
 * in, so calls with the same base and configuration share one instance.
 */
package ui.textrepair

import android.content.res.Configuration
import android.content.res.Resources

object TextRepairManager {
    
    @Volatile
    var repairMap: Map<String, String> = emptyMap()
    
    private var proxyResources: Resources? = null

    private var proxyBase: Resources? = null

    private var proxyConfig: Configuration? = null

    /**
     * 返回包装后的代理 Resources，首次调用或原始 Resources / 配置变化时创建。
     * 使用 synchronized 保证复合操作（判空 → 创建 → 赋值）的原子性，
     * 避免多线程并发调用时创建出多个 Resources 实例。
     */
    fun wrapResources(originalResources: Resources): Resources {
        synchronized(this) {
            var result = proxyResources
            if (result == null || proxyBase !== originalResources || proxyConfig != originalResources.configuration) {
                result = TextRepairResources.create(originalResources)
                proxyResources = result
                proxyBase = originalResources
                proxyConfig = Configuration(originalResources.configuration)
            }
            return result
        }
    }
    
    fun updateRepairMap(newMap: Map<String, String>) {
        // Copies the map so later changes to the caller's map do not affect lookups. The volatile
        // field makes the new copy visible to readers on other threads.
        repairMap = HashMap(newMap)
    }
    
}
