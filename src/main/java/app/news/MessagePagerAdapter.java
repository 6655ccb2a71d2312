package app.news;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import d.a.a.a_2;

/**
 * Pager over one RecyclerView per page. The list is held by reference, so the page count follows
 * later changes to it.
 */
public final class MessagePagerAdapter extends a.b.a.d.l {
    public final ArrayList<PageData> pages;

    public MessagePagerAdapter(ArrayList<PageData> dataList) {
        if (dataList == null) {
            a_2.a("dataList");
            throw null;
        }
        this.pages = dataList;
    }

    /**
     * Removes the recycler stored at that position, not the passed object, which only has to be
     * non-null.
     */
    @Override
    public void a(ViewGroup viewGroup, int position, Object obj) {
        if (viewGroup == null) {
            a_2.a("container");
            throw null;
        } else if (obj != null) {
            viewGroup.removeView(this.pages.get(position).recycler);
        } else {
            a_2.a("object");
            throw null;
        }
    }

    @Override
    public int a() {
        return this.pages.size();
    }

    /**
     * A page matches its view only by identity, with no equals.
     */
    @Override
    public boolean a(View view, Object other) {
        if (view == null) {
            a_2.a("view");
            throw null;
        } else if (other != null) {
            return view == other;
        } else {
            a_2.a("object");
            throw null;
        }
    }
}
