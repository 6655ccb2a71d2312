/*
 * Checks the script that WebActivity evaluates when a page finishes loading, and its JavaScript
 * dialogs. Settings keyed by group name fill an account into each login page, and further keys
 * stop the submit click or the whole fill. scriptAfterLoading commits pending edits, reapplies
 * them through App, fires onPageFinished on the shadow WebView's client and returns the last
 * evaluated script, or null when none ran.
 */
package app.ui;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import quarovex.hauster.App;
import quarovex.hauster.WebActivity;

/** Login-page auto-fill from the settings, and the page dialogs. */
@RunWith(RobolectricTestRunner.class)
public class WebPageRulesTest {
    /**
     * Setting prefixes: entry i belongs to LOGIN_PAGES[i] for the first four pages, and the fifth
     * page has no group.
     */
    private static final String[] GROUPS = {"Library", "SmartSchool", "DeanOffice", "WIFI"};
    private static final String[] LOGIN_PAGES = {
        "http://lib.haust.edu.cn/ucenter/login", "http://my.haust.edu.cn/cas/login",
        "http://jxglxt.haust.edu.cn/_data/index_LOGIN.aspx", "http://10.10.10.111/a70.htm",
        "http://pay.haust.edu.cn/MNetWorkUI/slogin.html"};
    private final WebActivity activity = Robolectric.buildActivity(WebActivity.class,
            new Intent().putExtra("url", LOGIN_PAGES[0])).setup().get();
    private final WebView webView = activity.findViewById(Ids.web_webv);
    private final ShadowWebView page = shadowOf(webView);
    /**
     * One editor serves the whole test: puts pile up and are committed by each scriptAfterLoading
     * call.
     */
    private final SharedPreferences.Editor settings =
            PreferenceManager.getDefaultSharedPreferences(activity).edit();

    private String scriptAfterLoading(String url) {
        settings.commit();
        ((App) activity.getApplication()).applySettings();
        page.getWebViewClient().onPageFinished(webView, url);
        return page.getLastEvaluatedJavascript();
    }

    @Test
    public void eachLoginPageIsFilledWithItsAccountAndSubmittedWhereSet() {
        for (String group : GROUPS) {
            settings.putString(group + ".id", group + "-id").putString(group + ".password", group + "-pw");
        }
        // A quote and a backslash; the script must hold the password as 'it\'s\\me', each
        // character escaped with a backslash.
        settings.putString("Library.password", "it's\\me");
        for (int i = 0; i < GROUPS.length; i++) {
            String script = scriptAfterLoading(LOGIN_PAGES[i]);
            String password = i == 0 ? "'it\\'s\\\\me'" : "'" + GROUPS[i] + "-pw'";
            assertTrue(script, script.contains("'" + GROUPS[i] + "-id'") && script.contains(password));
            // Every page except the third, the dean office one, ends with a submit click while the
            // sign setting is unset.
            assertEquals(script, i != 2, script.contains(".click();"));
        }
        // The fifth page gets only the caslogin() call.
        assertEquals("caslogin();", scriptAfterLoading(LOGIN_PAGES[4]));
        for (String group : GROUPS) {
            settings.putBoolean(group + ".sign", false);
        }
        // With sign set to false, the pages that clicked before no longer do; the dean office page
        // never clicked.
        for (int i : new int[] {0, 1, 3}) {
            assertTrue(!scriptAfterLoading(LOGIN_PAGES[i]).contains(".click();"));
        }
    }

    @Test
    public void withTheSettingOffOrOnAnotherPageNothingIsEvaluated() {
        // The settings are at their defaults and still fill login pages, so this null comes from
        // the URL, a non-login page on the dean office host.
        assertNull(scriptAfterLoading("http://jxglxt.haust.edu.cn/_data/home.aspx"));
        for (String group : GROUPS) {
            settings.putBoolean(group + ".on", false);
        }
        for (String url : LOGIN_PAGES) {
            assertNull(url, scriptAfterLoading(url));
        }
    }

    @Test
    public void geolocationAndConfirmDialogsAnswerOnEveryButton() {
        WebChromeClient chrome = page.getWebChromeClient();
        List<Object> answers = new ArrayList<>();
        JsResult result = null;
        // Runs one round per button; each round shows a geolocation prompt and then a confirm
        // dialog, and idles the looper so posted dialog work runs.
        for (int button : new int[] {BUTTON_POSITIVE, BUTTON_NEGATIVE}) {
            chrome.onGeolocationPermissionsShowPrompt("http://map", (origin, allow, retain) -> answers.add(allow + " " + retain));
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            result = new JsResult(confirmed -> answers.add(confirmed.getResult()));
            assertTrue(chrome.onJsConfirm(webView, LOGIN_PAGES[0], "?", result));
            ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Robolectric's JsResult records a cancel instead of passing it on.
        assertTrue(shadowOf(result).wasCancelled());
        // Positive grants location without retaining it and confirms true; negative denies, and
        // its cancel is only recorded, so no false appears.
        assertEquals(List.of("true false", true, "false false"), answers);
        JsResult dismissed = new JsResult(confirmed -> { });
        chrome.onJsConfirm(webView, LOGIN_PAGES[0], "?", dismissed);
        // Dismissing the dialog without a button must still cancel the pending result.
        ShadowAlertDialog.getLatestAlertDialog().cancel(); // back or an outside touch
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(dismissed).wasCancelled());
    }
}
