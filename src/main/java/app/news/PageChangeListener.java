/*
 * Mirrors pager swipes into the TabHost by selecting the tab at the same index as the newly
 * selected page; TabChangeListener does the reverse, so tab indexes and page positions must line
 * up.
 */
package app.news;

import android.R;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import kotlin.jvm.internal.Intrinsics;

public final class PageChangeListener implements ViewPager.OnPageChangeListener {
    public final MessageFragment fragment;

    public PageChangeListener(MessageFragment messageFragment) {
        this.fragment = messageFragment;
    }

    public void onPageScrollStateChanged(int i) {
    }

    public void onPageScrolled(int i, float f, int i2) {
    }

    public void onPageSelected(int i) {
        // Looks up the platform id android.R.id.tabhost, which is why android.R is imported here
        // rather than the app's ids.
        TabHost tabHost = (TabHost) this.fragment.findCachedViewById(R.id.tabhost);
        if (tabHost == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        tabHost.setCurrentTab(i);
    }
}
