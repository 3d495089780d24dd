// Stand-ins for the TapTap payment API's parameter classes (payment api, not served): what the game
// passes to launch a purchase, query products and finish an order.
package com.taptap.payment.api

import com.taptap.payment.api.bean.ProductDetails

class BillingFlowParams private constructor(
    val productDetailsParams: ProductDetailsParams?,
    val obfuscatedAccountId: String?
) {
    class ProductDetailsParams private constructor(val productDetails: ProductDetails) {
        class Builder {
            private var productDetails: ProductDetails? = null

            fun setProductDetails(productDetails: ProductDetails) = apply { this.productDetails = productDetails }

            fun build(): ProductDetailsParams =
                ProductDetailsParams(requireNotNull(productDetails) { "productDetails is required" })
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var productDetailsParams: ProductDetailsParams? = null
        private var obfuscatedAccountId: String? = null

        fun setProductDetailsParams(params: ProductDetailsParams) = apply { productDetailsParams = params }

        fun setObfuscatedAccountId(id: String) = apply { obfuscatedAccountId = id }

        fun build() = BillingFlowParams(productDetailsParams, obfuscatedAccountId)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class QueryProductDetailsParams private constructor(val productList: List<Product>) {

    class Product private constructor(val productId: String, val productType: String) {
        class Builder {
            private var productId: String? = null
            private var productType: String = "inapp"

            fun setProductId(productId: String) = apply { this.productId = productId }

            fun setProductType(productType: String) = apply { this.productType = productType }

            fun build() = Product(requireNotNull(productId) { "productId is required" }, productType)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder {
        private var productList: List<Product> = emptyList()

        fun setProductList(productList: List<Product>) = apply { this.productList = productList.toList() }

        fun build() = QueryProductDetailsParams(productList)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class FinishPurchaseParams(
    val id: String?,
    val orderToken: String?,
    val purchaseToken: String?
)
