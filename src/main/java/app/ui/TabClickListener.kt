/*
 * Handles clicks on MainActivity's three bottom buttons. All three icons are first reset to gray,
 * then the clicked button turns blue and its fragment is shown. Fragments other than home are
 * created on first use, added to MainActivity's fragment list and to the shared container, and
 * stored with the current tab through MainActivity's static accessors. The message button toggles:
 * clicking it while the message tab is current shows the collection fragment, and clicking it from
 * any other tab shows messages.
 */
package app.ui

import android.view.View
import android.widget.ImageButton
import app.ui.mine.MineFragment
import app.news.CollectionFragment
import app.news.MessageFragment
import quarovex.hauster.MainActivity
import quarovex.hauster.R

class TabClickListener(private val activity: MainActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        (activity.findCachedViewById(Ids.main_btn_home) as ImageButton).setImageResource(R.drawable.tab_servece_gray)
        (activity.findCachedViewById(Ids.main_btn_message) as ImageButton).setImageResource(R.drawable.tab_message_gray)
        (activity.findCachedViewById(Ids.main_btn_my) as ImageButton).setImageResource(R.drawable.tab_my_gray)

        val clicked = v as ImageButton
        // Views use identity for ==, so a click from a view other than these three buttons matches
        // no branch and leaves all icons gray.
        if (clicked == activity.findCachedViewById(Ids.main_btn_home) as ImageButton) {
            MainActivity.setCurrentTab(activity, MainActivity.Tab.HOME)
            clicked.setImageResource(R.drawable.tab_servece_blue)
            MainActivity.showFragment(activity, MainActivity.getHomeFragment(activity))

        } else if (clicked == activity.findCachedViewById(Ids.main_btn_message) as ImageButton) {
            // Tab.COLLECTION is shown with this same button. A later click on it fails this check,
            // falls to the else branch, and returns to messages.
            if (MainActivity.getCurrentTab(activity) == MainActivity.Tab.MESSAGE) {
                var fragment = MainActivity.getCollectionFragment(activity)
                if (fragment == null) {
                    fragment = CollectionFragment()
                    MainActivity.getFragments(activity).add(fragment)
                    activity.fragmentManager
                            .beginTransaction()
                            .add(R.id.main_fragmentlayout, fragment)
                            .commit()
                }
                // The fragment is stored back even if it already existed, and the value read back
                // from MainActivity is the one shown.
                MainActivity.setCollectionFragment(activity, fragment)
                val fragment2 = MainActivity.getCollectionFragment(activity)
                MainActivity.showFragment(activity, fragment2)
                MainActivity.setCurrentTab(activity, MainActivity.Tab.COLLECTION)
                clicked.setImageResource(R.drawable.tab_school_bbs_blue)
            } else {
                var fragment = MainActivity.getMessageFragment(activity)
                if (fragment == null) {
                    fragment = MessageFragment()
                    MainActivity.getFragments(activity).add(fragment)
                    activity.fragmentManager
                            .beginTransaction()
                            .add(R.id.main_fragmentlayout, fragment)
                            .commit()
                }
                // Same pattern as the collection branch: store the fragment, read it back, then
                // show it and set the tab.
                MainActivity.setMessageFragment(activity, fragment)

                val fragment2 = MainActivity.getMessageFragment(activity)
                MainActivity.showFragment(activity, fragment2)
                MainActivity.setCurrentTab(activity, MainActivity.Tab.MESSAGE)
                clicked.setImageResource(R.drawable.tab_message_blue)
            }
        } else if (clicked == activity.findCachedViewById(Ids.main_btn_my) as ImageButton) {
            var fragment = MainActivity.getMineFragment(activity)
            if (fragment == null) {
                fragment = MineFragment()
                MainActivity.getFragments(activity).add(fragment)
                activity.fragmentManager
                        .beginTransaction()
                        .add(R.id.main_fragmentlayout, fragment)
                        .commit()
            }
            MainActivity.setMineFragment(activity, fragment)
            val fragment2 = MainActivity.getMineFragment(activity)
            MainActivity.showFragment(activity, fragment2)
            MainActivity.setCurrentTab(activity, MainActivity.Tab.MY)
            clicked.setImageResource(R.drawable.tab_my_blue)
        }
    }
}
