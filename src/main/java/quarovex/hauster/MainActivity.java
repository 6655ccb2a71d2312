/*
 * Main screen with a bottom tab bar. It adds the home fragment at creation, wires the title share
 * button and the tab buttons, and switches tabs by hiding every fragment in its list and showing
 * one. Static accessors expose its fragment and tab fields to code outside the class. A second
 * back press within two seconds closes it.
 */
package quarovex.hauster;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import app.home.HomeFragment;
import app.news.CollectionFragment;
import app.news.MessageFragment;
import app.ui.BaseActivity;
import app.ui.CopyLinkListener;
import app.ui.Ids;
import app.ui.TabClickListener;
import app.ui.mine.MineFragment;

import java.util.ArrayList;
import java.util.HashMap;

public final class MainActivity extends BaseActivity {

    public enum Tab {
        HOME, MESSAGE, COLLECTION, MY
    }

    /**
     * Time of the last back press that showed the exit toast; zero until then.
     */
    public long lastBackPressTime = 0;

    public Tab currentTab = Tab.HOME;
    /**
     * Fragments that showFragment hides before showing the chosen one; a fragment not in this list
     * stays visible underneath.
     */
    public final ArrayList<Fragment> fragments = new ArrayList<>();
    public HomeFragment homeFragment;
    public MessageFragment messageFragment;
    public CollectionFragment collectionFragment;
    public MineFragment mineFragment;
    public HashMap<Integer, View> viewCache;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setStatusBarStyle(0xff0099ff, false);

        // The local shadows the field, which is assigned once the fragment has been added.
        HomeFragment homeFragment = new HomeFragment();
        fragments.add(homeFragment);
        getFragmentManager().beginTransaction().add(R.id.main_fragmentlayout, homeFragment).commit();
        this.homeFragment = homeFragment;

        ((ImageView) findCachedViewById(Ids.title_imgvr)).setImageResource(R.drawable.title_share);
        ((ImageView) findCachedViewById(Ids.title_imgvr)).setOnClickListener(new CopyLinkListener(this));

        ((ImageButton) findCachedViewById(Ids.main_btn_home)).setOnClickListener(tabClickListener);
        ((ImageButton) findCachedViewById(Ids.main_btn_message)).setOnClickListener(tabClickListener);
        ((ImageButton) findCachedViewById(Ids.main_btn_my)).setOnClickListener(tabClickListener);
    }

    public final View.OnClickListener tabClickListener = new TabClickListener(this);

    /**
     * The chosen fragment is hidden along with the rest and then shown in the same transaction, so
     * it ends up visible.
     */
    public static final void showFragment(MainActivity mainActivity, Fragment fragment) {
        FragmentTransaction transaction = mainActivity.getFragmentManager().beginTransaction();
        for (Fragment f : mainActivity.fragments) {
            transaction.hide(f);
        }
        transaction.show(fragment).commit();
    }

    public static final MessageFragment getMessageFragment(MainActivity mainActivity) {
        return mainActivity.messageFragment;
    }

    public static final void setMessageFragment(MainActivity mainActivity, MessageFragment messageFragment) {
        mainActivity.messageFragment = messageFragment;
    }

    public static final void setCollectionFragment(MainActivity mainActivity, CollectionFragment collectionFragment) {
        mainActivity.collectionFragment = collectionFragment;
    }

    public static final void setMineFragment(MainActivity mainActivity, MineFragment mineFragment) {
        mainActivity.mineFragment = mineFragment;
    }

    public static final void setCurrentTab(MainActivity mainActivity, Tab currentTab) {
        mainActivity.currentTab = currentTab;
    }

    public static final ArrayList<Fragment> getFragments(MainActivity mainActivity) {
        return mainActivity.fragments;
    }

    public static final HomeFragment getHomeFragment(MainActivity mainActivity) {
        return mainActivity.homeFragment;
    }

    public static final CollectionFragment getCollectionFragment(MainActivity mainActivity) {
        return mainActivity.collectionFragment;
    }

    public static final MineFragment getMineFragment(MainActivity mainActivity) {
        return mainActivity.mineFragment;
    }

    public static final Tab getCurrentTab(MainActivity mainActivity) {
        return mainActivity.currentTab;
    }

    /**
     * The cache is created lazily. A missing id stores null, and because null counts as absent,
     * the lookup runs again next time.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onBackPressed() {
        // Example: with lastBackPressTime at zero, the first press always shows the toast. A
        // second press 1500 ms later finishes the activity, while one 2500 ms later shows the
        // toast again and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            showToast("再点一次退出");
            lastBackPressTime = System.currentTimeMillis();
            return;
        }

        finish();
    }

}
