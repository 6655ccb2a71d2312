/*
 * Shows news messages in tabs, where each tab owns a RecyclerView and a CollectionAdapter that a
 * ViewPager pages through. onViewCreated builds the tab list, with one sourceless tab first and
 * three tabs backed by shared fetcher instances, then calls loadData to start MessageLoadThread.
 * mergeAllTabs fetches each sourced tab on the calling thread and posts list replacements to the
 * main thread. It also fills the sourceless tab with every fetched item, latest date first. Views
 * are found through a per-fragment cache that onDestroyView clears, and an item click opens the
 * message's path in WebActivity.
 */
package app.news

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TabHost
import android.widget.TextView
import app.adapter.ItemAdapter
import app.ui.BaseFragment
import app.ui.Ids
import quarovex.hauster.R
import quarovex.hauster.WebActivity
import quarovex.hauster.widget.VpSwipeRefreshLayout
import java.util.Collections

class MessageFragment : BaseFragment(),ItemAdapter.ItemClickListener<MessageItemData>{

    var inflater:LayoutInflater? = null
    /**
     * Maps view ids to views found under getView(). An entry holding null counts as not cached and
     * is looked up again.
     */
    var viewCache: HashMap<Int, View?>? = null
    /**
     * The list index of each entry matches its TabHost tag and its pager page.
     */
    val tabs  = ArrayList<PageData>()

    override fun onItemLongClick(rootView: View, data: MessageItemData, position: Int): Boolean {
        return false
    }

    // The tab without a source shows the date-sorted messages of all other tabs.
    fun mergeAllTabs(){
        val allMessageData = ArrayList<MessageItemData>()
        var allTab: PageData? = null
        for(t in tabs) {
            val source = t.source
            if (source == null) {
                allTab = t
                continue
            }
            // Each sourced tab's items are replaced by its own fresh list, which also feeds the
            // merged list. The adapters' lists change on the UI thread, ahead of the notify that
            // MessageLoadThread posts.
            val listData = source.fetch()
            allMessageData.addAll(listData)

            val data = t.adapter
            if (data != null) {
                // Each Handler is new, but all post to the main looper's single queue, so these
                // replacements run before the merged-list post below.
                Handler(Looper.getMainLooper()).post {
                    data.items.clear()
                    data.items.addAll(listData)
                }
            }
        }
        if (allTab != null) {
            // The items reference is taken here, off the main thread. If the tab has no adapter,
            // both posted calls do nothing.
            val items = allTab.adapter?.items
            try {
                // Sorts in place, latest date first. A NumberFormatException from a bad time
                // string is printed, and the list is still posted in whatever order the sort left
                // it.
                Collections.sort(allMessageData, MessageDateComparator)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }

            Handler(Looper.getMainLooper()).post {
                items?.clear()
                items?.addAll(allMessageData)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cleanup()
    }
    override fun cleanup(){
        viewCache?.clear()
    }

    // Looks up a view of the fragment's layout by id, caching the result.
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            // If the fragment has no view yet, or no longer has one, this returns null without
            // caching, so a later call tries again.
            val root = getView() ?: return null
            view = root.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun onCreateView(inflater: LayoutInflater?,container: ViewGroup?,savedInstanceState: Bundle?): View? {
        // Kept for inflating the tab indicators in onViewCreated, which dereferences it with !!.
        this.inflater = inflater
        val view = inflater?.inflate(R.layout.fragment_message, container, false)
        return view
    }



    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (findCachedViewById(Ids.message_swiperefreshlayout) as VpSwipeRefreshLayout).setOnRefreshListener(MessageRefreshListener(this))


        val tabhost = (findCachedViewById(android.R.id.tabhost) as TabHost?)!!
        // setup() must run before addTab when the TabHost is found by id rather than hosted by a
        // TabActivity.
        tabhost.setup()
        tabhost.setOnTabChangedListener(TabChangeListener(this))

        // This tab has no source, and mergeAllTabs fills it from the others. The list order fixes
        // each tab's index and its pager page. A recreated view starts over from no tabs.
        tabs.clear()
        tabs.add(PageData("所有",null,null,null))
        var source:ItemSource?
        if (HaustListFetcher.source == null) {
            HaustListFetcher.source = HaustListFetcher()
        }
        source = HaustListFetcher.source
        tabs.add(PageData("官网通知",source,null,null))
        if (XscListFetcher.source == null) {
            XscListFetcher.source = XscListFetcher()
        }
        source = XscListFetcher.source
        tabs.add(PageData("工作处",source,null,null))
        if (JxglNewsFetcher.source == null) {
            JxglNewsFetcher.source = JxglNewsFetcher()
        }
        source = JxglNewsFetcher.source
        tabs.add(PageData("教务处", source, null, null))

        var index = 0
        for (t in tabs) {
            var name: String
            // Built in code for each tab. MessagePagerAdapter later reads it through t.recycler.
            val rv = RecyclerView(activity)
            val animator = DefaultItemAnimator()
            animator.addDuration = 100
            rv.itemAnimator = animator
            rv.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            val listData = ArrayList<MessageItemData>()
            val adapter = CollectionAdapter(activity,listData)
            adapter.listener = this
            rv.adapter = adapter
            t.recycler = rv
            t.adapter = adapter
            name = t.title
            val v = inflater!!.inflate(R.layout.fragment_message_tabwidget, null)
            (v.findViewById(R.id.message_tabwidget_textv) as TextView).text = name
            // The tag is the list index as text, for example "0" for the sourceless first tab.
            val tabspec = tabhost.newTabSpec(index.toString()+"")
                    .setIndicator(v)
                    .setContent(R.id.message_pager)

            tabhost.addTab(tabspec)
            index++
        }
        // The first addTab already made tab 0 current, and setting an unchanged index does
        // nothing. Passing through tab 1 makes the switch back to 0 take effect and reach
        // TabChangeListener again.
        tabhost.currentTab = 1
        tabhost.currentTab = 0

        val pager = (findCachedViewById(Ids.message_pager) as ViewPager?)!!
        // This must come after the loop, because the pager adapter reads the recycler field that
        // the loop sets on each tab.
        pager.adapter = MessagePagerAdapter(tabs)
        pager.addOnPageChangeListener(PageChangeListener(
            this))
        val refresh = findCachedViewById(Ids.message_swiperefreshlayout) as VpSwipeRefreshLayout
        // Turns on the refresh indicator before the first load starts.
        refresh.isRefreshing = true
        loadData()
    }




    override fun onItemClick(rootView: View, data: MessageItemData, position: Int) {
        val context = activity
        val listData = data
        val intent = Intent(context,WebActivity::class.java)
        // The WebActivity reads the page address from the "url" extra.
        intent.putExtra("url", listData.path)
        context.startActivity(intent)
        context.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    fun loadData(){
        // Each call starts a new MessageLoadThread that holds this fragment.
        val thread = MessageLoadThread(this)
        thread.start()
    }
}
