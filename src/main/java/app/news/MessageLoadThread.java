/*
 * Background thread for the message pager: it runs the fragment's mergeAllTabs off the UI thread,
 * then posts PageRefreshRunnable through the swipe layout so the adapter updates and spinner reset
 * happen on the UI thread.
 */
package app.news;

import app.ui.Ids;
import kotlin.jvm.internal.Intrinsics;
import quarovex.hauster.widget.VpSwipeRefreshLayout;

public final class MessageLoadThread extends Thread {
    public final MessageFragment fragment;

    public MessageLoadThread(MessageFragment messageFragment) {
        this.fragment = messageFragment;
    }

    @Override
    public void run() {
        this.fragment.mergeAllTabs();

        // The layout is only used for its post; a missing layout throws before anything is posted,
        // leaving the spinner running.
        VpSwipeRefreshLayout swipeRefreshLayout = (VpSwipeRefreshLayout) this.fragment.findCachedViewById(Ids.message_swiperefreshlayout);
        if (swipeRefreshLayout == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        swipeRefreshLayout.post(new PageRefreshRunnable(this));
    }
}
