/*
 * Dialog button handler that cancels the pending JavaScript dialog result; the message argument is
 * accepted but not stored.
 */
package app.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class CancelClickListener implements DialogInterface.OnClickListener {

	public final JsResult result;

	public CancelClickListener(String message, JsResult result) {
		this.result = result;
	}

	@Override public final void onClick(DialogInterface dialog, int which) {
		result.cancel();
	}
}
