/*
 * Shrinks an activity's first content child while the soft keyboard covers part of the window, and
 * restores it afterwards. attach builds an instance that is kept alive only by the global layout
 * listener it registers. Each layout pass goes through onLayoutChanged, which records the
 * untouched height once and then calls adjustContentHeight. That method compares the visible
 * display frame with the root view height and resizes the child only when the visible height has
 * changed.
 */
package com.calvero.client.ui.web

import android.app.Activity
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.widget.FrameLayout

/**
 * 解决 WebView 被软键盘遮挡的问题
 */
internal class KeyboardLayoutFixer private constructor(activity: Activity) {
    private val contentView: View
    private val contentLayoutParams: FrameLayout.LayoutParams
    private var lastVisibleFrameHeight: Int = 0
    private var fullHeight: Int = 0
    private var activity: Activity? = null

    /**
     * firstLayout guards fullHeight, which holds the child's height from the first layout pass and
     * is restored when the keyboard hides.
     */
    private var firstLayout = true
    private var systemBarOffset: Int = 0

    init {
        val content = activity.findViewById<View>(android.R.id.content) as FrameLayout
        this.contentView = content.getChildAt(0)
        contentView.viewTreeObserver.addOnGlobalLayoutListener { onLayoutChanged(this) }
        this.contentLayoutParams = contentView.layoutParams as FrameLayout.LayoutParams
    }

    private fun getVisibleFrameHeight(): Int {
        val r = Rect()
        contentView.getWindowVisibleDisplayFrame(r)
        return r.bottom - r.top
    }

    private fun adjustContentHeight() {
        val visibleFrameHeight = getVisibleFrameHeight()
        if (visibleFrameHeight != lastVisibleFrameHeight) {
            val rootViewHeight = contentView.rootView.height
            // 根视图高度与可见区域高度之差超过根视图高度的 1/4 时，视为键盘弹出
            val keyboardHeight = rootViewHeight - visibleFrameHeight
            // Example: a root of 2000 px and a visible frame of 1200 px give keyboardHeight 800,
            // which is above 500, so the child is set to 1200 plus systemBarOffset.
            val show = keyboardHeight > rootViewHeight / 4
            if (show) {
                // API 19 及以上需加上系统栏偏移量
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    contentLayoutParams.height = rootViewHeight - keyboardHeight + systemBarOffset
                } else {
                    contentLayoutParams.height = rootViewHeight - keyboardHeight
                }
            } else {
                contentLayoutParams.height = fullHeight
            }
            // lastVisibleFrameHeight is updated after resizing, so the layout pass this
            // requestLayout triggers sees no change and does not resize again.
            contentView.requestLayout()
            lastVisibleFrameHeight = visibleFrameHeight
        }
    }

    companion object {

        fun attach(activity: Activity) {
            KeyboardLayoutFixer(activity)
        }

        private fun onLayoutChanged(keyboardLayoutFixer: KeyboardLayoutFixer) {
            if (keyboardLayoutFixer.firstLayout) {
                keyboardLayoutFixer.fullHeight = keyboardLayoutFixer.contentView.height
                keyboardLayoutFixer.firstLayout = false
            }
            keyboardLayoutFixer.adjustContentHeight()
        }
    }
}
