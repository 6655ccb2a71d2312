/*
 * Dialog button handler that confirms the pending JavaScript dialog result, so the page's waiting
 * dialog completes as accepted.
 */
package app.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {

	public final JsResult result;

	public ConfirmClickListener(String message, JsResult result) {
		this.result = result;
	}

	@Override public final void onClick(DialogInterface dialog, int which) {
		result.confirm();

	}
}
