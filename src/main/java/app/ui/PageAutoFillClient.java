/*
 * Drives the web view's page lifecycle: while a page loads it blocks network images, shows the
 * progress bar and disables the favourite button, and when loading finishes it reverses those
 * steps and, for known login pages, runs a script that fills in saved credentials. Each login page
 * is matched by its URL and reads its on/off switch, user name, password and auto-login flag from
 * its own store. Link clicks go through WebActivity: handleExternalUrl may take them, and other
 * URLs load in the same view only when recordUrl accepts them.
 */
package app.ui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.state.ConfigStore;
import app.state.NetStore;
import app.state.SessionStore;
import app.state.UserStore;
import kotlin.jvm.internal.Intrinsics;
import quarovex.hauster.WebActivity;

/**
 * The page auto-fill action.
*/
public final class PageAutoFillClient extends WebViewClient {
	public final WebActivity activity;

	/** Escapes a value for use inside a single-quoted JavaScript string. */
	private static String escapeJs(Object value) {
		// Backslashes are escaped first so the backslashes added for quotes and line breaks are
		// not doubled; for example the value a'b\ becomes a\'b\\ inside the quotes, and a null
		// value becomes the text null.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
			.replace("\n", "\\n").replace("\r", "\\r");
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// A null view or url throws at once, before any script or view state is touched.
		if (view == null) { Intrinsics.checkNotNullParameter(view, "view"); throw null; }
		if (url == null) { Intrinsics.checkNotNullParameter(url, "url"); throw null; }

		super.onPageFinished(view, url);

		// Stays null when no rule matches or the matching store has auto-fill off, in which case
		// no script runs.
		String javascriptStatement = null;
		// The branches are tested in order and only the first match builds a script; each needs
		// both its store's auto-fill switch and a URL match.
		if (UserStore.INSTANCE.getAutoFill() && url.startsWith("http://lib.haust.edu.cn/ucenter/login")) {
			javascriptStatement = ""
				+ "var a=document.getElementById(\"J_Username\");"
				+ "$('#username_temp').focus();"
				+ "a.value='" + escapeJs(UserStore.INSTANCE.getUsername()) + "';"
				+ "var p=document.getElementById(\"J_Password\");"
				+ "$('#password_temp').focus();"
				+ "p.value='" + escapeJs(UserStore.INSTANCE.getPassword()) + "';"
				+ (UserStore.INSTANCE.getAutoLogin() ? "$('input.inputactive').click();" : "")
			;
		} else if (NetStore.INSTANCE.getAutoFill() && url.startsWith("http://my.haust.edu.cn/cas/login")) {
			// Values are set through val on each field; with auto-login on, the submit button is
			// clicked as well.
			javascriptStatement = ""
				+ "$('#username').val('" + escapeJs(NetStore.INSTANCE.getUsername()) + "');"
				+ "$('#password').val('" + escapeJs(NetStore.INSTANCE.getPassword()) + "');"
				+ (NetStore.INSTANCE.getAutoLogin() ? "$('#submit1').click();" : "")
			;
		} else if (ConfigStore.INSTANCE.getAutoFill() && url.startsWith("http://jxglxt") && url.endsWith("_data/index_LOGIN.aspx")) {
			// Here the fields are given to $ as bare ids and assigned through .value, and no
			// submit step is added, only focus on the password field.
			javascriptStatement = ""
				+ "$('txt_sdsdfdsfryuiighgdf').value='" + escapeJs(ConfigStore.INSTANCE.getUsername()) + "';"
				+ "$('txt_dsfdgtjhjuixssdsdf').value='" + escapeJs(ConfigStore.INSTANCE.getPassword()) + "';"
				+ "$('txt_dsfdgtjhjuixssdsdf').focus();"
			;
		} else if (SessionStore.INSTANCE.getAutoFill() && url.startsWith("http://10.10.10.111/a70.htm")) {
			javascriptStatement = ""
				+ "$('input[name=\"DDDDD\"]').val('" + escapeJs(SessionStore.INSTANCE.getUsername()) + "');"
				+ "$('input[name=\"upass\"]').val('" + escapeJs(SessionStore.INSTANCE.getPassword()) + "');"
				+ "$('input[name=\"upass\"]').focus();"
				+ (SessionStore.INSTANCE.getAutoLogin() ? "$('input[type=\"submit\"]').click();" : "")
			;
		} else if (SessionStore.INSTANCE.getAutoFill() && url.startsWith("http://pay.haust.edu.cn/MNetWorkUI/slogin.html")) {
			// This page also uses the SessionStore switch but only calls caslogin(); no saved
			// credentials are inserted.
			javascriptStatement = "caslogin();";
		}
		if (javascriptStatement != null) {
			WebActivity.getWebView(this.activity).evaluateJavascript(javascriptStatement, WebActivity.getJsCallback(this.activity));
		}
		// These resets run on every finished page, even when no script was injected, undoing the
		// image block and progress state set in onPageStarted.
		WebActivity.getWebSettings(this.activity).setBlockNetworkImage(false);
		ProgressBar web_progressbar = (ProgressBar) this.activity.findView(Ids.web_progressbar);
		web_progressbar.setVisibility(View.GONE);
		ImageView title_imgv_favourite = (ImageView) this.activity.findView(Ids.title_imgv_favourite);
		title_imgv_favourite.setClickable(true);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (view == null) { Intrinsics.checkNotNullParameter(view, "view"); throw null; }
		if (url == null) { Intrinsics.checkNotNullParameter(url, "url"); throw null; }

		super.onPageStarted(view, url, favicon);
		// Network images stay blocked until onPageFinished lifts the block, so page text loads
		// first.
		WebActivity.getWebSettings(this.activity).setBlockNetworkImage(true);
		ProgressBar web_progressbar = (ProgressBar) this.activity.findView(Ids.web_progressbar);
		web_progressbar.setVisibility(View.VISIBLE);
		ImageView title_imgv_favourite = (ImageView) this.activity.findView(Ids.title_imgv_favourite);
		// The favourite button cannot be pressed until the page has finished loading.
		title_imgv_favourite.setClickable(false);
	}

	@TargetApi(Build.VERSION_CODES.N)
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		if (view == null) { Intrinsics.checkNotNullParameter(view, "view"); throw null; }
		if (request == null) { Intrinsics.checkNotNullParameter(request, "request"); throw null; }

		// On API N and later the request's URL is used; on older versions the request's toString
		// is used instead.
		String url = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? request.getUrl().toString() : request.toString();
		// handleExternalUrl is asked first; if it takes the URL, the WebView is told the load is
		// handled.
		if (WebActivity.handleExternalUrl(this.activity, view, url)) {
			return true;
		}
		// Otherwise the URL loads in this view only when recordUrl returns true; returning true in
		// every case keeps the WebView from loading the URL on its own.
		if (WebActivity.recordUrl(this.activity, url)) {
			view.loadUrl(url);
		}
		return true;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (view == null) { Intrinsics.checkNotNullParameter(view, "view"); throw null; }
		if (url == null) { Intrinsics.checkNotNullParameter(url, "url"); throw null; }

		if (WebActivity.handleExternalUrl(this.activity, view, url)) {
			return true;
		}
		if (WebActivity.recordUrl(this.activity, url)) {
			view.loadUrl(url);
		}
		return true;
	}

	public PageAutoFillClient(WebActivity activity) {
		this.activity = activity;
	}
}
