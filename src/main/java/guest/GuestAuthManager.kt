package guest

import android.app.Activity
import app.login.contract.BaseCallbacks
import com.calvero.client.website.user.presenter.CommonLoginPresenter

/**
 * Guest (device) authorisation outside the login screens, e.g. again after the token ran out in a
 * guest-only setup.
 */
object GuestAuthManager {

    fun grantAuth(activity: Activity) {
        // Embedded like LoginManager's guest-only login: the result goes through LoginManager.
        CommonLoginPresenter<BaseCallbacks.BasePaymentListener, BaseCallbacks.BaseAccountListener>(true)
            .guestLogin(activity)
    }
}
