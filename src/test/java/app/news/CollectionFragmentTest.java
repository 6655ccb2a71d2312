/*
 * Tests the collection tab, which lists the files in the app's external collection folder by name
 * and modified time. Setup saves two empty files with a fixed time, opens the tab and waits for
 * the rows. The tests then open, refresh, rename and delete through the UI and check the rows by
 * polling, because loads run on another thread and post back to the main looper.
 */
package app.news;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.GregorianCalendar;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.ui.Ids;
import quarovex.hauster.MainActivity;
import quarovex.hauster.WebActivity;

@RunWith(RobolectricTestRunner.class)
public class CollectionFragmentTest {
    /**
     * The leading space separates a row's label from its time in waitForRows, and the value
     * matches the time that save() stamps on each file.
     */
    private static final String TIME = " 2023-05-06 07:08:09";
    private MainActivity activity;
    private File folder;
    private RecyclerView list;

    @Before
    public void openCollectionTab() throws Exception {
        // News loads of the messages tab fail at once: the proxy port is closed.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        folder = activity.getExternalFilesDir("collection");
        save("a.jpg");
        save("b.mht");
        // The first tap shows the messages tab; a second tap on the same button switches to the
        // collection list.
        click(Ids.main_btn_message, Ids.main_btn_message);
        list = activity.findViewById(Ids.collection_recyclerv);
        waitForRows("a.jpg", "b.mht");
    }

    @After
    public void clearProxy() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void listsOpensAndReloadsTheSavedPages() throws Exception {
        row("b.mht").performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Tapping a row opens WebActivity with a file: URL built from the file's absolute path.
        assertEquals("file:" + new File(folder, "b.mht").getAbsolutePath(), web.getStringExtra("url"));

        save("c.png");
        // Reads the refresh listener from SwipeRefreshLayout's private field and calls it
        // directly, the same call a pull would make.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(activity.findViewById(Ids.collection_swiperefreshlayout))).onRefresh();
        waitForRows("a.jpg", "b.mht", "c.png");

        save("d.html");
        // Leaving for home and coming back to the collection list must load the folder again,
        // which picks up d.html.
        click(Ids.main_btn_home, Ids.main_btn_message, Ids.main_btn_message);
        waitForRows("a.jpg", "b.mht", "c.png", "d.html");

        // A load changes the shown list only on the UI thread, where the adapter is told.
        new File(folder, "d.html").delete();
        CollectionFragment fragment = MainActivity.getCollectionFragment(activity);
        Thread load = new Thread(new LoadCollectionRunnable(fragment));
        load.start();
        load.join();
        // The count is still 4 right after the thread ends, because the new list reaches the
        // adapter only when the main looper runs inside waitForRows.
        assertEquals(4, fragment.adapter.getItemCount());
        waitForRows("a.jpg", "b.mht", "c.png");
    }

    @Test
    public void longPressRenamesOrDeletesTheFile() throws Exception {
        row("a.jpg").performLongClick();
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new String[] {"重命名", "删除"}, shadowOf(options).getItems());
        // Item 0 is rename, and its dialog's view is the name field.
        shadowOf(options).clickOnItem(0);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("z.jpg");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForRows("b.mht", "z.jpg");

        row("b.mht").performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitForRows("z.jpg");
        // The folder itself now holds only the renamed file, so the rename and the delete reached
        // the disk and not just the list.
        assertArrayEquals(new String[] {"z.jpg"}, folder.list());
    }

    private void click(int... buttons) {
        for (int button : buttons) {
            activity.findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void save(String name) throws Exception {
        File file = new File(folder, name);
        file.createNewFile();
        // GregorianCalendar months start at 0, so month 4 is May, giving 2023-05-06 07:08:09 in
        // the default time zone, as TIME expects.
        file.setLastModified(new GregorianCalendar(2023, 4, 6, 7, 8, 9).getTimeInMillis());
    }

    private View row(String name) {
        // Looks only at attached child views, so the row must be on screen.
        for (int i = 0; ; i++) {
            if (text(list.getChildAt(i), Ids.collection_recyclerv_item_label).equals(name)) {
                return list.getChildAt(i);
            }
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Lets the loading thread post back; checks each row's name and modified time. */
    private void waitForRows(String... names) throws Exception {
        // For a.jpg and b.mht this is "a.jpg 2023-05-06 07:08:09, b.mht 2023-05-06 07:08:09". The
        // TreeSet sorts the shown rows by text, so names must be passed in sorted order, whatever
        // the list's own order.
        String expected = String.join(TIME + ", ", names) + TIME;
        TreeSet<String> rows = new TreeSet<>();
        // Runs up to 300 rounds of a 10 ms sleep plus a main looper idle, about 3 seconds, and
        // stops early once the rows match; the assert after the loop reports the last rows seen.
        for (int attempt = 0; attempt < 300 && !expected.equals(String.join(", ", rows)); attempt++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            rows.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                rows.add(text(row, Ids.collection_recyclerv_item_label) + " " + text(row, Ids.collection_recyclerv_item_time));
            }
        }
        assertEquals(expected, String.join(", ", rows));
    }
}
