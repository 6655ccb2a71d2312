/*
 * Runs on the UI thread after MessageLoadThread finishes: it tells each tab's adapter that its
 * data changed and then stops the swipe spinner.
 */
package app.news;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import app.ui.Ids;
import quarovex.hauster.widget.VpSwipeRefreshLayout;

public final class PageRefreshRunnable implements Runnable {
    public final MessageLoadThread thread;

    public PageRefreshRunnable(MessageLoadThread messageLoadThread) {
        this.thread = messageLoadThread;
    }

    @Override public final void run() {
        // Iterates whatever list getTabs returns at this moment on the UI thread.
        for (PageData pageData : this.thread.fragment.getTabs()) {
            RecyclerView.Adapter adapter = pageData.adapter;
            // Pages without an adapter are skipped rather than failing the whole refresh.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        ((VpSwipeRefreshLayout) this.thread.fragment.findCachedViewById(Ids.message_swiperefreshlayout)).setRefreshing(false);
    }
}
