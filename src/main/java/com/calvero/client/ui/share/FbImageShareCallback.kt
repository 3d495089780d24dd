/*
 * Reports a 1600 "bitmap is null!" failure to the share callback when the download yields no
 * bitmap.
 */
package com.calvero.client.ui.share

import android.graphics.Bitmap
import com.calvero.client.api.callback.ShareCallBack

class FbImageShareCallback(private val back: ShareCallBack?) : BitmapCallback {
    override fun onBitmap(bitmap: Bitmap?) {
        if (bitmap == null) {
            back?.onShareFail(1600, "bitmap is null!")
            return
        }
    }
}
