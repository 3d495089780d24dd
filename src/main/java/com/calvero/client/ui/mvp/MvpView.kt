/*
 * Declares the view callbacks a presenter can call: loading indicator, toast text and request
 * errors.
 */
package com.calvero.client.ui.mvp

interface MvpView {
    fun showLoading()

    fun hideLoading()

    fun showToast(text: String?)

    fun onRequestError(code: Any?, message: String?)
}
