/*
 * Base MVP Activity that creates a presenter from createPresenter during onCreate and attaches
 * itself as the presenter's view. It forwards each lifecycle callback and each activity result to
 * the presenter after the framework call. It implements MvpView's loading, toast and error hooks
 * with shared utilities, so a subclass supplies only the presenter and its screen logic. On
 * destroy the presenter is detached from the view before its own onDestroy runs.
 */
package com.calvero.client.ui.mvp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import com.calvero.client.ui.utils.LoadingUtils
import com.calvero.common.utils.NtsLogger
import com.calvero.common.ui.ToastUtils

abstract class AbstractMvpActivity<P : BasePresenter<MvpView, *>> : AbstractActivity(), MvpView {

    /**
     * 当前Activity
     */
    private var hostActivity: Activity? = null

    /**
     * presenter
     */
    lateinit var presenter: P


    override fun showLoading() {
        LoadingUtils.showLoading(this)
    }

    override fun hideLoading() {
        LoadingUtils.dismiss(this)
    }

    override fun showToast(msg: String?) {
        // hostActivity is null until onCreate, so a toast requested earlier passes null to
        // ToastUtils.
        ToastUtils.showNormalToast(hostActivity, msg)
    }

    override fun onRequestError(data: Any?, errorMsg: String?) {
        // Errors only close the loading indicator. The data and message are ignored here and left
        // to subclasses that override this method.
        hideLoading()
    }

    /**
     * 返回一个presenter的实例，用于绑定View
     *
     * @return presenter
     */
    protected abstract fun createPresenter(): P

    /**
     * 将Presenter 绑定到 View
     *
     * @param activity 实例
     */
    fun bindPresenter(activity: Activity) {
        // Replaces the presenter made in onCreate and attaches the given activity with no saved
        // state. The cast throws ClassCastException if the activity is not an MvpView.
        presenter = createPresenter()
        presenter.attachView(activity as MvpView, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    protected fun getIntentString(key: String?): String {
        // Returns "" both when the intent has no extras and when the key is absent, so callers
        // cannot tell the two cases apart.
        val tString = if (intent.extras != null) intent.extras!!.getString(key) else null
        return tString ?: ""
    }

    /**
     * 获取宿主Context
     *
     * @return context
     */
    protected val hostContext: Context?
        get() = hostActivity


    override fun onCreate(savedInstanceState: Bundle?) {
        // The presenter is created and hostActivity set before super.onCreate. Any exception in
        // these steps, including one from super.onCreate, is logged and swallowed, and attachView
        // runs only if every earlier step succeeded.
        try {
            presenter = createPresenter()
            hostActivity = this
            super.onCreate(savedInstanceState)
            presenter.attachView(this, savedInstanceState)
        } catch (e: Exception) {
            NtsLogger.errorWithTag("TAG", "presenter can't be null.")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // In BasePresenter this call detaches the view and clears the model, so
        // presenter.onDestroy below sees no attached view.
        presenter.onWindowFocusChanged(false)
        presenter.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        presenter.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    /**
     * 显示或者隐藏密码
     *
     * @param edPwd 密码输入框
     * @param isHide 是否隐藏密码
     */
    protected fun togglePasswordVisibility(edPwd: EditText, isHide: Boolean) {
        if (isHide) {
            edPwd.transformationMethod = PasswordTransformationMethod.getInstance()
        } else {
            edPwd.transformationMethod = HideReturnsTransformationMethod.getInstance()
        }

        // 把光标设置在文本的最后
        edPwd.setSelection(edPwd.text.toString().trim().length)

    }
}
