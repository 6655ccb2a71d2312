package app.news;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import app.ui.Ids;
import kotlin.jvm.internal.Intrinsics;
import quarovex.hauster.widget.VpSwipeRefreshLayout;

public final class PageRefreshRunnable implements Runnable {
    public final MessageLoadThread thread;

    public PageRefreshRunnable(MessageLoadThread messageLoadThread) {
        this.thread = messageLoadThread;
    }

    /**
     * Posted to the UI thread by MessageLoadThread once tab data is merged. Every page with an
     * adapter is notified; pages without one are skipped. Then the spinner stops.
     */
    @Override public final void run() {
        for (PageData pageData : this.thread.fragment.getTabs()) {
            RecyclerView.Adapter adapter = pageData.adapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        SwipeRefreshLayout swipeRefreshLayout1 = (VpSwipeRefreshLayout) this.thread.fragment.findCachedViewById(Ids.message_swiperefreshlayout);
        Intrinsics.checkNotNullExpressionValue(swipeRefreshLayout1, "message_swiperefreshlayout");
        swipeRefreshLayout1.setRefreshing(false);
    }
}
