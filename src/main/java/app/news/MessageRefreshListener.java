/*
 * Pull-to-refresh handler for the message pager's swipe layout.
 */
package app.news;

import android.support.v4.widget.SwipeRefreshLayout;

public final class MessageRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final MessageFragment fragment;

    public MessageRefreshListener(MessageFragment messageFragment) {
        this.fragment = messageFragment;
    }

    /**
     * Pull-to-refresh on the message pager is handed to MessageFragment.loadData.
     */
    @Override public final void onRefresh() {
        this.fragment.loadData();
    }
}
