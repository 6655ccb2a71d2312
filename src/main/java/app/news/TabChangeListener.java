/*
 * Mirrors tab selection into the pager, the reverse of PageChangeListener; each tab's tag must be
 * the decimal page index.
 */
package app.news;

import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import app.ui.Ids;
import kotlin.jvm.internal.Intrinsics;

public final class TabChangeListener implements TabHost.OnTabChangeListener {
    public final MessageFragment fragment;

    public TabChangeListener(MessageFragment messageFragment) {
        this.fragment = messageFragment;
    }

    @Override public final void onTabChanged(String str) {
        // Does nothing while the pager view cannot be found.
        if (this.fragment.findCachedViewById(Ids.message_pager) != null) {
            ViewPager viewPager = (ViewPager) this.fragment.findCachedViewById(Ids.message_pager);
            if (viewPager == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            // A tag that is not a decimal integer throws NumberFormatException.
            viewPager.setCurrentItem(Integer.parseInt(str));
        }
    }
}
