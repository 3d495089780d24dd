/*
 * Scans each inflated view's attributes for text and hint values written as resource references
 * and reapplies them through the Resources wrapper from TextRepairManager. Each view that has such
 * references, or is a TextView, gets a ViewTextApplier. The applier is run at once and kept in a
 * list.
 */
package ui.textrepair

import android.util.AttributeSet
import android.view.View
import android.widget.TextView

import java.util.ArrayList

class TextAttributeRepairer {

    // 记录已修复的 View 及其关联的资源ID
    private var views: MutableList<ViewTextApplier> = ArrayList()

    companion object {
        private val repairableAttributes = ArrayList<String>().apply {
            add("text")
            add("hint")
        }
    }

    fun repairView(view: View, attributeSet: AttributeSet) {
        // 收集所有需要修复的属性
        val pairs = ArrayList<AttrResPair>()
        
        for (i in 0 until attributeSet.getAttributeCount()) {
            val attrName = attributeSet.getAttributeName(i)
            
            // 只处理 text 和 hint 属性
            if (repairableAttributes.contains(attrName)) {
                val attrValue = attributeSet.getAttributeValue(i)
                
                // 检查是否是资源引用 (@123456)
                if (attrValue.startsWith("@")) {
                    // substring(1) drops the at sign so the rest parses as a decimal int. A
                    // literal value without the at sign is skipped and keeps whatever the view's
                    // constructor already set.
                    val resId = attrValue.substring(1).toInt()
                    
                    // 忽略无效的资源ID
                    if (resId != 0) {
                        pairs.add(AttrResPair(attrName, resId))
                    }
                }
            }
        }

        // 如果有需要修复的属性，或 View 是 TextView，则创建应用器
        if (pairs.isNotEmpty() || view is TextView) {
            // A TextView with no references still gets an applier. Its apply() loops over an empty
            // list and changes nothing.
            val applier = ViewTextApplier(view, pairs)
            applier.apply()
            views.add(applier)
        }
    }

    class AttrResPair(
        var attributeName: String,
        var resId: Int
    )

    /**
     * 文本应用器 - 动态地从服务器文案或本地文案中恢复文本
     */
    class ViewTextApplier(
        var view: View,
        private val pairs: List<AttrResPair>
    ) {
        /**
         * Only TextView and its subclasses are updated. For any other view the as? casts give null
         * and the pair has no effect.
         */
        fun apply() {
            // 使用 TextRepairManager 包装的资源
            val repairedResources = TextRepairManager.wrapResources(view.resources)
            
            for (pair in pairs) {
                when (pair.attributeName) {
                    "text" -> {
                        (view as? TextView)?.text = repairedResources.getString(pair.resId)
                    }
                    "hint" -> {
                        (view as? TextView)?.hint = repairedResources.getString(pair.resId)
                    }
                }
            }
        }
    }
}
