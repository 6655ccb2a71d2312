/*
 * Hosts a WebView that loads the URL passed in the launching intent, after onCreate has set up the
 * view, its settings and cookies. Downloads, long presses and context menus go to a naming dialog
 * and to listener classes, while enqueueDownload hands files to the system DownloadManager.
 * recordUrl and onBackPressed share urlHistory, lastUrl and currentUrl to track visited pages and
 * drop entries when going back. The settings are lazy and are forced inside onCreate, and
 * onDestroy detaches the WebView before destroying it.
 */
package quarovex.hauster

import android.app.AlertDialog
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.ContextMenu
import android.view.View
import android.webkit.CookieManager
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout

import app.ui.ActivityLongClickListener
import app.ui.BaseActivity
import app.ui.BrowserDownloadClickListener
import app.ui.DownloadClickListener
import app.ui.Ids
import app.ui.ImageDownloadMenuListener
import app.ui.NoopValueCallback
import app.ui.PageAutoFillClient
import app.ui.WebChromeHandler

import unnamed.WebActivityClickListener
import unnamed.WebMenuItemListener

import java.net.URISyntaxException

class WebActivity : BaseActivity(), View.OnLongClickListener {

    /**
     * Only recordUrl adds to this list, and only when the URL differs from lastUrl. onBackPressed
     * removes the newest entry for each step back taken inside the WebView.
     */
    val urlHistory = arrayListOf<String>()

    /**
     * Holds the last non-empty URL passed to recordUrl; the companion's getCurrentUrl exposes it.
     */
    private var currentUrl = ""
    /**
     * Lets recordUrl skip consecutive duplicates. onBackPressed rewinds it to the second-newest
     * history entry, so revisiting the page left behind is recorded again.
     */
    private var lastUrl = ""

    /**
     * Registered on the WebView as "WebJs"; only methods marked with JavascriptInterface can be
     * called by page scripts, so method() is what they reach.
     */
    inner class JsBridge(context: Context) {
        @JavascriptInterface
        fun method() {

        }
    }

