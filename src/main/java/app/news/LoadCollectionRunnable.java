package app.news;

import android.support.v4.widget.SwipeRefreshLayout;

import app.ui.Ids;

public final class LoadCollectionRunnable implements Runnable {
    public final CollectionFragment fragment;

    public LoadCollectionRunnable(CollectionFragment collectionFragment) {
        this.fragment = collectionFragment;
    }

    /**
     * Clearing and refilling the list happen on this worker thread. Only the adapter update is
     * posted back to the UI thread.
     */
    @Override public final void run() {
        CollectionFragment.getItems(this.fragment).clear();
        CollectionFragment.loadFiles(this.fragment);
        ((SwipeRefreshLayout) this.fragment.findCachedView(Ids.collection_swiperefreshlayout)).post(new AdapterRefreshRunnable(this));
    }
}
