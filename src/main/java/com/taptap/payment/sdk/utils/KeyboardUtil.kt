package com.taptap.payment.sdk.utils

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Soft keyboard helpers for the payment screens. */
object KeyboardUtil {
    /**
     * True when the keyboard covers part of the window: the visible frame is more than a quarter
     * of the screen shorter than the root view.
     */
    @JvmStatic
    fun isSoftShowing(activity: Activity): Boolean {
        val root = activity.window.decorView
        val frame = Rect()
        root.getWindowVisibleDisplayFrame(frame)
        val screenHeight = root.rootView.height
        return screenHeight > 0 && screenHeight - frame.bottom > screenHeight / 4
    }

    @JvmStatic
    fun hideSoftInput(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
