package app.news;

import app.ui.Ids;
import d.a.a.a_2;
import quarovex.hauster.widget.VpSwipeRefreshLayout;

public final class MessageLoadThread extends Thread {
    public final MessageFragment fragment;

    public MessageLoadThread(MessageFragment messageFragment) {
        this.fragment = messageFragment;
    }

    /**
     * Merging runs on this thread. Adapter notification and stopping the spinner are posted back
     * through the swipe layout.
     */
    @Override
    public void run() {
        MessageFragment.mergeTabsOf(this.fragment);

        VpSwipeRefreshLayout swipeRefreshLayout1 = (VpSwipeRefreshLayout) this.fragment.findView(Ids.message_swiperefreshlayout);
        if (swipeRefreshLayout1 == null) {
            a_2.a();
            throw null;
        }
        swipeRefreshLayout1.post(new PageRefreshRunnable(this));
    }
}
