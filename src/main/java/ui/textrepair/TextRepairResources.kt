/*
 * Subclasses Resources over the same assets, display metrics and configuration as a base instance.
 * String and text lookups are answered from TextRepairManager's repair map, keyed by resource
 * entry name, and fall back to the base when there is no entry. Array lookups always go straight
 * to the base.
 */
package ui.textrepair

import android.content.res.Resources

import com.calvero.common.utils.NtLog

class TextRepairResources private constructor(private val base: Resources) : 
    Resources(base.assets, base.displayMetrics, base.getConfiguration()) {

    companion object {
        private const val TAG = "[TextRepairProxyResources]"
        private const val EMPTY = ""

        fun create(base: Resources): TextRepairResources {
            return TextRepairResources(base)
        }
    }

    override fun getString(id: Int): String {
        val cached = lookupRepairedText(id)
        return cached?.toString() ?: base.getString(id)
    }

    override fun getString(id: Int, vararg formatArgs: Any): String {
        val cached = lookupRepairedText(id)
        if (cached != null) {
            // When format arguments are given, the repaired string is formatted with them. If
            // formatting throws, the error is logged and the unformatted repaired text is
            // returned, not the base string.
            return try {
                if (formatArgs.isNotEmpty()) {
                    // 替换 %s、%d 等格式化占位符
                    String.format(cached.toString(), *formatArgs)
                } else {
                    cached.toString()
                }
            } catch (e: Exception) {
                NtLog.error(TAG, "格式化失败: $cached", e)
                cached.toString()
            }
        }
        return base.getString(id, *formatArgs)
    }

    override fun getText(id: Int): CharSequence {
        return lookupRepairedText(id) ?: base.getText(id)
    }

    override fun getText(id: Int, def: CharSequence): CharSequence {
        return lookupRepairedText(id) ?: base.getText(id, def) ?: def
    }

    override fun getTextArray(id: Int): Array<CharSequence> {
        return base.getTextArray(id)
    }

    override fun getStringArray(id: Int): Array<String> {
        return base.getStringArray(id)
    }

    private fun lookupRepairedText(resId: Int): CharSequence? {
        val map = TextRepairManager.repairMap
        // An empty map skips the entry-name lookup entirely.
        if (map.isEmpty()) return null
        return try {
            // The entry name is the resource's own name, such as app_name for R.string.app_name,
            // so map keys match resource names rather than numeric ids.
            val name = base.getResourceEntryName(resId)
            if (!name.isNullOrEmpty()) {
                map[name]
            } else {
                null
            }
        } catch (e: Exception) {
            NtLog.error(TAG, "获取服务器资源失败: $resId", e)
            null
        }
    }
}
