/*
 * Forwards a pull-to-refresh gesture on the collection list to CollectionFragment.refresh, which
 * reloads the files on a new thread.
 */
package app.news;

import android.support.v4.widget.SwipeRefreshLayout;

public final class CollectionRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    public final CollectionFragment fragment;

    public CollectionRefreshListener(CollectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override public final void onRefresh() {
        // The layout already shows its spinner after a swipe, so unlike the other callers this one
        // does not call setRefreshing(true).
        CollectionFragment.refresh(fragment);
    }
}