    private val downloadHandler: DownloadHandler = DownloadHandler()
    inner class DownloadHandler : DownloadListener {
        override fun onDownloadStart(
            url: String,
            userAgent: String,
            contentDisposition: String,
            mimetype: String,
            contentLength: Long
        ) {

            // The EditText is prefilled with the guessed file name and passed to both the OK and
            // the neutral button listeners, together with the original download parameters, so
            // either button can read a name the user edited. The cancel button has a null listener
            // and only dismisses the dialog.
            val nameEditTxt = EditText(this@WebActivity)
            var name = URLUtil.guessFileName(url, contentDisposition, mimetype)
            nameEditTxt.setText(name)
            val dialogBuilder = AlertDialog.Builder(this@WebActivity)
            dialogBuilder.setTitle("下载文件")
            dialogBuilder.setMessage(url)
            dialogBuilder.setView(nameEditTxt)
            dialogBuilder.setPositiveButton(android.R.string.ok,
                DownloadClickListener(
                    this,
                    url,
                    nameEditTxt,
                    userAgent,
                    contentDisposition,
                    mimetype,
                    contentLength
                )
            )
            dialogBuilder.setNegativeButton(android.R.string.cancel, null)
            dialogBuilder.setNeutralButton(
                "浏览器下载",
                BrowserDownloadClickListener(
                    this,
                    url,
                    nameEditTxt,
                    userAgent,
                    contentDisposition,
                    mimetype,
                    contentLength
                )
            )
            dialogBuilder.create().show()
        }

        // Builds one DownloadManager request and submits it. The transfer then runs in the system
        // service, so it does not depend on this activity staying alive.
        fun enqueueDownload(
            url: String,
            userAgent: String,
            contentDisposition: String,
            mimetype: String,
            contentLength: Long,
            fileName: String?
        ) {

            val request = DownloadManager.Request(Uri.parse(url))
            request.allowScanningByMediaScanner()
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            request.setTitle(fileName)
            request.setDescription(url)
            request.setAllowedOverMetered(true)
            request.setVisibleInDownloadsUi(true)
            request.setAllowedOverRoaming(true)

            // Both Wi-Fi and mobile networks are allowed, which matches the metered and roaming
            // flags set just above.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)

            val dir = fileName ?: URLUtil.guessFileName(
                url,
                contentDisposition,
                mimetype
            )

            request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                dir
            )
            val dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // The returned download id is discarded, so this class does not track the download
            // afterwards.
            dm.enqueue(request)
        }

    }

    private val pageClient = PageAutoFillClient(this)

    /**
     * A shared no-op callback cast to ValueCallback<String>; it is reachable only through
     * getJsCallback.
     */
    private val uploadCallback: ValueCallback<String> = NoopValueCallback.INSTANCE as ValueCallback<String>

    private val chromeClient = WebChromeHandler(this)

    /**
     * findViewById only works once the layout is inflated, so this must not be read before
     * setContentView in onCreate.
     */
    public val webView: WebView by lazy {
        return@lazy findViewById(Ids.web_webv)
    }

    /**
     * The block runs once, on first read, and reading it also initialises webView.
     */
    private val webSettings: WebSettings by lazy {
        val settings = webView.settings

        settings.run {
            setAppCachePath(cacheDir.toString())
            //设置数据库
            setDatabasePath(getDatabasePath("webview").toString())

            allowContentAccess = true
            allowFileAccess = true

            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(true)
            // enable generic features
            javaScriptEnabled = true
            domStorageEnabled = true
            setAppCacheEnabled(true)
            databaseEnabled = true
            mediaPlaybackRequiresUserGesture = false
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(true)
            builtInZoomControls = true
            setDisplayZoomControls(false)
            // Stops the WebView from loading images over the network.
            blockNetworkImage = true
            defaultTextEncodingName = "utf-8"
            setRenderPriority(WebSettings.RenderPriority.HIGH)
            cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            // This assignment replaces the one on the line above, so the cache mode in effect is
            // LOAD_NO_CACHE.
            cacheMode = WebSettings.LOAD_NO_CACHE
            savePassword = true
            saveFormData = true
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            // Because the lazy block runs once per activity, the suffix is appended to the default
            // user agent only once.
            userAgentString = userAgentString + " HaustER/1.0"
        }
        return@lazy settings
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This has to run before any WebView is created, which here means before setContentView
        // inflates one. It lets draw() render the whole document, which captureWebView relies on.
        WebView.enableSlowWholeDocumentDraw()
        setContentView(R.layout.activity_web)

        setStatusBarStyle(resources.getColor(R.color.app_titleBar), false)
        // This is null when the launching intent has no "url" extra.
        val url = intent.getStringExtra("url")

        webView.apply {

            overScrollMode = View.OVER_SCROLL_NEVER
            isScrollbarFadingEnabled = true
            scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
            setHorizontalScrollbarOverlay(true)

            requestFocusFromTouch()
            webViewClient = pageClient

            webChromeClient = chromeClient

            setDownloadListener(downloadHandler)
            addJavascriptInterface(JsBridge(this@WebActivity), "WebJs")

            setOnLongClickListener(this@WebActivity)
            // Inside apply, this refers to the WebView, so its context menu is built by
            // onCreateContextMenu's WebView branch.
            registerForContextMenu(this)

            isDrawingCacheEnabled = false

        }

        // Reading the property forces the lazy settings block here, after the clients are attached
        // and before loadUrl, so the first page load uses these settings.
        webSettings

        CookieManager.getInstance().run {
            setAcceptCookie(true)
            // Third-party cookie acceptance is set per WebView, so it needs the instance.
            setAcceptThirdPartyCookies(webView, true)
        }

        webView.loadUrl(url)

        findViewById<ImageView>(Ids.title_imgv_favourite).run {
            visibility = View.VISIBLE
            this.isClickable = true
            this.setOnClickListener(WebActivityClickListener(0, this@WebActivity))
            // Here this is the ImageView, so its context menu takes the non-WebView branch of
            // onCreateContextMenu.
            registerForContextMenu(this)

        }

        findViewById<ImageView>(Ids.title_imgvr).run {
            setImageResource(R.drawable.title_close)
            setOnClickListener(WebActivityClickListener(1, this@WebActivity))
            setOnLongClickListener(
                ActivityLongClickListener(
                    this@WebActivity
                )
            )

        }
    }

    /**
     * Only image hit types open the download dialog, with an empty content disposition, mimetype
     * image/png and length 0. Every path returns true, so the long click is always consumed.
     */
    override fun onLongClick(v: View): Boolean {

        webView.hitTestResult.run {

            if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                // The !! throws if the hit result has no extra.
                val url = extra!!
                downloadHandler.onDownloadStart(
                    url,
                    webSettings.userAgentString,
                    "",
                    "image/png",
                    0
                )
                return true
            }
        }

        return true
    }


    /**
     * The bitmap matches the view's current size, so a view that has not been laid out (width or
     * height 0) makes createBitmap throw IllegalArgumentException.
     */
    fun captureView(view: View): Bitmap {
        val bitmap =
            Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        view.draw(canvas)
        return bitmap
    }

    fun captureWebView(webView: WebView): Bitmap {
        // UNSPECIFIED specs let the WebView measure to its full content size instead of the screen
        // size. Laying it out at that size lets draw() cover the whole page.
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        webView.measure(widthMeasureSpec, heightMeasureSpec)
        webView.layout(0, 0, webView.measuredWidth, webView.measuredHeight)
        webView.isDrawingCacheEnabled = true
        webView.buildDrawingCache(true)
        val bitmap = Bitmap.createBitmap(
            webView.measuredWidth,
            webView.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        val paint = Paint()
        val iHeight = bitmap.height
        canvas.drawBitmap(bitmap, 0F, iHeight.toFloat(), paint)
        webView.draw(canvas)
        return bitmap
    }

    override fun finish() {
        super.finish()
        // This runs after super.finish() so the fade animations replace the default exit
        // transition.
        this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    /**
     * Going back pops the newest history entry and sets lastUrl to the entry before it. For
     * example, [A, B, C] becomes [A, B] with lastUrl B, and [A] becomes [] with lastUrl "". The
     * early return skips super.onBackPressed(). When the WebView cannot go back, finish() runs and
     * then super.onBackPressed().
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
            if (urlHistory.size > 0) {

                val prevIndex = urlHistory.size - 2
                lastUrl = if (prevIndex >= 0) {
                    urlHistory.get(prevIndex)
                } else ""

                urlHistory.removeAt(urlHistory.size - 1)
            }

            return
        } else {
            finish()
        }
        super.onBackPressed()

    }

    /**
     * URLs starting with http or ftp return false and are left to the WebView. Any other URL is
     * parsed as an intent URI; for example tel:123 becomes a VIEW intent on that URI. It returns
     * true only when an activity was started, and false on a parse error or when no app handles
     * the intent.
     */
    fun handleExternalUrl(
        view: WebView,
        url: String
    ): Boolean {
        if (!url.startsWith("http") && !url.startsWith(
                "https"
            ) && !url.startsWith("ftp")
        ) {
            val intent: Intent
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
            } catch (e: URISyntaxException) {
                return false
            }

            // Clearing component and selector means the intent resolves by its action and data,
            // not by a class named inside the URI.
            intent.component = null
            intent.selector = null
            try {
                startActivity(intent)
                return true
            } catch (e: ActivityNotFoundException) {
            }

        }
        return false
    }

    /**
     * Empty input returns false and changes nothing. With lastUrl "A", passing "A" returns false,
     * while passing "B" appends B, makes it lastUrl and returns true.
     */
    private fun recordUrl(url: String): Boolean {
        if (TextUtils.isEmpty(url))
            return false
        currentUrl = url
        if (lastUrl != currentUrl) {
            lastUrl = currentUrl
            urlHistory.add(lastUrl)
            return true
        }
        return false

    }


    override fun onCreateContextMenu(
        menu: ContextMenu?,
        v: View?,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        super.onCreateContextMenu(menu, v, menuInfo)

        // For the WebView, an item is added only when the press hit an image. Its item id is the
        // view id, and its listener receives the activity and the HitTestResult, which is this
        // inside run. Any other registered view gets three items with id 0, told apart only by the
        // codes 0, 1 and 2 given to WebMenuItemListener.
        if (v is WebView) {
            webView.hitTestResult.run {
                if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    if (menu != null) {
                        val menuItem = menu.add(0, v.id, 0, "保存图片")
                        menuItem?.setOnMenuItemClickListener(
                            ImageDownloadMenuListener(
                                this@WebActivity,
                                this
                            )
                        )
                    }
                }
            }
        } else {
            if (menu != null) {
                menu.add(0, 0, 0, "保存当前截图")
                    .setOnMenuItemClickListener(WebMenuItemListener(0, this))
                menu.add(0, 0, 0, "保存整个网页")
                    .setOnMenuItemClickListener(WebMenuItemListener(1, this))
                menu.add(0, 0, 0, "复制网址")
                    .setOnMenuItemClickListener(WebMenuItemListener(2, this))


            }
        }

    }

    /**
     * Reads the URL from the activity passed in, not necessarily from this instance, and sets it
     * as plain text on the primary clip.
     */
    fun copyUrlToClipboard(activity: WebActivity) {
        val url = activity.webView.url

        val cbMgr =
            activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("Label", url)
        cbMgr.primaryClip = clip
    }

    /**
     * The WebView is removed from its parent and its children are cleared before destroy(), and
     * super.onDestroy() runs last.
     */
    override fun onDestroy() {
        val parent = findView<RelativeLayout>(R.id.web_parent)
        parent.removeView(webView)
        webView.removeAllViews()
        webView.destroy()
        super.onDestroy()

    }

    /**
     * Forwards the pause to the WebView before the activity itself pauses.
     */
    override fun onPause() {
        webView.onPause()
        super.onPause()
    }

    /**
     * Forwards the resume to the WebView before super.onResume().
     */
    override fun onResume() {
        webView.onResume()
        super.onResume()
    }

    /**
     * Static accessors for the Java helpers; each takes the activity, as MainActivity's do.
     */
    companion object {
        @JvmStatic fun getWebView(a: WebActivity) = a.webView
        @JvmStatic fun getWebSettings(a: WebActivity) = a.webSettings
        @JvmStatic fun getJsCallback(a: WebActivity) = a.uploadCallback
        @JvmStatic fun getDownloadHandler(a: WebActivity) = a.downloadHandler
        @JvmStatic fun getCurrentUrl(a: WebActivity) = a.currentUrl
        @JvmStatic fun handleExternalUrl(a: WebActivity, view: WebView, url: String) = a.handleExternalUrl(view, url)
        @JvmStatic fun recordUrl(a: WebActivity, url: String) = a.recordUrl(url)
        @JvmStatic fun captureBitmap(a: WebActivity, webView: WebView) = a.captureWebView(webView)
        /**
         * onLongClick ignores its view argument and always reads the activity's own WebView hit
         * result.
         */
        @JvmStatic fun handleLongClick(a: WebActivity) = a.onLongClick(a.webView)
    }

}
