/*
 * Shows one product's detail by inflating its own layout into this frame and filling the app name,
 * rounded app icon, product name and prices. Child views are found lazily after inflation, and the
 * original price is drawn with a strike-through. update fills every field from a product entity,
 * and updatePrice then replaces the two price texts.
 */
package com.taptap.payment.sdk.adapter

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import coil.load
import coil.transform.RoundedCornersTransformation
import com.taptap.payment.sdk.R
import com.taptap.payment.sdk.net.entity.ProductEntity

class PaymentProductDetailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * Each lookup runs on first access, which comes after init has inflated the layout; init
     * itself first touches this view.
     */
    val originPriceView by lazy {
        findViewById<AppCompatTextView>(R.id.origin_price)
    }
    val appNameView by lazy {
        findViewById<AppCompatTextView>(R.id.app_name)
    }
    val iconView by lazy {
        findViewById<ImageView>(R.id.icon)
    }
    val productNameView by lazy {
        findViewById<AppCompatTextView>(R.id.product_name)
    }
    val realPriceView by lazy {
        findViewById<AppCompatTextView>(R.id.real_price)
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.payment_product_detail_item, this, true)

        with(originPriceView.paint) {
            // Assigning flags replaces every paint flag, anti-aliasing included, so the next line
            // turns it back on.
            flags = Paint.STRIKE_THRU_TEXT_FLAG
            isAntiAlias = true
        }
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    fun update(productEntity: ProductEntity) {
        appNameView.text = productEntity.appName
        // Coil loads the icon asynchronously and rounds its corners by 12.
        iconView.load(productEntity.appIcon) {
            transformations(RoundedCornersTransformation(12f))
        }
        productNameView.text = productEntity.name
        realPriceView.text = productEntity.formatPrice
    }

    /**
     * A null argument leaves that TextView empty; price replaces the formatted price set by
     * update.
     */
    fun updatePrice(price: String?, origin: String?) {
        realPriceView.text = price
        originPriceView.text = origin
    }
}
