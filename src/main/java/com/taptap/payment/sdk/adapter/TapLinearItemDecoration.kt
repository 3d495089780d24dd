/*
 * getItemOffsets reserves height pixels under each row whose adapter position is in 0 until last,
 * and onDraw paints a bar in that gap with the same test, so the space and the paint line up; the
 * default height is 1 dp in pixels, but never less than 1.
 */
package com.taptap.payment.sdk.adapter

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.taptap.payment.sdk.utils.DensityUtils

/**
 * A thin divider of the given colour under every row of a vertical list except the last.
 */
class TapLinearItemDecoration(
    color: Int,
    private val height: Int = DensityUtils.dpToPx(1f).toInt().coerceAtLeast(1)
) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        // With 3 items, last is 2, so positions 0 and 1 get the gap and position 2 gets none; an
        // empty adapter gives -1, which no position matches.
        outRect.set(0, 0, 0, if (position in 0 until last) height else 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val last = (parent.adapter?.itemCount ?: 0) - 1
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position !in 0 until last) continue
            val top = child.bottom.toFloat()
            // The bar starts at the child's bottom edge and spans the list inside its left and
            // right padding.
            c.drawRect(parent.paddingLeft.toFloat(), top, (parent.width - parent.paddingRight).toFloat(), top + height, paint)
        }
    }
}
