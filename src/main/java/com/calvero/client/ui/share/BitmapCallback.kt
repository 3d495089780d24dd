/*
 * Declares a callback that receives a possibly null Bitmap.
 */
package com.calvero.client.ui.share

import android.graphics.Bitmap

interface BitmapCallback {
    fun onBitmap(bitmap: Bitmap?)
}
