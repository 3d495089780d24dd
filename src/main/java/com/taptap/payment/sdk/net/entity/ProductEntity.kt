/*
 * Product summary row for checkout that can also be passed in a Parcel; writeToParcel and
 * createFromParcel must keep the same field order.
 */
package com.taptap.payment.sdk.net.entity

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

/**
 * Keeps the class and its CREATOR from being removed or renamed by code shrinking.
 */
@Keep
class ProductEntity(
    val name: String?,
    var appName:String?,
    val appIcon: String?,
    var formatPrice: String?,
    var originPrice: String?,
    var quantity: Int = 1
) : PaymentItem(),
    Parcelable {

    /**
     * The order here is name, appName, appIcon, formatPrice, originPrice, quantity, and
     * createFromParcel reads it back in that order.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(appName)
        parcel.writeString(appIcon)
        parcel.writeString(formatPrice)
        parcel.writeString(originPrice)
        parcel.writeInt(quantity)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable looks up a static field named CREATOR, so the companion keeps this name.
     */
    companion object CREATOR : Parcelable.Creator<ProductEntity> {
        override fun createFromParcel(parcel: Parcel): ProductEntity {
            return ProductEntity(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<ProductEntity?> {
            return arrayOfNulls(size)
        }
    }
}
