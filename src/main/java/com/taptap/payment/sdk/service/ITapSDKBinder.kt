package com.taptap.payment.sdk.service

import android.os.Binder
import android.os.IBinder
import android.os.IInterface

/**
 * Binder interface of TapSDKService: hands the signed-in TapTap user to the payment process. Only
 * the in-process form is used, so asInterface gives back the local object.
 */
interface ITapSDKBinder : IInterface {
    fun getLoginUser(): TapSDKUser?

    abstract class Stub : Binder(), ITapSDKBinder {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        companion object {
            const val DESCRIPTOR = "com.taptap.payment.sdk.service.ITapSDKBinder"

            @JvmStatic
            fun asInterface(obj: IBinder?): ITapSDKBinder? = obj?.queryLocalInterface(DESCRIPTOR) as? ITapSDKBinder
        }
    }
}
