/*
 * Supplies browser-chrome behavior for WebActivity's WebView. A page asking for a new window gets
 * a fresh WebView that uses UrlInterceptClient. Geolocation and JavaScript confirm requests become
 * AlertDialogs, and load progress drives the activity's progress bar. Page titles are ignored.
 */
package app.ui

import android.app.AlertDialog
import android.os.Message
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import quarovex.hauster.WebActivity

internal class WebChromeHandler(@JvmField val activity: WebActivity) : WebChromeClient() {

    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        val newView =  WebView(view.context)
        newView.webViewClient = UrlInterceptClient(this)
        // The new WebView goes back only through the WebViewTransport. Sending resultMsg makes
        // WebView load the new window into it, where UrlInterceptClient sees its URLs.
        val transport = resultMsg.obj as WebView.WebViewTransport
        transport.webView = newView
        resultMsg.sendToTarget()
        return true
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(origin + " 请求获取您的位置")
        // The third argument, false, means the choice is not retained, so the origin is asked
        // again on its next request.
        builder.setPositiveButton(android.R.string.ok) { _, _ -> callback.invoke(origin, true, false) }
        builder.setNegativeButton(android.R.string.cancel) { _, _ -> callback.invoke(origin, false, false) }
        // Dismissing the dialog without a button counts as a denial.
        builder.setOnCancelListener { callback.invoke(origin, false, false) }
        builder.create().show()
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        // The progress bar is looked up on each update. newProgress runs from 0 to 100.
        val progressbar = activity.findView<ProgressBar>(Ids.web_progressbar)
        progressbar.progress = newProgress
    }

    override fun onReceivedTitle(view: WebView, title: String) {}

    /**
     * Returning true means the app shows the dialog itself, and result is left to the button
     * listeners to resolve. Dismissing the dialog with back or an outside touch cancels it.
     */
    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(message)
        builder.setPositiveButton(android.R.string.ok, ConfirmClickListener(message, result))
        builder.setNegativeButton(android.R.string.cancel, CancelClickListener(message, result))
        builder.setOnCancelListener { result.cancel() }
        builder.create().show()
        return true
    }
}
