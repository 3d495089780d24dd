/*
 * Launches system pickers for web page file uploads, limited to image and video content. The
 * openChooser variants serve callbacks that take a single Uri. Each one stores the callback here
 * and, when the host is exactly PlatWebActivity, on the activity too, then starts a GET_CONTENT
 * chooser under requestCode. onShowFileChooser is the WebChromeClient entry for callbacks taking
 * an array of Uris. It keeps that callback on the PlatWebActivity and starts the WebView-built
 * intent under chooserRequestCode. In every path the picked content comes back through the
 * activity's onActivityResult, not through this class.
 */
package plat.web

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.calvero.client.api.utils.RUtil
import com.calvero.client.ui.web.PlatWebActivity
import com.calvero.common.ui.ToastUtils

open class WebFileChooser(
    @JvmField var activity: Activity,
    @JvmField var requestCode: Int,
    @JvmField var chooserRequestCode: Int
) : WebChromeClient() {
    @JvmField
    var filePathCallback: ValueCallback<Uri>? = null
    fun openChooser(filePathCallback: ValueCallback<Uri>?) {
        // This compares exact classes, so a subclass of PlatWebActivity does not get the callback
        // stored on it.
        if (activity.javaClass == PlatWebActivity::class.java) {
            (activity as PlatWebActivity).fileUploadCallback = filePathCallback
        }
        this.filePathCallback = filePathCallback
        val chooserIntent = Intent(Intent.ACTION_GET_CONTENT)
        chooserIntent.addCategory(Intent.CATEGORY_OPENABLE)
        // A wildcard type combined with EXTRA_MIME_TYPES narrows the picker to image and video
        // content.
        chooserIntent.type = "*/*"
        val mimeTypes = arrayOf("image/*", "video/*")
        chooserIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        val chooser = Intent.createChooser(
            chooserIntent,
            RUtil.getString(activity, "string_file_choose_title")
        )
        activity.startActivityForResult(chooser, requestCode)
    }

    fun openChooserWithType(
        filePathCallback: ValueCallback<Uri>?,
        acceptType: String?
    ) {
        if (activity.javaClass == PlatWebActivity::class.java) {
            val webActivity = activity as PlatWebActivity
            webActivity.fileUploadCallback = filePathCallback
        }
        this.filePathCallback = filePathCallback
        val chooserIntent = Intent(Intent.ACTION_GET_CONTENT)
        chooserIntent.addCategory(Intent.CATEGORY_OPENABLE)
        chooserIntent.type = "*/*"
        val mimeTypes = arrayOf("image/*", "video/*")
        chooserIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        val chooser = Intent.createChooser(
            chooserIntent,
            RUtil.getString(activity, "string_file_choose_title")
        )
        activity.startActivityForResult(chooser, requestCode)
    }

    fun openChooserWithCapture(
        filePathCallback: ValueCallback<Uri>?,
        acceptType: String?,
        capture: String?
    ) {
        if (activity.javaClass == PlatWebActivity::class.java) {
            val webActivity = activity as PlatWebActivity
            webActivity.fileUploadCallback = filePathCallback
        }
        this.filePathCallback = filePathCallback
        val chooserIntent = Intent(Intent.ACTION_GET_CONTENT)
        chooserIntent.addCategory(Intent.CATEGORY_OPENABLE)
        chooserIntent.type = "*/*"
        val mimeTypes = arrayOf("image/*", "video/*")
        chooserIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        val chooser = Intent.createChooser(
            chooserIntent,
            RUtil.getString(activity, "string_file_choose_title")
        )
        activity.startActivityForResult(chooser, requestCode)
    }

    override fun onShowFileChooser(
        mWebView: WebView,
        callback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams
    ): Boolean {
        val webActivity = activity as PlatWebActivity
        // Any earlier pending callback is answered with null, which cancels that request in the
        // WebView before the new callback replaces it.
        if (webActivity.filePathCallback != null) {
            webActivity.filePathCallback!!.onReceiveValue(null)
        }
        webActivity.filePathCallback = null
        webActivity.filePathCallback = callback
        // This starts from the WebView-built intent but then overrides its type with the image and
        // video list, whatever accept types the page asked for.
        val intent2 = fileChooserParams.createIntent()
        intent2.addCategory(Intent.CATEGORY_OPENABLE)
        intent2.type = "*/*"
        intent2.putExtra(
            Intent.EXTRA_MIME_TYPES,
            arrayOf("image/*", "video/*")
        )
        try {
            activity.startActivityForResult(intent2, chooserRequestCode)
            // Returning true tells the WebView that the callback will be answered later.
            return true
        } catch (e: ActivityNotFoundException) {
            // When no app can handle the picker, the stored callback is dropped and false reports
            // that it will not be invoked.
            webActivity.filePathCallback = null
            ToastUtils.showNormalToast(
                activity,
                RUtil.getString(activity, "string_file_upload_nouse_toast")
            )
        }
        return false
    }

}
