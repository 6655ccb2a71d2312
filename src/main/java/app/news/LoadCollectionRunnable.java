package app.news;

import android.support.v4.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import app.ui.Ids;

public final class LoadCollectionRunnable implements Runnable {
    public final CollectionFragment fragment;
    public final ArrayList<MessageItemData> loaded = new ArrayList<>();

    public LoadCollectionRunnable(CollectionFragment collectionFragment) {
        this.fragment = collectionFragment;
    }

    /**
     * The files are listed into loaded on this worker thread. The adapter's list is refilled from
     * it on the UI thread, along with the adapter update.
     */
    @Override public final void run() {
        CollectionFragment.loadFiles(this.fragment, this.loaded);
        ((SwipeRefreshLayout) this.fragment.findCachedView(Ids.collection_swiperefreshlayout)).post(new AdapterRefreshRunnable(this));
    }
}
