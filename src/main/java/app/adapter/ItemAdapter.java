/*
 * Generic RecyclerView adapter base that keeps a list of items and a click listener. On each bind
 * it gives the row's holder its item and the listener, then lets the subclass fill the row in
 * bindItem.
 */
package app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

public abstract class ItemAdapter<T> extends RecyclerView.Adapter<ItemViewHolder<T>> {
    public interface ItemClickListener<T> {
        void onItemClick(View v, T item, int pos);

        boolean onItemLongClick(View v, T item, int pos);
    }

    public List<T> items=null;
    /**
     * Copied into each holder at bind time, so a listener set later reaches only rows bound after
     * that.
     */
    public ItemClickListener<T> listener;

    public ItemAdapter(List<T> items) {
        this.items = items;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Hands the holder its item and this adapter's listener, then lets the subclass fill the row.
     */
    @Override
    public void onBindViewHolder(ItemViewHolder<T> holder, int position) {
        T item = items.get(position);
        holder.item = item;
        holder.listener = listener;
        bindItem(holder, item, position);
    }

    public abstract void bindItem(ItemViewHolder<T> holder, T item,int position) ;
}
