/*
 * Item decoration that gives every item equal left and right space, converted from dp to pixels
 * once at construction. Two neighbours therefore sit twice that distance apart.
 */
package com.calvero.client.website.user.widget

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.calvero.common.utils.DeviceUtils2

/**
 * Horizontal space around each login-method icon; space is in dp.
 */
class SpacesItemDecoration(space: Int, context: Context) : RecyclerView.ItemDecoration() {

    private val spacePx: Int = DeviceUtils2.dp2px(context, space.toFloat())

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = spacePx
        outRect.right = spacePx
    }
}
