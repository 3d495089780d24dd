/*
 * Shows a fixed-width confirm/cancel dialog built from dialog_confirm_payment and passes each
 * button tap to the caller's listener before the dialog closes.
 */
package com.taptap.payment.sdk.page

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.taptap.payment.sdk.R
import com.taptap.payment.sdk.utils.DensityUtils

class ConfirmPaymentDialog(
    private val context: Context,
    private val confirmClickListener: View.OnClickListener,
    private val cancelClickListener: View.OnClickListener
) : Dialog(context) {

    init {
        // The view is inflated with a null parent, so the root's own layout params are dropped and
        // the window size set below decides the width.
        val dialogView =
            LayoutInflater.from(context).inflate(R.layout.dialog_confirm_payment, null)
        setContentView(dialogView)

        // 设置 dialog 窗口宽度，高度自适应内容
        window?.setLayout(DensityUtils.dpToPx(300), ViewGroup.LayoutParams.WRAP_CONTENT)
        // 设置 dialog 窗口背景
        window?.setBackgroundDrawable(
            ContextCompat.getDrawable(
                window!!.context,
                R.drawable.dialog_confirm_region_bg
            )
        )
        // 点击 dialog 外部不取消
        setCanceledOnTouchOutside(false)

        // Each button runs its listener first and then dismisses, so the listener runs while the
        // dialog is still showing, and neither listener can keep it open.
        dialogView.findViewById<TextView>(R.id.confirm).setOnClickListener {
            confirmClickListener.onClick(it)
            dismiss()
        }
        dialogView.findViewById<TextView>(R.id.cancel).setOnClickListener {
            cancelClickListener.onClick(it)
            dismiss()
        }
    }
}
