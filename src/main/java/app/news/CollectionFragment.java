/*
 * Lists the files in the app's external "collection" directory as tappable rows in a RecyclerView
 * with pull-to-refresh. Each load starts a new thread running LoadCollectionRunnable, which fills
 * its own list through loadFiles and then posts AdapterRefreshRunnable to the UI thread. That
 * runnable refills items in place, notifies the adapter and stops the spinner. A tap opens the
 * file in WebActivity; a long press shows the options dialog, whose rename and delete paths end by
 * calling refresh. View lookups go through findCachedView, whose cache is cleared when the view is
 * destroyed.
 */
package app.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import app.adapter.ItemAdapter;
import app.ui.BaseFragment;
import app.ui.Ids;
import kotlin.jvm.internal.Intrinsics;
import quarovex.hauster.R;
import quarovex.hauster.WebActivity;

public final class CollectionFragment extends BaseFragment implements ItemAdapter.ItemClickListener {
    /**
     * Null until onViewCreated builds it; AdapterRefreshRunnable reads it through getAdapter and
     * throws if a load finishes before it exists.
     */
    public CollectionAdapter adapter;

    /**
     * The same list object is handed to the adapter, so it is only ever cleared and refilled,
     * never replaced, and only AdapterRefreshRunnable changes it, on the UI thread.
     */
    public final ArrayList<MessageItemData> items = new ArrayList();
    /**
     * Maps a view id to its found view; created lazily by findCachedView and emptied by cleanup
     * and onDestroyView.
     */
    public HashMap viewCache;

    /**
     * Each call builds a new LoadCollectionRunnable with its own result list, so a load never
     * writes into a list another load is reading.
     */
    public final void loadItems() {
        new Thread(new LoadCollectionRunnable(this)).start();
    }

    @Override
    public void cleanup() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Checks the cache first and falls back to getView().findViewById. With no view yet it returns
     * null and caches nothing. A null found by findViewById is stored, but a null cache hit counts
     * as a miss, so that id is looked up again next time.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view != null) {
            return view;
        }
        View view2 = getView();
        if (view2 == null) {
            return null;
        }
        view = view2.findViewById(id);
        this.viewCache.put(Integer.valueOf(id), view);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // A null inflater yields no view, and findCachedView then returns null for every id.
        return layoutInflater != null ? layoutInflater.inflate(R.layout.fragment_collection, viewGroup, false) : null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptied after the view goes away, so lookups made against a recreated view do not return
        // views from the old layout.
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override public void onHiddenChanged(boolean z) {
        super.onHiddenChanged(z);
        // Only becoming visible (z false) triggers a reload; the spinner is switched on first
        // because AdapterRefreshRunnable is what turns it off.
        if (!z) {
            ((SwipeRefreshLayout) findCachedView(Ids.collection_swiperefreshlayout)).setRefreshing(true);
            loadItems();
        }
    }

    @Override
    public boolean onItemLongClick(View view, Object data, int i) {
        MessageItemData item = (MessageItemData) data;

        if (view == null) {
            Intrinsics.checkNotNullParameter(view, "rootView");
            throw null;
        } else if (item == null) {
            Intrinsics.checkNotNullParameter(item, "data");
            throw null;
        } else {
            // The two options map to indexes 0 and 1, which ItemOptionsListener handles for this
            // item; returning true consumes the long press.
            new AlertDialog.Builder(getActivity()).setItems(new String[]{"重命名", "删除"}, new ItemOptionsListener(this, item)).show();
            return true;
        }
    }

    @Override
    public void onItemClick(View view, Object data, int i) {
        MessageItemData item = (MessageItemData) data;

        if (view == null) {
            Intrinsics.checkNotNullParameter(view, "rootView");
            throw null;
        } else if (item == null) {
            Intrinsics.checkNotNullParameter(item, "data");
            throw null;
        } else {
            Intent intent = new Intent(getActivity(), WebActivity.class);

            // The path comes from getAbsolutePath in loadFiles, so a file at /dir/a.html yields
            // the URL "file:/dir/a.html".
            intent.putExtra("url", "file:" + item.path);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        ((SwipeRefreshLayout) findCachedView(Ids.collection_swiperefreshlayout)).setOnRefreshListener(new CollectionRefreshListener(this));
        Activity activity = getActivity();
        // Built over the same items list that each load refills.
        this.adapter = new CollectionAdapter(activity, items);
        CollectionAdapter collectionAdapter = this.adapter;
        if (collectionAdapter == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            // Routes the adapter's click and long-click callbacks back to onItemClick and
            // onItemLongClick.
            collectionAdapter.listener = this;
            ((RecyclerView) findCachedView(Ids.collection_recyclerv)).setAdapter(this.adapter);
            RecyclerView.ItemAnimator itemAnimator = new android.support.v7.widget.DefaultItemAnimator();
            // Only item additions get a 100 ms animation; other animations keep their
            // DefaultItemAnimator durations.
            itemAnimator.setAddDuration(100L);
            ((RecyclerView) findCachedView(Ids.collection_recyclerv)).setItemAnimator(itemAnimator);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            ((RecyclerView) findCachedView(Ids.collection_recyclerv)).setLayoutManager(layoutManager);
            // The first load starts only after the adapter is attached, so the posted refresh
            // finds a non-null adapter.
            loadItems();
        }
    }

    /**
     * Static accessors let the runnables in this package reach the list and adapter.
     */
    public static final ArrayList getItems(CollectionFragment instance) {
        return instance.items;
    }

    public static final CollectionAdapter getAdapter(CollectionFragment instance) {
        return instance.adapter;
    }

    /**
     * Called on the worker thread. Adds one item per directory entry to itemList, labelled with the
     * file name and the last-modified time as "yyyy-MM-dd HH:mm:ss". If the path is not a
     * directory, the list stays empty. A null directory fails.
     */
    public static final void loadFiles(CollectionFragment instance, ArrayList<MessageItemData> itemList) {
        File file = instance.getActivity().getExternalFilesDir("collection");

        if (file == null) {
            Intrinsics.throwNpe();
            throw null;
        } else if (file.isDirectory()) {
            // Rows keep the order that listFiles returns, which nothing here sorts.
            for (File f : file.listFiles()) {
                String name = f.getName();
                // The formatter and Calendar use the device's default locale and time zone, so the
                // same file can show different times on different devices.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(f.lastModified());
                String time = sdf.format(cal.getTime());
                String absolutePath = f.getAbsolutePath();
                itemList.add(new MessageItemData(name, time, absolutePath));
            }
        }
    }

    /**
     * Only starts the load; each caller switches the spinner on itself, except the swipe gesture,
     * which shows it already.
     */
    public static final void refresh(CollectionFragment instance) {
        instance.loadItems();
    }
}
