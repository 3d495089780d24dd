/*
 * Declares a presenter bound to one MvpView type. It receives the view and an optional Bundle on
 * attach, then mirrors Activity lifecycle, result and focus callbacks, so a host can forward each
 * event to it. The bound V allows a nullable view.
 */
package com.calvero.client.ui.mvp

import android.content.Intent
import android.os.Bundle

interface Presenter<V : MvpView?> {
    /**
     * 关联View
     */
    fun attachView(view: V, parcelable: Bundle?)

    /**
     * Receives the request and result codes of a finished activity; data may be null.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun onStart()

    fun onStop()

    fun onResume()

    fun onPause()

    fun onCreate(savedInstanceState: Bundle?)

    fun onSaveInstanceState(outState: Bundle?)

    /**
     * 取消关联VIEW，释放资源Model
     */
    fun onWindowFocusChanged(hasFocus: Boolean)

    /**
     * Called immediately after onWindowFocusChanged.
     */
    fun onDestroy()
}
