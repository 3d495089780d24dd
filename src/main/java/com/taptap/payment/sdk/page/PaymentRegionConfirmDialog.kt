/*
 * Asks the user to confirm a region in a fixed-width dialog whose title is filled in with the
 * region name. The confirm or cancel tap goes to the caller's callback, and the dialog is then
 * dismissed.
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

class PaymentRegionConfirmDialog(
    private val context: Context,
    private val regionName: String?,
    cancelCallback: View.OnClickListener,
    confirmCallback: View.OnClickListener,
) : Dialog(context) {
    init {
        val dialogView =
            LayoutInflater.from(context).inflate(R.layout.dialog_confirm_region, null)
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

        dialogView.findViewById<TextView>(R.id.title).let {
            // A null region name is formatted as an empty string, so the title template still
            // renders without it.
            it.text = String.format(context.getString(R.string.dialog_confirm_region_title), regionName ?: "")
        }

        // The callback runs before dismiss, so it fires while the dialog is still showing.
        dialogView.findViewById<TextView>(R.id.confirm).setOnClickListener {
            confirmCallback.onClick(it)
            dismiss()
        }
        dialogView.findViewById<TextView>(R.id.cancel).setOnClickListener {
            cancelCallback.onClick(it)
            dismiss()
        }

    }

}
