package com.calvero.client.ui.share

import android.graphics.Bitmap

/**
 * bitmap is null when the download produced no image.
 */
interface BitmapCallback {
    fun onBitmap(bitmap: Bitmap?)
}
