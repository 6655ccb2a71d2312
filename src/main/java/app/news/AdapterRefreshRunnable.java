package app.news;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import app.ui.Ids;
import kotlin.jvm.internal.Intrinsics;

/**
 * Runs on the UI thread after LoadCollectionRunnable has listed the files. It refills the items
 * from them and notifies the adapter, then hides the spinner.
 */
public final class AdapterRefreshRunnable implements Runnable {
    public final LoadCollectionRunnable loader;

    public AdapterRefreshRunnable(LoadCollectionRunnable loadCollectionRunnable) {
        this.loader = loadCollectionRunnable;
    }

    @Override public final void run() {
        RecyclerView.Adapter adapter = CollectionFragment.getAdapter(this.loader.fragment);
        // The adapter is only assigned in onViewCreated, so a null here fails.
        if (adapter == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        CollectionFragment.getItems(this.loader.fragment).clear();
        CollectionFragment.getItems(this.loader.fragment).addAll(this.loader.loaded);
        adapter.notifyDataSetChanged();
        ((SwipeRefreshLayout) this.loader.fragment.findCachedView(Ids.collection_swiperefreshlayout)).setRefreshing(false);
    }
}
