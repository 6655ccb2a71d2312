/*
 * Fragment that inflates fragment_my and routes clicks from its four buttons to one handler. Three
 * buttons open WebActivity with a "url" extra, either a bundled asset page or a web page, and the
 * fourth opens SettingsActivity, each with a fade transition. Views are found through a
 * per-fragment id-to-view cache that is created on first use and emptied when the view is
 * destroyed or cleanup runs.
 */
package app.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.ui.BaseFragment;
import app.ui.Ids;

import java.util.HashMap;

import quarovex.hauster.R;
import quarovex.hauster.SettingsActivity;
import quarovex.hauster.WebActivity;

public final class MineFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null when no inflater is passed; attachToRoot is false because the fragment
        // manager adds the view to container itself.
        return inflater != null ? inflater.inflate(R.layout.fragment_my, container, false) : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // findCachedView depends on getView(), which is set only once onCreateView has returned a
        // view, so the lookups below must come after this call.
        super.onViewCreated(view, savedInstanceState);
        ((Button) findCachedView(Ids.my_about)).setOnClickListener(this);
        ((Button) findCachedView(Ids.my_donate)).setOnClickListener(this);
        ((Button) findCachedView(Ids.my_update)).setOnClickListener(this);
        ((Button) findCachedView(Ids.my_setting)).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Each matching case builds its own intent; only the web pages need the "url" extra.
        switch (v.getId()) {
            case R.id.my_about:
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "file:///android_asset/about.html");
                break;
            case R.id.my_donate:
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "https://pay.example/donate");
                break;
            case R.id.my_update:
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "file:///android_asset/update.html");
                break;
            case R.id.my_setting:
                intent = new Intent(getActivity(), SettingsActivity.class);
                break;
        }
        startActivity(intent);
        // Must follow startActivity, because it replaces the transition animation of the activity
        // that was just started.
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing drops references to the destroyed views; a recreated view fills the cache again
        // through findCachedView.
        if (views != null)
            views.clear();
    }

    // Looks a view up once by id and caches it until the cache is cleared
    public View findCachedView(int id) {
        // The cache is created lazily, so onDestroyView and cleanup find it null if no lookup has
        // happened yet.
        if (views == null) {
            views = new HashMap<>();
        }
        View cachedView = views.get(id);
        if (null == cachedView) {
            View root = getView();
            // Before the view exists nothing is cached, so a later call still performs the lookup.
            if (root == null) {
                return null;
            }
            cachedView = root.findViewById(id);
            // A null result is stored too, but the null check above treats it as a miss and
            // searches again on the next call.
            views.put(id, cachedView);
        }
        return cachedView;
    }

    /**
     * Maps view id to view; stays null until the first findCachedView call.
     */
    public HashMap<Integer, View> views;

    @Override
    public void cleanup() {
        if (views != null)
            views.clear();
    }
}
