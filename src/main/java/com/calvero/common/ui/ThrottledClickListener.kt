/*
 * Forwards a click to onThrottledClick only if more than debounceInterval milliseconds have passed
 * since the last forwarded click; faster clicks are logged and dropped.
 */
package com.calvero.common.ui

import android.view.View
import com.calvero.common.utils.NtLog

abstract class ThrottledClickListener(
    private var debounceInterval: Long = 2000 // 防抖间隔时间，默认2秒
) : View.OnClickListener {

    private var lastClickTime: Long = 0

    override fun onClick(view: View) {
        if (System.currentTimeMillis() - lastClickTime > debounceInterval) {
            lastClickTime = System.currentTimeMillis()
            onThrottledClick(view)
        } else {
            NtLog.error("Just wait a minute,you click so fast.")
        }
    }

    protected abstract fun onThrottledClick(v: View?)
}
