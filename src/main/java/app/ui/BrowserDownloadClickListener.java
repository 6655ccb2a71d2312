package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import quarovex.hauster.WebActivity;

/**
 * Hands the download URL to a browser instead of the DownloadManager. The input's context is the
 * WebActivity that built the dialog.
 */
public final class BrowserDownloadClickListener implements DialogInterface.OnClickListener {
	public final String url;
	public final EditText input;

	public BrowserDownloadClickListener(WebActivity.DownloadHandler owner, String url, EditText input, String userAgent, String contentDisposition, String mimeType, long contentLength) {
		this.url = url;
		this.input = input;
	}

	@Override public final void onClick(DialogInterface dialogInterface, int i) {
		input.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
