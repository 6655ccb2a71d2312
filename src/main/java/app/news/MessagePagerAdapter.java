/*
 * Pager adapter that shows each PageData's RecyclerView as one page. The recycler view itself is
 * the key object, so isViewFromObject is an identity check. The list is held by reference, and a
 * change to its size needs the usual notifyDataSetChanged on the pager adapter.
 */
package app.news;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class MessagePagerAdapter extends android.support.v4.view.PagerAdapter {
    public final ArrayList<PageData> pages;

    public MessagePagerAdapter(ArrayList<PageData> dataList) {
        if (dataList == null) {
            Intrinsics.checkNotNullParameter(dataList, "dataList");
            throw null;
        }
        this.pages = dataList;
    }

    /**
     * Adds the recycler of that page to the pager; the recycler is the page's key.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same recycler is added every time this page is instantiated, so it must have been
        // removed by destroyItem before it can be added again.
        View recycler = this.pages.get(position).recycler;
        container.addView(recycler);
        return recycler;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object obj) {
        if (viewGroup == null) {
            Intrinsics.checkNotNullParameter(viewGroup, "container");
            throw null;
        } else if (obj != null) {
            // The view is found by position in pages, not through obj; obj is only checked for
            // null.
            viewGroup.removeView(this.pages.get(position).recycler);
        } else {
            Intrinsics.checkNotNullParameter(obj, "object");
            throw null;
        }
    }

    @Override
    public int getCount() {
        return this.pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object other) {
        if (view == null) {
            Intrinsics.checkNotNullParameter(view, "view");
            throw null;
        } else if (other != null) {
            // Identity comparison; it matches because instantiateItem returns the very view it
            // added.
            return view == other;
        } else {
            Intrinsics.checkNotNullParameter(other, "object");
            throw null;
        }
    }
}
