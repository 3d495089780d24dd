/*
 * Creates views by reflection during layout inflation, then hands each new view and its XML
 * attributes to a TextAttributeRepairer. A tag name without a dot is tried under three framework
 * package prefixes, one after another. A qualified name, or a bare name that no prefix resolves,
 * is loaded as written. Constructors with the (Context, AttributeSet) signature are looked up once
 * per class name and kept in a cache that all factory instances share.
 */
package ui.textrepair

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.calvero.common.utils.NtLog

import java.lang.reflect.Constructor
import java.util.HashMap

class RepairingViewFactory : LayoutInflater.Factory2 {

    private val widgetPackages = arrayOf("android.widget.", "android.view.", "android.webkit.")
    private val attributeRepairer = TextAttributeRepairer()

    companion object {
        // Keyed by fully qualified class name. Failed lookups are not stored, so they are tried
        // again on each inflation.
        private val constructorCache: HashMap<String, Constructor<out View>> = HashMap()
        private val constructorSignature: Array<Class<*>> = arrayOf(Context::class.java, AttributeSet::class.java)
    }
    
    private fun createView(name: String, context: Context, attrs: AttributeSet): View? {
        val constructor = findConstructor(context, name)
        return try {
            constructor?.newInstance(context, attrs)
        } catch (e: Throwable) {
            NtLog.error("createView:", e.message)
            null
        }
    }
    
    private fun createViewWithPrefixes(name: String, context: Context, attrs: AttributeSet): View? {
        // A dotted name such as com.example.MyView skips the prefixes and goes to the fallback
        // createView call in onCreateView.
        if (-1 != name.indexOf('.')) return null
        
        for (i in 0 until widgetPackages.size) {
            val view = createView(widgetPackages[i] + name, context, attrs)
            if (view != null) return view
        }
        
        return null
    }

    private fun findConstructor(context: Context, name: String): Constructor<out View>? {
        var constructor: Constructor<out View>? = constructorCache[name]
        if (constructor == null) {
            try {
                val clazz = context.classLoader.loadClass(name).asSubclass(View::class.java)
                constructor = clazz.getConstructor(*constructorSignature)
                constructorCache[name] = constructor
            } catch (e: Throwable) {
                // 类不存在或不是 View 时返回 null
            }
        }
        return constructor
    }

    override fun onCreateView(parent: View?, name: String, context: Context, attrs: AttributeSet): View? {
        val view = createViewWithPrefixes(name, context, attrs) ?: createView(name, context, attrs)
        if (view != null) {
            attributeRepairer.repairView(view, attrs)
        }
        return view
    }

    /**
     * The three-argument form always returns null, so views come only from the Factory2 overload
     * above.
     */
    override fun onCreateView(name: String, context: Context, attrs: AttributeSet): View? = null
}
