/*
 * Resolves colors and drawables by resource name through RUtil and ContextCompat, and paints a
 * TextView's text with a vertical gradient.
 */
package com.calvero.client.ui.utils

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.calvero.client.api.utils.RUtil
import kotlin.jvm.JvmStatic

object ThemeResources {
    @JvmStatic
    fun getColor(context: Context, resId: String?): Int {
        // The name is resolved to an id first, then ContextCompat reads the color for that id.
        return ContextCompat.getColor(context, RUtil.getColorId(context, resId))
    }

    @JvmStatic
    fun applyGradient(textView: TextView?, colors: IntArray) {
        if (textView == null) return
        // The gradient runs top to bottom, from y 0 to the text size in pixels (for example 48 for
        // 16sp at density 3). CLAMP extends the edge colors past that range, and null positions
        // spread the colors evenly.
        val width = textView.textSize
        val textShader: Shader = LinearGradient(
            0f,
            0f,
            0f,
            width,
            colors,
            null,
            Shader.TileMode.CLAMP
        )
        textView.paint.shader = textShader
    }

    fun getDrawable(context: Context, resID: String?): Drawable? {
        return ContextCompat.getDrawable(context, RUtil.getDrawableId(context, resID))
    }
}
