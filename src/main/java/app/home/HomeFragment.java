/*
 * Builds the home screen once its view exists. A fixed list of label, address and icon entries
 * becomes grid items whose intents open WebActivity, shown four per row in a RecyclerView with
 * this fragment handling the clicks. The image views get click handlers, one of which switches
 * window brightness through the static helpers below. Views are found through an id-to-view cache
 * that is created on first use and emptied when the view is destroyed, so later lookups search the
 * current view.
 */
package app.home;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import app.ui.BaseFragment;
import app.state.GlobalStore;
import app.adapter.ItemAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import quarovex.hauster.R;
import quarovex.hauster.WebActivity;

/**
 * Home screen: a four-column grid of page shortcuts, an image that toggles full screen brightness,
 * and a second image that starts QuadafenService.
 */
public final class HomeFragment
        extends BaseFragment
        implements ItemAdapter.ItemClickListener {

    /**
     * Rebuilt on each onViewCreated, with this fragment set as its click listener.
     */
    public HomeAdapter adapter;
    /**
     * Grid items built one per moduleList entry, in the same order, and passed to HomeAdapter.
     */
    public final ArrayList<HomeItemData> homeItems = new ArrayList<HomeItemData>();
    /**
     * Label, address and icon entries, refilled on each onViewCreated and then turned into
     * homeItems.
     */
    public final ArrayList<HomeModule> moduleList = new ArrayList<>();

    /**
     * Empties the view cache so later lookups search the view again; it does nothing if no lookup
     * has created the cache yet.
     */
    @Override
    public void cleanup() {

        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching to the container, because the framework adds the returned
        // view itself.
        return inflater != null ? inflater.inflate(R.layout.fragment_home, container, false) : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Call order is grid order. Entries are appended to lists that a recreated view empties
        // first.
        moduleList.clear();
        homeItems.clear();
        addModule("学校简介", "file:///android_asset/college.html", R.drawable.home_item_school, moduleList);
        addModule("图书馆", "file:///android_asset/library.html", R.drawable.home_item_library, moduleList);
        addModule("澡堂", "file:///android_asset/bath.html", R.drawable.home_item_bath, moduleList);
        addModule("打印机", "file:///android_asset/printer.html", R.drawable.home_item_printer, moduleList);
        addModule("智慧校园", "http://my.haust.edu.cn/", R.drawable.home_item_smartschool, moduleList);
        addModule("我的借阅", "http://lib.haust.edu.cn/ucenter/mylibrary/do.jsp?type=index", R.drawable.home_item_libraryweb3, moduleList);
        addModule("上网登陆", "http://10.10.10.111/a70.htm", R.drawable.home_item_wifi2, moduleList);
        addModule("校园支付", "http://pay.haust.edu.cn/MNetWorkUI/slogin.html", R.drawable.home_item_pay, moduleList);
        addModule("学校官网", "https://www.haust.edu.cn/", R.drawable.home_item_school2, moduleList);
        addModule("通知公告", "https://www.haust.edu.cn/list.jsp?urltype=tree.TreeTempUrl&wbtreeid=1049", R.drawable.home_item_notice5, moduleList);
        addModule("工作处公告", "https://xsc.haust.edu.cn/list.jsp?urltype=tree.TreeTempUrl&wbtreeid=1114", R.drawable.home_item_notice3, moduleList);
        addModule("教务动态", "http://jxglxt2.haust.edu.cn/_data/index_newsall.aspx", R.drawable.home_item_notice4, moduleList);
        addModule("教务处1", "http://jxglxt1.haust.edu.cn/", R.drawable.home_item_gzc, moduleList);
        addModule("教务处2", "http://jxglxt2.haust.edu.cn/", R.drawable.home_item_gzc, moduleList);
        addModule("教务处3", "http://jxglxt3.haust.edu.cn/", R.drawable.home_item_gzc, moduleList);
        addModule("教务处", "http://jxglxt1.haust.edu.cn/_data/index_LOGIN.aspx", R.drawable.home_item_gzc, moduleList);

        // When enabled, the barcode image replaces home_imgv's drawable; if the file is missing, a
        // toast is shown and the layout's own image stays.
        if (GlobalStore.getShowCodePicture()) {
            if (new File(GlobalStore.getCodePicturePath()).exists()) {
                Bitmap bt= BitmapFactory.decodeFile(GlobalStore.getCodePicturePath());
                BitmapDrawable bd = new BitmapDrawable(bt);
                ((ImageView)this.findCachedView(R.id.home_imgv)).setImageDrawable(bd);
            } else {
                this.showToast("条形码图片路径错误！");
            }
        }

        ((ImageView) findCachedView(R.id.home_imgv)).setBackgroundColor(GlobalStore.getLightBackground()?0xfff5f5f5:0xff000000);
        ((ImageView) findCachedView(R.id.home_imgv)).setOnClickListener(new BrightnessToggleListener(this));

        // Each entry becomes an intent for WebActivity that carries its address under the "url"
        // extra.
        for (HomeModule m : moduleList) {
            Activity activity = getActivity();
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("url", m.path);
            homeItems.add(new HomeItemData(getResources().getDrawable(m.iconRes), m.label, intent));
        }

        Activity activity = getActivity();
        adapter = new HomeAdapter(activity, homeItems);

        // onItemClick casts the click data to HomeItemData, so the adapter has to pass the item
        // itself as data.
        adapter.listener = this;

        RecyclerView home_recyclerv = (RecyclerView) findCachedView(R.id.home_recyclerv);
        home_recyclerv.setAdapter(adapter);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Items that are added to the grid animate in over 100 ms.
        animator.setAddDuration(100);

        home_recyclerv.setItemAnimator(animator);

        Activity context = getActivity();
        // With four columns, the sixteen entries fill four rows.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);

        home_recyclerv.setLayoutManager(layoutManager);

        ((ImageView)findCachedView(R.id.home_motto)).setOnClickListener(new WifiMacClickListener(this));
    }

    /**
     * Appends to the list it is given, so the call order sets the grid order.
     */
    private final void addModule(String label, String path, int drawable, List<HomeModule> list)
    {
        list.add(new HomeModule(label, path, drawable));
    }

    /**
     * Setting BRIGHTNESS_OVERRIDE_NONE makes the window follow the system brightness again. The
     * fragment must be attached, because getActivity() is dereferenced.
     */
    public static final void resetBrightness(HomeFragment context)
    {
        Activity activity = context.getActivity();
        Window activityWindow = activity.getWindow();
        WindowManager.LayoutParams lp = activityWindow.getAttributes();
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        Activity activity1 = context.getActivity();
        activity1.getWindow().setAttributes(lp);
    }

    /**
     * Reads the global brightness setting, usually 0 to 255. If the setting is missing, the
     * exception is printed and 0 is returned, which BrightnessToggleListener treats as not raised.
     */
    public static final int readSystemBrightness(HomeFragment context)
    {
        Activity activity = context.getActivity();
        ContentResolver resolver = activity.getContentResolver();
        try {
            return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Applies an override to this window only and leaves the system setting unchanged. Example:
     * 255 gives 1.0, full brightness, and 128 gives about 0.502.
     */
    public static final void setBrightness(HomeFragment context, int brightness)
    {
        Activity activity = context.getActivity();
        Window activityWindow = activity.getWindow();
        WindowManager.LayoutParams lp = activityWindow.getAttributes();
        // maps 0..255 to 0..1
        lp.screenBrightness = brightness * 0.003921569F;
        Activity activity1 = context.getActivity();
        Window window = activity1.getWindow();
        // The attributes must be set back on the window for the change to take effect; editing lp
        // alone changes nothing.
        window.setAttributes(lp);
    }

    @Override
    public void onItemClick(View rootView, Object data, int x) {
        HomeItemData item = (HomeItemData)data;
        this.startActivity(item.intent);
        getActivity().overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    @Override
    public boolean onItemLongClick(View rootView, Object data, int x) {
        // Returning false leaves long clicks unconsumed.
        return false;
    }

    /**
     * A static wrapper so the click listeners can show toasts through the fragment's showToast.
     */
    public static final void toast(HomeFragment fragment, Object title) {
        fragment.showToast(title);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the cached views so findCachedView returns nothing from the destroyed hierarchy
        // when the next view is created.
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    /**
     * Returns the view with the given id and caches it by id after the first lookup. With no root
     * view yet it returns null and caches nothing. An id that is absent from the root is stored as
     * null and looked up again on the next call. onViewCreated casts and dereferences the results,
     * so those ids must exist in the layout.
     */
    public View findCachedView(int x) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View v = (View)this.viewCache.get(x);
        if (v == null) {
            View rootView = this.getView();
            if (rootView == null) {
                return null;
            }

            View view = rootView;
            v = view.findViewById(x);
            this.viewCache.put(x, v);
        }

        return v;
    }
        /**
         * Maps view ids to views. findCachedView creates it lazily, and cleanup and onDestroyView
         * clear it.
         */
        public HashMap viewCache;
}
