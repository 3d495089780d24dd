// Stand-in for the TapTap payment SDK's AIDL interface IPayCallback (payment ipc, not served): the
// payment screen reports the outcome to the caller through this binder. Only the in-process form is
// needed (PaymentActivity runs in the game's process), so asInterface gives back the local object.
package com.taptap.payment.ipc

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import com.taptap.payment.api.bean.Purchase
import com.taptap.payment.api.bean.TapPaymentResult

interface IPayCallback : IInterface {
    fun onFinish(purchase: Purchase?, extra: String?)

    fun onCancel(extra: String?)

    fun onError(result: TapPaymentResult, msg: String?)

    abstract class Stub : Binder(), IPayCallback {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        companion object {
            const val DESCRIPTOR = "com.taptap.payment.ipc.IPayCallback"

            @JvmStatic
            fun asInterface(obj: IBinder?): IPayCallback? = obj?.queryLocalInterface(DESCRIPTOR) as? IPayCallback
        }
    }
}
