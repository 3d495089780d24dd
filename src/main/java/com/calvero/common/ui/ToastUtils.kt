/*
 * Shows toasts for an Activity in two ways. The showNormalToast path, short by default, displays a
 * custom TextView. The showToast path, long by default, shows a plain system toast. Both paths log
 * and drop empty messages and null or finishing activities. Both then run on the UI thread and
 * update the application locale before the toast is built. Errors are caught both around the
 * runOnUiThread call and inside the runnable.
 */
package com.calvero.common.ui

import android.app.Activity
import android.graphics.Color
import android.widget.TextView
import android.widget.Toast
import com.calvero.common.utils.LanguageUtil
import com.calvero.common.utils.NtLog
import com.calvero.common.utils.SafeExecutor

object ToastUtils {
    private var currentToast: Toast? = null

    /**
     * setPadding takes pixels: 32 on the left and right, 24 on the top and bottom.
     */
    private fun createTextView(activity: Activity): TextView {
        return TextView(activity).apply {
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.BLACK)
            setPadding(32, 24, 32, 24)
        }
    }

    /**
     * 短时间显示 Toast - ID版本
     * @param activity 上下文
     * @param messageId 消息资源ID
     */
    @JvmStatic
    fun showShortToastById(activity: Activity, messageId: Int) {
        // @JvmStatic lets Java callers call this directly on ToastUtils instead of through
        // INSTANCE.
        showNormalToast(activity, activity.getString(messageId), Toast.LENGTH_SHORT)
    }

    /**
     * 显示 Toast - ID版本
     * @param activity 上下文
     * @param messageId 消息资源ID
     * @param duration 显示时长
     */
    fun showNormalToastById(activity: Activity, messageId: Int, duration: Int) {
        showNormalToast(activity, activity.getString(messageId), duration)
    }

    /**
     * 显示 Toast
     * @param activity 上下文
     * @param message 消息内容
     * @param duration 显示时长
     */
    @JvmOverloads
    fun showNormalToast(activity: Activity?, message: String?, duration: Int = Toast.LENGTH_SHORT) {

        if (message.isNullOrEmpty()) {
            NtLog.error("showNormalToast message is empty")
            return
        }

      if (activity == null || activity.isFinishing) {
          NtLog.error("showNormalToast activity is null or finishing")
          return
      }

    // The outer try covers only the scheduling call. The runnable may run later on the UI thread,
    // so it needs its own try to catch errors thrown while building or showing the toast.
    try {
      activity.runOnUiThread {
          // 使用自定义样式的 TextView 显示
          try {
              LanguageUtil.updateApplicationLocale(activity);
              val toast = Toast.makeText(activity, message, duration)
              val textView = createTextView(activity).apply { text = message }
              toast.view = textView
              toast.show()
          } catch (e: Exception) {
              NtLog.error("showNormalToast error inner ", e)
          }
      }
    } catch (e: Exception) {
      NtLog.error("showNormalToast error", e)
    }
  }


    // 长时间显示 Toast - ID版本
    fun showLongToastById(activity: Activity, messageId: Int) {
        // Uses showToast's default duration, Toast.LENGTH_LONG.
        showToast(activity, activity.getString(messageId))
    }

    // Toast显示 - ID版本
    fun showToastById(activity: Activity, messageId: Int, duration: Int) {
        showToast(activity, activity.getString(messageId), duration)
    }

    /**
     * Toast显示（重载版本）
     * @param activity 上下文
     * @param message 消息内容
     * @param duration 显示时长，默认为长时间
     */
    @JvmOverloads
    fun showToast(activity: Activity?, message: String?, duration: Int = Toast.LENGTH_LONG) {

      if (message.isNullOrEmpty()) {
        NtLog.error("showToast message is empty")
        return
      }

        if (activity == null || activity.isFinishing) {
            NtLog.error("showToast activity is null or finishing")
            return
        }

        // SafeExecutor.runSafely wraps both the scheduling call and the UI-thread work, in the
        // same two levels as the try blocks in showNormalToast.
        SafeExecutor.runSafely(funcName = "showToast") {
            activity.runOnUiThread {
                SafeExecutor.runSafely(funcName = "showToast inner") {
                    LanguageUtil.updateApplicationLocale(activity);
                    Toast.makeText(activity, message, duration).show()
                }
            }
        }
    }


    /**
     * Short toast; the name most callers use.
     */
    @JvmStatic
    fun show(activity: Activity?, message: String?) {
        // Uses the custom-styled path with its default Toast.LENGTH_SHORT.
        showNormalToast(activity, message)
    }

    fun showLongToast(activity: Activity, message: String?) {
        showToast(activity, message,Toast.LENGTH_LONG)
    }

}
