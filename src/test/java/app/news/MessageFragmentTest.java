/*
 * Tests the messages tab and the list fetchers against a local news server that serves copied page
 * files and is reached through this JVM's HTTP proxy settings. Setup copies two site files into a
 * temporary folder, starts the server and points the proxy at its port; teardown stops the server,
 * deletes the folder and restores the earlier proxy values. A site is made to appear or vanish by
 * copying or deleting its file between loads. Each check waits for the swipe layout to stop
 * refreshing while idling the main looper, so posted results land.
 */
package app.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import app.ui.Ids;
import newsites.NewsSites;
import quarovex.hauster.MainActivity;
import quarovex.hauster.WebActivity;
import quarovex.hauster.widget.VpSwipeRefreshLayout;

/** The three sites come from the stand-in (stubs/newsites) as this JVM's HTTP proxy; the teaching site starts out missing. */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {
    private Path data;
    private NewsSites sites;
    /**
     * Holds the proxy values in force before the test; stopSites puts them back so later tests see
     * the same setting.
     */
    private String proxyHost, proxyPort;

    @Before
    public void startSites() throws Exception {
        data = Files.createTempDirectory("newsites");
        copySite("haust.txt");
        copySite("xsc.txt");
        sites = NewsSites.start(0, data);
        proxyHost = System.getProperty("http.proxyHost");
        proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Points plain HTTP at the server's port, as reported by port().
        System.setProperty("http.proxyPort", String.valueOf(sites.port()));
    }

    @After
    public void stopSites() {
        sites.stop();
        // Deletes the files first, because File.delete removes a directory only when it is empty.
        for (java.io.File file : data.toFile().listFiles()) file.delete();
        data.toFile().delete();
        restore("http.proxyHost", proxyHost);
        restore("http.proxyPort", proxyPort);
    }

    @Test
    public void messagesTabListsTheSitesNewestFirstAndOpensAnItem() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(Ids.main_btn_message).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MessageFragment fragment = MainActivity.getMessageFragment(activity);
        VpSwipeRefreshLayout refresh = (VpSwipeRefreshLayout) fragment.findCachedViewById(Ids.message_swiperefreshlayout);
        awaitLoad(refresh);
        TabHost tabHost = (TabHost) fragment.findCachedViewById(android.R.id.tabhost);
        ViewPager pager = (ViewPager) fragment.findCachedViewById(Ids.message_pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Tab specs are tagged "0" to "3", and each indicator is a TextView holding the tab
            // title.
            ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(tabHost).getSpecByTag(String.valueOf(i)));
            titles.add(((TextView) spec.getIndicatorAsView()).getText().toString());
        }
        assertEquals(List.of("所有", "官网通知", "工作处", "教务处"), titles);
        // The teaching site answers 404: its tab stays empty, the other two are listed.
        assertEquals(List.of(9, 5, 4, 0), sizes(fragment));

        // Pager and tab host follow each other both ways: a page change moves the tab, and a tab
        // change moves the page.
        pager.setCurrentItem(2);
        assertEquals(2, tabHost.getCurrentTab());
        tabHost.setCurrentTab(3); // what a tap on a tab calls (Robolectric's TabHost has no tab views)
        assertEquals(3, pager.getCurrentItem());

        copySite("jxgl.txt");
        // Uses a real drag instead of a direct listener call, so the swipe gesture itself must
        // start the reload.
        pull(refresh);
        awaitLoad(refresh);
        // 12 is 5 + 4 + 3: the first tab merges the site tabs and gains the teaching site's 3
        // items after the refresh, just as 9 was 5 + 4 before.
        assertEquals(List.of(12, 5, 4, 3), sizes(fragment));
        // The dates are zero-padded yyyy-MM-dd strings, so reverse string order equals newest
        // first, and the merged list must already be in that order.
        List<String> times = times(fragment.getTabs().get(0).adapter.items);
        List<String> newestFirst = new ArrayList<>(times);
        newestFirst.sort(Collections.reverseOrder());
        assertEquals(newestFirst, times);

        tabHost.setCurrentTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 of the merged list is the newest item, which comes from the teaching site; tapping
        // it opens WebActivity with the item's link.
        View row = fragment.getTabs().get(0).recycler.getChildAt(0);
        assertEquals("2024届毕业生学位申请材料提交通知", ((TextView) row.findViewById(Ids.collection_recyclerv_item_label)).getText().toString());
        assertEquals("2024-05-27", ((TextView) row.findViewById(Ids.collection_recyclerv_item_time)).getText().toString());
        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://jxglxt2.haust.edu.cn/_data/read_detail_news.aspx?tid=918", started.getStringExtra("url"));

        // A load changes the tabs' lists only on the UI thread, along with the notify.
        Files.delete(data.resolve("jxgl.txt"));
        MessageLoadThread load = new MessageLoadThread(fragment);
        load.start();
        load.join();
        // After join the thread is done, but its result is still queued for the main looper, so
        // the counts stay the old ones until idle runs.
        assertEquals(List.of(12, 5, 4, 3), sizes(fragment));
        shadowOf(Looper.getMainLooper()).idle();
        // With jxgl.txt gone, the teaching tab is empty again and the merged tab drops its 3
        // items.
        assertEquals(List.of(9, 5, 4, 0), sizes(fragment));

        // A recreated view has the four tabs once.
        activity.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getFragmentManager().beginTransaction().attach(fragment).commitNow();
        awaitLoad((VpSwipeRefreshLayout) fragment.findCachedViewById(Ids.message_swiperefreshlayout));
        assertEquals(List.of(9, 5, 4, 0), sizes(fragment));
    }

    @Test
    public void eachFetcherParsesItsSitesListPage() throws Exception {
        copySite("jxgl.txt");
        // Each fetcher is called directly, without the fragment, and its dates come back newest
        // first.
        List<MessageItemData> haust = new HaustListFetcher().fetch();
        assertEquals(List.of("2024-05-20", "2024-05-06", "2024-04-18", "2024-03-02", "2023-12-25"), times(haust));
        assertEquals(new MessageItemData("关于2024年端午节放假安排的通知", "2024-05-20", "http://www.haust.edu.cn/info/1049/3120.htm"), haust.get(0));
        List<MessageItemData> xsc = new XscListFetcher().fetch();
        assertEquals(List.of("2024-05-13", "2024-05-02", "2024-04-25", "2024-01-09"), times(xsc));
        assertEquals(new MessageItemData("2024年国家助学金评审结果公示", "2024-05-13", "http://xsc.haust.edu.cn/info/1114/2211.htm"), xsc.get(0));
        // Appends a line to the work site's file that the fetcher must skip, so a second fetch
        // gives the same dates.
        Files.writeString(data.resolve("xsc.txt"), "2024-6-1\t2220\t讯\n", StandardOpenOption.APPEND);
        assertEquals(times(xsc), times(new XscListFetcher().fetch())); // "讯2024-6-1" is too short to hold a date
        List<MessageItemData> jxgl = new JxglNewsFetcher().fetch();
        assertEquals(List.of("2024-05-27", "2024-05-09", "2024-02-20"), times(jxgl));
        assertEquals("2024届毕业生学位申请材料提交通知", jxgl.get(0).label); // marked new
        assertEquals(new MessageItemData("期末考试安排（第一批）", "2024-05-09", "http://jxglxt2.haust.edu.cn/_data/read_detail_news.aspx?tid=911"), jxgl.get(1));
    }

    @Test
    public void dateOrderIsNewestFirstByYearMonthAndDay() {
        List<MessageItemData> items = new ArrayList<>();
        // Five dates with a tie and a change of year; the sorted order puts 2024-11-02 first and
        // keeps both 2024-05-21 entries.
        for (String time : new String[] {"2024-05-03", "2023-12-30", "2024-05-21", "2024-11-02", "2024-05-21"}) {
            items.add(new MessageItemData("", time, ""));
        }
        // MessageDateComparator orders by year, then month, then day, newest first, so 2023-12-30
        // ends last even though its month and day are the largest.
        items.sort(MessageDateComparator.INSTANCE);
        assertEquals(List.of("2024-11-02", "2024-05-21", "2024-05-21", "2024-05-03", "2023-12-30"), times(items));
    }

    private void copySite(String file) throws Exception {
        // Paths.get resolves against the working directory, so the tests must run from the folder
        // that holds stubs/newsites.
        Files.copy(Paths.get("stubs/newsites", file), data.resolve(file));
    }

    private static List<String> times(List<MessageItemData> items) {
        List<String> times = new ArrayList<>();
        for (MessageItemData item : items) times.add(item.time);
        return times;
    }

    private static List<Integer> sizes(MessageFragment fragment) {
        List<Integer> sizes = new ArrayList<>();
        for (PageData page : fragment.getTabs()) sizes.add(page.adapter.getItemCount());
        return sizes;
    }

    private static void awaitLoad(VpSwipeRefreshLayout refresh) throws InterruptedException {
        // Polls every 20 ms for up to 30 seconds, idling the main looper each time so the load's
        // posted result can end the refresh; the assert fails if the layout is still refreshing.
        long deadline = System.currentTimeMillis() + 30000;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (refresh.isRefreshing() && System.currentTimeMillis() < deadline);
        assertFalse("still loading", refresh.isRefreshing());
    }

    /** Drags down across the swipe layout far enough to refresh. */
    private static void pull(View refresh) {
        long time = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 20, 0));
        // Moves in 40 pixel steps from y 40 to y 600, a drag of 580 pixels from the down point at
        // y 20.
        for (int y = 40; y <= 600; y += 40) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 600, 0));
        // No frame is drawn here, so the spinner's animation does not end by itself: end it.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(refresh, "mCircleView"), "onAnimationEnd");
    }

    private static void restore(String key, String value) {
        // A property that was unset before is cleared instead of set, since System.setProperty
        // rejects a null value.
        if (value == null) System.clearProperty(key); else System.setProperty(key, value);
    }
}
