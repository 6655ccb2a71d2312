/*
 * Forwards a long-press on any view to WebActivity.handleLongClick for the stored activity, and
 * returns true so the press counts as consumed.
 */
package app.ui;

import android.view.View;

import quarovex.hauster.WebActivity;

/**
 * Action to be taken on page long-click.
*/
public final class ActivityLongClickListener implements View.OnLongClickListener {
	public final WebActivity activity;

	public ActivityLongClickListener(WebActivity activity) {
		this.activity = activity;
	}

	@Override public final boolean onLongClick(View v) {
		WebActivity.handleLongClick(activity);
		return true;
	}
}
