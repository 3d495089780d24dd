/*
 * Shows a short full-screen welcome-back banner with the user name from the intent and an icon for
 * the login type, pinned to the top centre of the screen. Each time the screen resumes, a
 * coroutine on the main thread waits 1.5 seconds and then closes it with a scale animation. The
 * coroutine's job is cancelled when the activity is destroyed.
 */
package com.calvero.client.website.user.view

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.calvero.client.api.utils.RUtil
import com.calvero.client.ui.mvp.AbstractActivity
import com.calvero.client.website.user.LoginManager
import com.calvero.client.website.utils.UiUtil
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WelcomeActivity : AbstractActivity() {

    companion object {
        var usernameExtraKey = "ntUsername"
        const val MSG_FINISH = 1
        const val DELAY_MILLIS = 1500L
    }

    private val mJob = Job()
    private val mScope = CoroutineScope(Dispatchers.Main + mJob)
    private var mUsername: String = ""
    private lateinit var mUserInfoTextView: TextView
    private lateinit var mLoginTypeImageView: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // requestWindowFeature must be called before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(RUtil.getLayoutId(this, "nt_welcome_activity_layout"))
        mLoginTypeImageView = findViewById(RUtil.getViewId(this, "nt_welcome_login_type_logo"))
        mUserInfoTextView = findViewById(RUtil.getViewId(this, "nt_welcome_user_info_tv"))
        showUserInfo()
    }

    private fun showUserInfo() {
        val bundle = intent.extras
        if (bundle != null) {
            // A missing bundle or key leaves the name blank in the formatted text.
            mUsername = bundle.getString(usernameExtraKey) ?: ""
        }

        mUserInfoTextView.text = String.format(
            RUtil.getString(this, "nt_welcome_back_userinfo"),
            mUsername
        )

        val userInfo = LoginManager.userInfo
        if(userInfo != null) {
            UiUtil.setLoginTypeIcon(this, userInfo.loginType, mLoginTypeImageView)
        } else {
            // When LoginManager has no user info, a fixed login-type code picks the icon.
            UiUtil.setLoginTypeIcon(this, 2, mLoginTypeImageView)
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(
            RUtil.getAnimId(this, "scale_in"),
            RUtil.getAnimId(this, "scale_out")
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val win = window
        val view = win.decorView
        val lp = view.layoutParams as WindowManager.LayoutParams
        lp.gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
        // Changing the gravity on the decor view's params has no effect until they are handed back
        // to the window manager.
        windowManager.updateViewLayout(view, lp) //更新控件的显示
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the delayed finish if it has not fired yet.
        mJob.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Nothing cancels this on pause, so every resume adds a new countdown.
        mScope.launch {
            delay(DELAY_MILLIS)
            finish()
        }
    }

    /**
     * Finishes the activity on MSG_FINISH and ignores other message codes; the weak reference lets
     * a destroyed activity be collected while messages are still queued.
     */
    class FinishHandler(activity: Activity): Handler() {
        private val activityRef = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            when(msg.what) {
                MSG_FINISH -> {
                    val activity = activityRef.get()
                    activity?.finish()
                }
            }
        }
    }
}
