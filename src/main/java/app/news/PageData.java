/*
 * Everything one message-pager tab needs: its title, the ItemSource that fetches its items, the
 * RecyclerView shown as its page, and the adapter to notify after a load. Only the title is
 * required to be non-null. equals, hashCode and toString cover all four fields.
 */
package app.news;

import android.support.v7.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public final class PageData {
    /**
     * May be null; PageRefreshRunnable skips pages without an adapter.
     */
    public CollectionAdapter adapter;
    public ItemSource source;
    /**
     * Doubles as the page view and as the pager key in MessagePagerAdapter.
     */
    public RecyclerView recycler;
    public String title;

    public PageData(String title, ItemSource source, RecyclerView recycler, CollectionAdapter adapter) {
        if (title == null) {
            Intrinsics.checkNotNullParameter(title, "title");
            throw null;
        }
        this.title = title;
        this.source = source;
        this.recycler = recycler;
        this.adapter = adapter;
    }

    public final RecyclerView getRecycler() {
        return this.recycler;
    }

    /**
     * All four fields must match. Source, recycler and adapter are compared through Intrinsics.areEqual, as
     * title is.
     */
    @Override
    public boolean equals(Object other) {
        // A page always equals itself, even before any fields are compared.
        if (this == other) {
            return true;
        }
        if (!(other instanceof PageData)) {
            return false;
        }
        PageData pageData = (PageData) other;
        return Intrinsics.areEqual(this.title, pageData.title) && Intrinsics.areEqual(this.source, pageData.source)
                && Intrinsics.areEqual(this.recycler, pageData.recycler) && Intrinsics.areEqual(this.adapter, pageData.adapter);
    }

    @Override
    public int hashCode() {
        String str = this.title;
        // Hashes title, source, recycler and adapter in that order with a 31 multiplier, using 0
        // for nulls. Title "a" (97) with the other three null gives 97*31*31*31 = 2889727.
        int i = (str != null ? str.hashCode() : 0) * 31;
        ItemSource itemSource = this.source;
        // Source, recycler and adapter use their own hashCode, which for views and adapters is
        // usually identity-based, so two pages match only when they share those objects.
        int i1 = (i + (itemSource != null ? itemSource.hashCode() : 0)) * 31;
        RecyclerView recyclerView = this.recycler;
        int i2 = (i1 + (recyclerView != null ? recyclerView.hashCode() : 0)) * 31;
        CollectionAdapter collectionAdapter = this.adapter;
        return i2 + (collectionAdapter != null ? collectionAdapter.hashCode() : 0);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("PageData(title=");
        builder.append(this.title);
        builder.append(", source=");
        builder.append(this.source);
        builder.append(", recycler=");
        builder.append(this.recycler);
        builder.append(", adapter=");
        builder.append(this.adapter);
        builder.append(")");
        return builder.toString();
    }
}
