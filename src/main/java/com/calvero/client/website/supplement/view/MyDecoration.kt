/*
 * Item decoration that reserves dividerHeight pixels below every item and paints a filled
 * rectangle of that height into the gap. The rectangle spans the list's width minus its padding
 * and the margin on each side. The chained setters only change fields, which take effect at the
 * next layout or draw.
 */
package com.calvero.client.website.supplement.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a divider line under every row of a vertical list, inset by the margin on both sides.
 * The setters return this so they can be chained.
 */
class MyDecoration : RecyclerView.ItemDecoration() {

    private var dividerHeight = 1
    private var margin = 0
    private val paint = Paint().apply { color = Color.LTGRAY }

    fun setDividerHeight(height: Int): MyDecoration {
        dividerHeight = height
        return this
    }

    fun setColor(color: Int): MyDecoration {
        paint.color = color
        return this
    }

    fun setMargin(margin: Int): MyDecoration {
        this.margin = margin
        return this
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Only the bottom offset is set, so the space follows every item, the last one included.
        outRect.set(0, 0, 0, dividerHeight)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft + margin
        val right = parent.width - parent.paddingRight - margin
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The rectangle starts below the child's bottom margin, so it lands in the offset
            // reserved above. Because it is drawn in onDraw, it sits beneath the item views.
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), (top + dividerHeight).toFloat(), paint)
        }
    }
}
