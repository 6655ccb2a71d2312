/*
 * Base for fragments that must free their own resources: each subclass supplies cleanup, which
 * runs after the fragment's view is destroyed.
 */
package app.ui;

import android.app.Fragment;
import android.widget.Toast;

/**
 * a fragment base.
 * */
public abstract class BaseFragment extends Fragment {

    public final void showToast(Object msg) {
        // A null message shows the text "null" instead of failing on toString.
        Toast.makeText(getActivity(), ((msg == null) ? "null" : msg).toString(), Toast.LENGTH_SHORT).show();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();

        this.cleanup();
    }

    public abstract void cleanup();
}
