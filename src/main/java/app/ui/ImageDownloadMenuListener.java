/*
 * Menu action for a long-pressed image: when the WebView hit test found an image or an image
 * inside a link, it starts a download of that URL through the activity's download handler, sending
 * the WebView's user agent.
 */
package app.ui;

import android.view.MenuItem;
import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;
import quarovex.hauster.WebActivity;

/**
 * Action to be taken on image download (for long-click).
*/
public final class ImageDownloadMenuListener implements MenuItem.OnMenuItemClickListener {
	public final WebActivity activity;
	public final WebView.HitTestResult hitTestResult;

	public ImageDownloadMenuListener(WebActivity activity, WebView.HitTestResult hitTestResult) {
		this.activity = activity;
		this.hitTestResult = hitTestResult;
	}

	@Override public final boolean onMenuItemClick(MenuItem item) {
		if (this.hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
			this.hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

			String imgUrl = this.hitTestResult.getExtra();
			WebActivity.DownloadHandler downloadHandler = WebActivity.getDownloadHandler(this.activity);
			// A hit result with no URL throws a NullPointerException instead of starting a
			// download.
			if (imgUrl == null) { Intrinsics.throwNpe(); throw null; }
			String userAgent = WebActivity.getWebSettings(this.activity).getUserAgentString();
			// No content disposition or length is known here, so an empty string and 0 are passed
			// and the type is fixed as image/png.
			downloadHandler.onDownloadStart(imgUrl, userAgent, "", "image/png", 0);
		}
		// Returns true for every hit type, so the click counts as handled even when nothing is
		// downloaded.
		return true;
	}
}
