/*
 * Row holder that reports clicks and long clicks on its whole row to the listener, passing the
 * item and adapter position set at bind time, and caches child view lookups by resource id.
 */
package app.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class ItemViewHolder<T> extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {
    public T item=null;

    public SparseArray<View> views;
    public ItemAdapter.ItemClickListener<T> listener;
    public ItemViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        views = new SparseArray<>();
    }
    /**
     * A lookup that finds nothing stores null, and the null check then searches again on the next
     * call.
     */
    public View findView(int resId) {
        View view = views.get(resId);
        if (view == null) {
            view = itemView.findViewById(resId);
            views.put(resId, view);
        }
        return view;
    }
    @Override
    public void onClick(View v) {
        if (listener!=null) {
            listener.onItemClick(v,item,getAdapterPosition());
        }

    }

    @Override
    public boolean onLongClick(View v) {
        if (listener!=null) {
            return listener.onItemLongClick(v,item,getAdapterPosition());
        }
        // With no listener the long press is still reported as consumed.
        return true;
    }
}
