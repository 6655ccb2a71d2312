/*
 * Holds the details of one pending download while a dialog asks the user for text, then passes
 * them, with whatever is in the input field, to the download handler's enqueueDownload when the
 * button is pressed.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.EditText;

import quarovex.hauster.WebActivity;

public final class DownloadClickListener implements DialogInterface.OnClickListener {
	public final WebActivity.DownloadHandler owner;
	public final String url;
	public final EditText input;
	public final String userAgent;
	public final String contentDisposition;
	public final String mimeType;
	public final long contentLength;

	public DownloadClickListener(WebActivity.DownloadHandler owner, String url, EditText input, String userAgent, String contentDisposition, String mimeType, long contentLength) {
		this.owner = owner;
		this.url = url;
		this.input = input;
		this.userAgent = userAgent;
		this.contentDisposition = contentDisposition;
		this.mimeType = mimeType;
		this.contentLength = contentLength;
	}

	@Override public final void onClick(DialogInterface dialogInterface, int i) {
		// The field is read at click time, not at construction, so any edit the user made in the
		// dialog is what gets passed.
		this.owner.enqueueDownload(url, userAgent, contentDisposition, mimeType, contentLength, input.getText().toString());
	}
}
