/*
 * Closes the dialog when the sheet reports state 5 and resets the behavior to collapsed, so the
 * sheet does not stay in that state for the next show; all other states and all slide events are
 * ignored.
 */
package com.calvero.client.ui.share

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * BottomSheet State Change Listener
 */
class BottomSheetStateListener(private val dialog: BottomSheetDialog, private val behavior: BottomSheetBehavior<View>) : BottomSheetBehavior.BottomSheetCallback() {
    override fun onStateChanged(view: View, i: Int) {
        when (i) {
            5 -> {
                dialog.dismiss()
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }

            else -> {}
        }
    }

    override fun onSlide(view: View, v: Float) {}
}
