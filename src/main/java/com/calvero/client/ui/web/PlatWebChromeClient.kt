/*
 * Lets pages in a WebView pick an image or a video through a system chooser started from the given
 * activity. The three openFileChooser overloads store a single-Uri callback in fileCallback, and
 * also in fileUploadCallback when the activity is a PlatWebActivity, then start a chooser under
 * requestCode. onShowFileChooser stores a multi-Uri callback in the activity's filePathCallback
 * and starts under fileChooserRequestCode, so the two kinds of result arrive with different
 * request codes.
 */
package com.calvero.client.ui.web

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.calvero.client.api.utils.RUtil
import com.calvero.common.ui.ToastUtils

open class PlatWebChromeClient(private var activity: Activity, private var requestCode: Int, private var fileChooserRequestCode: Int) : WebChromeClient() {
    private var fileCallback: ValueCallback<Uri>? = null

    // 打开文件选择器
    fun openFileChooser(callback: ValueCallback<Uri>?) {
        // The exact-class comparison means a subclass of PlatWebActivity does not get
        // fileUploadCallback set; only this client's fileCallback is.
        if (activity.javaClass == PlatWebActivity::class.java) {
            (activity as PlatWebActivity).fileUploadCallback = callback
        }
        this.fileCallback = callback
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "*/*" // this will make all file types visible
        i.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))//限制上传【图片】和【视频】类型
        activity.startActivityForResult(Intent.createChooser(i, RUtil.getString(activity, "string_file_choose_title")), requestCode)
    }

    fun openFileChooser(callback: ValueCallback<Uri>?, acceptType: String?) {
        if (activity.javaClass == PlatWebActivity::class.java) {
            (activity as PlatWebActivity?)?.fileUploadCallback = callback
        }
        this.fileCallback = callback
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "*/*" // this will make all file types visible
        i.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))//限制上传【图片】和【视频】类型
        activity.startActivityForResult(Intent.createChooser(i, RUtil.getString(activity, "string_file_choose_title")), requestCode)
    }

    override fun openFileChooser(callback: ValueCallback<Uri>?, acceptType: String?, capture: String?) {
        if (activity.javaClass == PlatWebActivity::class.java) {
            (activity as PlatWebActivity?)?.fileUploadCallback = callback
        }
        this.fileCallback = callback
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "*/*" // this will make all file types visible
        i.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))//限制上传【图片】和【视频】类型
        activity.startActivityForResult(Intent.createChooser(i, RUtil.getString(activity, "string_file_choose_title")), requestCode)
    }

    /**
     * Requires the activity to be a PlatWebActivity, since it is cast here without a class check.
     */
    override fun onShowFileChooser(mWebView: WebView, callback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams): Boolean {
        // 先结束上一次未完成的选择回调
        (activity as PlatWebActivity).filePathCallback?.onReceiveValue(null)
        (activity as PlatWebActivity).filePathCallback = null
        (activity as PlatWebActivity).filePathCallback = callback
        // The intent built from fileChooserParams is reused, but its type and MIME extras are
        // overwritten, so the page's own accept types do not limit the chooser.
        val intent: Intent = fileChooserParams.createIntent()
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*" // this will make all file types visible
        intent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))//限制上传【图片】和【视频】类型
        try {
            activity.startActivityForResult(intent, fileChooserRequestCode)
        } catch (e: ActivityNotFoundException) {
            (activity as PlatWebActivity).filePathCallback = null
            ToastUtils.showNormalToast(activity, RUtil.getString(activity, "string_file_upload_nouse_toast"))
            return false
        }
        // Returning true commits to filePathCallback later receiving the chosen files or null.
        return true
    }
}
