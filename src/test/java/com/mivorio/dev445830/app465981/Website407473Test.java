/*
 * Drives Website407473 through the WebViewClient, WebChromeClient and download listener it
 * installs on its web view, using Robolectric's ShadowWebView to observe loads, reloads and
 * history. Links are fed to shouldOverrideUrlLoading, and each outcome is read from the next
 * started intent, the last loaded URL or the latest toast. Each test gets a newly set-up activity
 * from the field initialisers.
 */
package com.mivorio.dev445830.app465981;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Website407473Test {
    /**
     * The extra that carries a path inside the site to open, such as "/page2.html".
     */
    private static final String PAGE = "com.mivorio.dev445830.app465981.NAVIGATION_PAGE";
    /**
     * The asset URL that the path "/page2.html" leads to.
     */
    private static final String PAGE2 = "file:///android_asset/Website407473/page2.html";
    private static final String PDF = "https://example.com/a.pdf";

    private final Website407473 activity = Robolectric.buildActivity(Website407473.class).setup().get();
    /**
     * The client the activity set on its web view; open() calls it directly.
     */
    private final WebViewClient client = shadowOf(activity.webView).getWebViewClient();

    /**
     * True means the activity dealt with the URL itself; false leaves the web view to load it.
     */
    private boolean open(String url) {
        return client.shouldOverrideUrlLoading(activity.webView, url);
    }

    /**
     * This takes the started intent off the queue, so each call sees only newer starts, and it
     * gives null when there are none.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void pressBack() {
        // A key down followed by a key up, as a real back press delivers them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void opensTheStartPageTheRequestedPageOrTheRestoredHistory() {
        // Without the page extra, the start page from the string resource is loaded.
        assertEquals(activity.getString(R.string.Website407473_webview_content),
                shadowOf(activity.webView).getLastLoadedUrl());

        Intent intent = new Intent(activity, Website407473.class).putExtra(PAGE, "/page2.html");
        Website407473 requested = Robolectric.buildActivity(Website407473.class, intent).setup().get();
        assertEquals(PAGE2, shadowOf(requested.webView).getLastLoadedUrl());

        ActivityController<Website407473> controller = Robolectric.buildActivity(Website407473.class).setup();
        shadowOf(controller.get().webView).pushEntryToHistory(PAGE2);
        // Recreating the activity saves and restores its state. The page that was last in the
        // history is loaded again instead of the start page.
        controller.recreate();
        assertEquals(PAGE2, shadowOf(controller.get().webView).getLastLoadedUrl());
    }

    @Test
    public void refreshReloadsAndTheRefreshItemSpinsWhileAPageLoads() {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
        // clickMenuItem returns true only when the item was handled, and exactly one reload must
        // follow.
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());

        MenuItem refresh = shadowOf(activity).getOptionsMenu().findItem(R.id.refresh);
        client.onPageStarted(activity.webView, PAGE2, null);
        // While a page loads, the refresh item shows a ProgressBar as its action view. Finishing
        // the page removes it.
        assertTrue(refresh.getActionView() instanceof ProgressBar);
        client.onPageFinished(activity.webView, PAGE2);
        assertNull(refresh.getActionView());
    }

    @Test
    public void backWalksThePageHistoryBeforeLeaving() {
        ShadowWebView web = shadowOf(activity.webView);
        web.setCanGoBack(true);
        pressBack();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        web.setCanGoBack(false);
        pressBack();
        // When the web view cannot go back, the press does not call goBack again; instead the
        // activity finishes.
        assertEquals(1, web.getGoBackInvocations());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void routesEachKindOfLinkToItsApp() {
        // Each pair is a link and the action it must start with; the link itself must be kept
        // unchanged as the intent's data.
        String[][] links = {{"sms:5551234", Intent.ACTION_SENDTO}, {"smsto:5551234", Intent.ACTION_SENDTO},
                {"mailto:a@example.com", Intent.ACTION_VIEW}, {"geo:1.5,2.5", Intent.ACTION_VIEW},
                {"market://details?id=x", Intent.ACTION_VIEW}, {"vnd.youtube:abc", Intent.ACTION_VIEW}};
        for (String[] link : links) {
            assertTrue(link[0], open(link[0]));
            Intent intent = started();
            assertEquals(link[0], link[1], intent.getAction());
            assertEquals(link[0], intent.getDataString());
        }

        assertTrue(open("tel:5551234"));
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // A tel: link opens the dialer, not a call, with the number as the scheme-specific part.
        assertEquals("5551234", dial.getData().getSchemeSpecificPart());
        assertTrue(open("about:blank"));
        // about:blank is handled too; after the dial it starts an intent that filterEquals counts
        // the same as that dial intent (same action, data, type, component and categories).
        assertTrue(dial.filterEquals(started()));

        // On the mivorio scheme, the host names the screen class. A path becomes the page extra,
        // and without a path no extra is added.
        assertTrue(open("mivorio://Gallery58818"));
        Intent screen = started();
        assertEquals(Gallery58818.class.getName(), screen.getComponent().getClassName());
        assertFalse(screen.hasExtra(PAGE));
        assertTrue(open("mivorio://Website407473/page2.html"));
        screen = started();
        assertEquals(Website407473.class.getName(), screen.getComponent().getClassName());
        assertEquals("/page2.html", screen.getStringExtra(PAGE));

        // Web links are not taken over: no intent starts, and the web view loads the URL. The
        // later about:blank leaves that URL as the last one loaded.
        assertFalse(open("https://example.com/"));
        assertNull(started());
        assertTrue(open("about:blank"));
        assertEquals("https://example.com/", shadowOf(activity.webView).getLastLoadedUrl());

        // A download opens as an ACTION_VIEW of its URL, typed with the reported MIME type.
        shadowOf(activity.webView).getDownloadListener().onDownloadStart(PDF, "ua", "", "application/pdf", 10);
        Intent download = started();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(PDF, download.getDataString());
        assertEquals("application/pdf", download.getType());
    }

    @Test
    public void toastsWhenNoAppTakesALinkOrADownloadAndOpensAnUntypedDownloadInTheBrowser() {
        // From here on, an intent with no resolving activity throws, so every link below finds no
        // app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Object[][] links = {{"tel:5551234", R.string.dialer_not_available},
                {"mailto:a@example.com", R.string.no_email_clients_configured},
                {"geo:1.5,2.5", R.string.no_app_found_to_open_map_location},
                {"market://details?id=x", R.string.no_app_found_to_open_market_link},
                {"sms:5551234", R.string.no_app_found_to_open_url}};
        for (Object[] link : links) {
            assertTrue(open((String) link[0]));
            assertEquals(activity.getString((Integer) link[1]), ShadowToast.getTextOfLatestToast());
        }
        // The Gallery1 screen is not found, so the message has the full URL formatted into it and
        // no screen starts.
        assertTrue(open("mivorio://Gallery1"));
        assertEquals(activity.getString(R.string.failed_to_open_url, "mivorio://Gallery1"),
                ShadowToast.getTextOfLatestToast());
        assertNull(started());
        // The reset clears the earlier toasts, so the download's toast cannot be mistaken for one
        // left over from a link.
        ShadowToast.reset();
        shadowOf(activity.webView).getDownloadListener().onDownloadStart(PDF, "ua", "", "application/pdf", 10);
        assertEquals(activity.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());

        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        // The browser's filter has an https scheme but no MIME type. By intent resolution it
        // matches the URL only when the intent carries no type, so the typed view fails and the
        // untyped fallback is what starts.
        web.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(activity.webView).getDownloadListener().onDownloadStart(PDF, "ua", "", "application/pdf", 10);
        Intent opened = started();
        assertEquals(PDF, opened.getDataString());
        assertNull(opened.getType());
    }

    @Test
    public void chromeClientDeniesLocationAndDoublesTheDatabaseQuota() {
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        final List<Object> answers = new ArrayList<Object>();
        chrome.onGeolocationPermissionsShowPrompt("https://example.com",
                (origin, allow, retain) -> answers.add(origin + " " + allow));
        // The arguments are quota 100, estimated database size 5000 and total quota 100. The 10000
        // expected below is twice the estimated size.
        chrome.onExceededDatabaseQuota("https://example.com", "db", 100, 5000, 100, answers::add);
        // The location prompt must be answered with allow false, and the quota updater must
        // receive 10000.
        assertEquals("[https://example.com false, 10000]", answers.toString());
    }
}
