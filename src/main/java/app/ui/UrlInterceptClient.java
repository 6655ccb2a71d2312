/*
 * Routes link clicks for a WebChromeHandler's activity: external URLs go to
 * WebActivity.handleExternalUrl, and other URLs that recordUrl accepts load in the activity's main
 * WebView, not in the view that raised the event.
 */
package app.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import quarovex.hauster.WebActivity;

public final class UrlInterceptClient extends WebViewClient {
	public final WebChromeHandler owner;

	@Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (view == null) { Intrinsics.checkNotNullParameter(view, "view"); throw null; }
		if (url == null) { Intrinsics.checkNotNullParameter(url, "url"); throw null; }

		if (WebActivity.handleExternalUrl(this.owner.activity, view, url)) {
			return true;
		}
		if (WebActivity.recordUrl(this.owner.activity, url)) {
			Map<String, String> additionalHttpHeaders = new HashMap<>();
			// The activity's current URL is sent as the Referer header, so the target page sees
			// where the navigation came from.
			additionalHttpHeaders.put("Referer", WebActivity.getCurrentUrl(this.owner.activity));
			WebActivity.getWebView(this.owner.activity).loadUrl(url, additionalHttpHeaders);
		}
		return true;
	}

	public UrlInterceptClient(WebChromeHandler owner) {
		this.owner = owner;
	}
}
