/*
 * A user credential record that can be decoded from JSON and passed across a binder as a
 * Parcelable. writeToParcel writes the twelve strings in constructor order, and Creator reads them
 * back in that same order. The two must be changed together, because a reorder in only one of them
 * silently swaps field values rather than failing.
 */
package com.taptap.payment.sdk.service

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
data class TapSDKUser(@SerialName("access_token")  val accessToken: String,
                      @SerialName("mac_key") val key: String,
                      @SerialName("mac_algorithm") val algorithm: String,
                      @SerialName("unionid") val unionId: String,
                      @SerialName("email_verified") val emailVerified: String,
                      @SerialName("openid") val openId: String,
                      @SerialName("kid") val kid: String,
                      @SerialName("scope") val scope: String,
                      @SerialName("name") val name: String,
                      @SerialName("avatar") val avatar: String,
                      @SerialName("email") val email: String,
                      @SerialName("token_type") val type: String
) : Parcelable {
    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which is where Android's Parcelable lookup
         * expects to find it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<TapSDKUser> = Creator()
    }

    class Creator : Parcelable.Creator<TapSDKUser> {
        override fun createFromParcel(parcel: Parcel): TapSDKUser {
            return TapSDKUser(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<TapSDKUser?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Zero declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(accessToken)
        parcel.writeString(key)
        parcel.writeString(algorithm)
        parcel.writeString(unionId)
        parcel.writeString(emailVerified)
        parcel.writeString(openId)
        parcel.writeString(kid)
        parcel.writeString(scope)
        parcel.writeString(name)
        parcel.writeString(avatar)
        parcel.writeString(email)
        parcel.writeString(type)
    }
}
