/*
 * Drives WebActivity under Robolectric, where ShadowWebView records loads instead of fetching
 * them. The tests therefore call the WebViewClient, WebChromeClient, download listener and
 * long-click listener that the activity installed, then check the views, started intents, dialogs,
 * toasts and files that result. JUnit builds a new test instance per method, so every test gets a
 * fresh activity opened on HOME. latestDialog() drains the main looper before reading the newest
 * AlertDialog, because the activity's dialogs appear only after queued work runs.
 */
package quarovex.hauster;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewProvider;
import android.widget.EditText;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import app.ui.Ids;

/** The in-app browser. A WebView loads nothing here: the tests play its part. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private static final String HOME = "http://www.haust.edu.cn/";
    /**
     * The "url" extra makes the activity load HOME during setup, which the first test checks
     * through getLastLoadedUrl().
     */
    private final WebActivity activity = Robolectric.buildActivity(WebActivity.class,
            new Intent().putExtra("url", HOME)).setup().get();
    private final WebView webView = activity.findViewById(Ids.web_webv);
    private final ShadowWebView page = shadowOf(webView);

    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        // This returns the newest dialog of the whole test, so a caller expecting a new dialog
        // relies on its previous step having opened one.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String fileName(AlertDialog dialog) {
        // The name dialog's custom view is the EditText itself, so its text is the file name it
        // offers.
        return ((EditText) shadowOf(dialog).getView()).getText().toString();
    }

    @Test
    public void browserLoadsFollowsLinksGoesBackAndOpensPopups() {
        assertEquals(HOME, page.getLastLoadedUrl());
        WebViewClient client = page.getWebViewClient();
        View progress = activity.findViewById(Ids.web_progressbar);
        // Calling the client directly plays a page load. While the page loads, the progress bar
        // shows, network images are blocked and mixed content is never allowed; onPageFinished
        // hides the bar and unblocks images.
        client.onPageStarted(webView, HOME, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertTrue(webView.getSettings().getBlockNetworkImage());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        client.onPageFinished(webView, HOME);
        assertEquals(View.GONE, progress.getVisibility());
        assertFalse(webView.getSettings().getBlockNetworkImage());

        // A mailto link leaves the browser as an activity intent with the link as its data. An
        // http link loads in place and is recorded in getUrlHistory().
        client.shouldOverrideUrlLoading(webView, "mailto:a@haust.edu.cn");
        assertEquals("mailto:a@haust.edu.cn", shadowOf(activity).getNextStartedActivity().getDataString());
        client.shouldOverrideUrlLoading(webView, HOME + "news");
        assertEquals(HOME + "news", page.getLastLoadedUrl());
        assertEquals(List.of(HOME + "news"), activity.getUrlHistory());
        // While the WebView can go back, a back press goes back once and drops the last history
        // entry instead of finishing.
        page.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        assertTrue(activity.getUrlHistory().isEmpty());

        // Plays a page opening a window: the chrome client puts a new WebView into the transport.
        // A link followed in that popup loads in the main view with a Referer header.
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        page.getWebChromeClient().onCreateWindow(webView, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        WebView popup = transport.getWebView();
        shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, HOME + "popup");
        assertEquals(HOME + "popup", page.getLastLoadedUrl());
        assertTrue(page.getLastAdditionalHttpHeaders().containsKey("Referer"));
        page.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void starSavesSnapshotAndItsMenuSavesScreenshotPageAndUrl() {
        page.pushEntryToHistory("Notice"); // ShadowWebView's title and URL
        webView.setMinimumWidth(320); // a loaded page's content size
        webView.setMinimumHeight(960);
        List<String> archives = new ArrayList<>();
        // Wraps the WebView's provider in a proxy that records each saveWebArchive path and
        // forwards every call unchanged, so the saved page can be checked without a real archive.
        Object provider = ReflectionHelpers.getField(webView, "mProvider");
        ReflectionHelpers.setField(webView, "mProvider", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebViewProvider.class}, (proxy, method, args) -> {
                    if (method.getName().equals("saveWebArchive")) archives.add((String) args[0]);
                    return method.invoke(provider, args);
                }));
        View star = activity.findViewById(Ids.title_imgv_favourite);
        File collection = activity.getExternalFilesDir("collection");

        // A tap saves a JPEG named after the page title. A click dismisses the long-press menu, so
        // the loop reopens it for each item, checks item i's label and clicks it: a PNG
        // screenshot, an .mht archive, then the copied URL. The clipboard holds "Notice" because
        // the history entry uses that string as both title and URL.
        star.performClick();
        assertTrue(new File(collection, "Notice.jpg").length() > 0);
        String[] items = {"保存当前截图", "保存整个网页", "复制网址"};
        for (int i = 0; i < items.length; i++) {
            star.performLongClick();
            AlertDialog menu = latestDialog();
            assertEquals(items[i], menu.getListView().getAdapter().getItem(i).toString());
            shadowOf(menu).clickOnItem(i);
        }
        assertTrue(new File(collection, "Notice.png").length() > 0);
        assertEquals(List.of(new File(collection, "Notice.mht").getPath()), archives);
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        assertEquals("Notice", clipboard.getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void downloadsAskForTheNameThenUseDownloadManagerOrBrowser() {
        // With an empty content disposition, the name dialog takes the last segment of the URL
        // path ("plan.pdf"). The edited name then decides where the DownloadManager request saves
        // the file.
        page.getDownloadListener().onDownloadStart(HOME + "files/plan.pdf", "agent", "", "application/pdf", 100);
        AlertDialog dialog = latestDialog();
        assertEquals("plan.pdf", fileName(dialog));
        ((EditText) shadowOf(dialog).getView()).setText("plan2.pdf");
        dialog.getButton(BUTTON_POSITIVE).performClick();
        latestDialog();
        DownloadManager.Request request = shadowOf(activity.getSystemService(DownloadManager.class)).getRequest(0);
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/plan2.pdf"));

        String image = HOME + "images/logo.png";
        // An image hit result makes both the long-press listener and the context menu offer to
        // save the image. The neutral button hands the image URL to another app through
        // ACTION_VIEW instead of downloading it.
        page.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        // The WebView hands a long-press to its listener; a context click opens its menu.
        page.getOnLongClickListener().onLongClick(webView);
        assertEquals("logo.png", fileName(latestDialog()));
        webView.showContextMenu();
        AlertDialog menu = latestDialog();
        assertEquals("保存图片", menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        dialog = latestDialog();
        assertEquals("logo.png", fileName(dialog));
        dialog.getButton(BUTTON_NEUTRAL).performClick();
        latestDialog();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + image, browser.getAction() + " " + browser.getDataString());
    }

    @Test
    public void aTitleThatLeavesTheCollectionFolderSavesNothing() {
        webView.setMinimumWidth(320);
        webView.setMinimumHeight(960);
        View star = activity.findViewById(Ids.title_imgv_favourite);
        File sibling = activity.getExternalFilesDir("collection2");
        // Each title contains "../". The second title points into the sibling folder
        // "collection2", whose name begins with "collection". For both titles the test expects a
        // failure toast from the tap and from the menu, and no file written anywhere.
        for (String title : new String[] {"../x", "../collection2/x"}) {
            page.pushEntryToHistory(title);
            star.performClick();
            assertEquals("截取失败！", ShadowToast.getTextOfLatestToast());
            // Only the first two menu items, the screenshot and the page archive, write files;
            // copying the URL is left out.
            for (int item = 0; item < 2; item++) {
                star.performLongClick();
                shadowOf(latestDialog()).clickOnItem(item);
            }
            assertEquals("保存失败！", ShadowToast.getTextOfLatestToast()); // and no 保存成功！
        }
        assertEquals(0, activity.getExternalFilesDir("collection").list().length + sibling.list().length);
        // Resolved from the sibling folder, "../x.jpg" lands in the parent folder of both
        // collections, so this checks that the first title wrote nothing there.
        assertFalse(new File(sibling, "../x.jpg").exists() || new File(sibling, "../x.png").exists());
    }

    @Test
    public void closeButtonClosesAndItsLongPressRunsThePageLongClick() {
        // A long press on the close button runs the page's long-click handling. For an image hit,
        // that shows a dialog whose message is the image URL. A plain tap finishes the activity.
        page.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, HOME + "a.png"));
        View close = activity.findViewById(Ids.title_imgvr);
        close.performLongClick();
        assertEquals(HOME + "a.png", shadowOf(latestDialog()).getMessage().toString());
        assertFalse(activity.isFinishing());
        close.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyLinksOfOtherSchemesLeaveTheBrowser() {
        WebViewClient client = page.getWebViewClient();
        // http, https and ftp links all load inside the WebView, and nothing is started.
        for (String url : new String[] {"https://my.haust.edu.cn/", "ftp://haust.edu.cn/a.zip"}) {
            client.shouldOverrideUrlLoading(webView, url);
            assertEquals(url, page.getLastLoadedUrl());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        client.shouldOverrideUrlLoading(webView, "intent:#Intent;component=com.other/.Steal;end");
        // An intent: link does start an activity, but the started intent carries no component, so
        // the link cannot name its target.
        assertNull(shadowOf(activity).getNextStartedActivity().getComponent());
        // checkActivities(true) makes startActivity throw when nothing resolves, so the tel: link,
        // which no app handles, falls back to loading in the WebView.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        client.shouldOverrideUrlLoading(webView, "tel:12345"); // no app for it
        assertEquals("tel:12345", page.getLastLoadedUrl());
    }
}
